package com.android.inputmethod.keyboard;

import android.content.Context;

import com.android.inputmethod.latin.settings.Settings;

/** The keyboard's theme as the panels read it. */
public class KeyboardThemeHelper {

    /** The themes with dark keys; the others (and photo themes) are light. */
    private static final java.util.List<String> DARK_THEMES = java.util.Arrays.asList("dark", "black", "night", "shadow");

    /** Whether the theme selected in Settings now is a dark one. */
    public static boolean isDarkTheme(Context context) {
        // Matches themeId, not the name KeyboardTheme uses. Any id outside the list, photo themes
        // included, counts as light.
        return DARK_THEMES.contains(Settings.getInstance().getSelectedTheme().themeId);
    }
}
