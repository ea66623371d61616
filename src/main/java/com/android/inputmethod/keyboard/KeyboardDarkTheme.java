package com.android.inputmethod.keyboard;

import android.content.Context;

/**
 * The keyboard's theme as the sticker screen reads it: {@code isDark} is true for a dark theme
 * ({@link KeyboardThemeHelper#isDarkTheme}).
 */
public class KeyboardDarkTheme {

    public final boolean isDark;

    private KeyboardDarkTheme(boolean dark) {
        this.isDark = dark;
    }

    /** The theme selected in Settings now. */
    public static KeyboardDarkTheme getCurrent(Context context) {
        // A snapshot. isDark does not follow later theme changes, so call getCurrent again after
        // one.
        return new KeyboardDarkTheme(KeyboardThemeHelper.isDarkTheme(context));
    }
}
