/*
 * Reads an editor's input type once and derives two yes-or-no choices from it: whether shortcut
 * icons are hidden (only in password fields) and whether the language toggle is offered.
 */
package com.android.inputmethod.keyboard;

import android.text.InputType;
import android.view.inputmethod.EditorInfo;

/**
 * What the keyboard shows for an editor: passwords get no shortcut icons, and only plain text
 * fields offer the Malayalam / English toggle.
 */
public class KeyboardId {
    private final int inputType;

    public KeyboardId(EditorInfo editorInfo) {
        // A null editor counts as TYPE_NULL, whose class is not text, so it gets no toggle and is
        // not a password.
        inputType = editorInfo == null ? InputType.TYPE_NULL : editorInfo.inputType;
    }

    private boolean isPassword() {
        // Only the variation bits are compared, so a password field that also has flag bits set
        // still counts as a password.
        int variation = inputType & InputType.TYPE_MASK_VARIATION;
        return variation == InputType.TYPE_TEXT_VARIATION_PASSWORD
                || variation == InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
                || variation == InputType.TYPE_TEXT_VARIATION_WEB_PASSWORD;
    }

    public boolean hidesShortcutIcons() {
        return isPassword();
    }

    public boolean supportsLanguageToggle() {
        int variation = inputType & InputType.TYPE_MASK_VARIATION;
        // TYPE_CLASS_TEXT alone gives true, while TYPE_CLASS_TEXT |
        // TYPE_TEXT_VARIATION_EMAIL_ADDRESS gives false because of its variation.
        return (inputType & InputType.TYPE_MASK_CLASS) == InputType.TYPE_CLASS_TEXT && !isPassword()
                && variation != InputType.TYPE_TEXT_VARIATION_URI
                && variation != InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS
                && variation != InputType.TYPE_TEXT_VARIATION_WEB_EMAIL_ADDRESS;
    }
}
