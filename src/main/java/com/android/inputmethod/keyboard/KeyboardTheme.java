package com.android.inputmethod.keyboard;

import android.content.Context;

import com.android.inputmethod.latin.settings.Settings;

/**
 * The keyboard's theme by name, as the promoted tiles name it to their server.
 */
public class KeyboardTheme {
    /** The selected theme's name (its id; photo themes go by their base theme's name). */
    public final String simpleName;

    private KeyboardTheme(String simpleName) {
        this.simpleName = simpleName;
    }

    /** The theme selected in Settings now. */
    public static KeyboardTheme getKeyboardTheme(Context context) {
        return new KeyboardTheme(Settings.getInstance().getSelectedTheme().getThemeName(false));
    }
}
