/*
 * Holds one text label for a GIF result; only the text is stored and returned.
 */
package com.example.android.softkeyboard.zenrizo;

public class GifResult {
    private String text;

    public enum Category {
        RECENTS,
        NORMAL,
        TRENDING
    }

    public GifResult(String text, Category category) {
        this.text = text;
    }

    public String getText() {
        return this.text;
    }
}
