package com.android.inputmethod.keyboard.internal;

/**
 * Switching between native (Manglish) and English input.
 */
public final class InputModeSwitch {
    /**
     * Holds only the Source enum and is never instantiated.
     */
    private InputModeSwitch() {
    }

    /** What asked for the switch. */
    public enum Source {
        KEYBOARD_CHOOSER_DIALOG
    }
}
