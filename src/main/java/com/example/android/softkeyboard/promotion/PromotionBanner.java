package com.example.android.softkeyboard.promotion;

/**
 * Where the strip shows a promotion's logo once its animation has loaded.
 */
public interface PromotionBanner {
    /**
     * This is called with the promotion's logo URL.
     */
    void loadImage(String url);
}
