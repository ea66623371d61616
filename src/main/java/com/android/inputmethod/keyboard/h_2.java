package com.android.inputmethod.keyboard;

import android.content.Context;

import com.android.inputmethod.latin.settings.Settings;

/**
 * The keyboard's theme as the panels read it: {@code h} is true for a dark theme.
 */
public class h_2 {

    /** The themes with dark keys; the others (and photo themes) are light. */
    private static final java.util.List<String> DARK_THEMES = java.util.Arrays.asList("dark", "black", "night", "shadow");

    public final boolean h;

    private h_2(boolean dark) {
        this.h = dark;
    }

    /** The theme selected in Settings now. */
    public static h_2 e(Context context) {
        return new h_2(DARK_THEMES.contains(Settings.getInstance().getSelectedTheme().themeId));
    }
}
