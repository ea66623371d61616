package com.android.inputmethod.latin.settings;

import com.android.inputmethod.latin.InputAttributes;

/** The settings in force for the current editor. */
public class SettingsValues {
    public final InputAttributes mInputAttributes;

    public SettingsValues(InputAttributes inputAttributes) {
        mInputAttributes = inputAttributes;
    }

    /** A character after which the next word needs no space of its own: a space or a line break. */
    public boolean isAutoSpaceChar(int code) {
        // Character.isWhitespace also counts tabs and other separators, but not the no-break
        // spaces.
        return Character.isWhitespace(code);
    }
}
