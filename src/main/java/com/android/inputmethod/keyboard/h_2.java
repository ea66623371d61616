package com.android.inputmethod.keyboard;

import android.content.Context;

/**
 * The keyboard's theme as the sticker screen reads it: {@code h} is true for a dark theme
 * ({@link KeyboardThemeHelper#isDarkTheme}).
 */
public class h_2 {

    public final boolean h;

    private h_2(boolean dark) {
        this.h = dark;
    }

    /** The theme selected in Settings now. */
    public static h_2 e(Context context) {
        return new h_2(KeyboardThemeHelper.isDarkTheme(context));
    }
}
