package com.android.inputmethod.keyboard;

import android.content.Context;

import androidx.preference.PreferenceManager;

/**
 * Whether the keys show below the strip or the user folded them away with the strip's arrow.
 */
public final class KeyboardUtils {
    static final String PREF_KEYBOARD_EXPANDED = "keyboard_expanded";

    private KeyboardUtils() {
    }

    /**
     * Unset reads as expanded, so the keys show until the user folds them away.
     */
    public static boolean isKeyboardExpanded(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(PREF_KEYBOARD_EXPANDED, true);
    }
}
