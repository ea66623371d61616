/*
 * Works out from the editor's input type whether it takes a password; only text and number editors
 * can be password fields.
 */
package com.android.inputmethod.latin;

import android.text.InputType;
import android.view.inputmethod.EditorInfo;

/** What the keyboard needs to know of the editor it types into. */
public class InputAttributes {
    public final boolean mIsPasswordField;

    public InputAttributes(EditorInfo editorInfo) {
        // Without an editor the type is TYPE_NULL, whose class matches neither case below, so the
        // field counts as not a password.
        int inputType = editorInfo == null ? InputType.TYPE_NULL : editorInfo.inputType;
        int variation = inputType & InputType.TYPE_MASK_VARIATION;
        // The class bits decide which set of variation constants to compare against.
        switch (inputType & InputType.TYPE_MASK_CLASS) {
            case InputType.TYPE_CLASS_TEXT:
                mIsPasswordField = variation == InputType.TYPE_TEXT_VARIATION_PASSWORD
                        || variation == InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
                        || variation == InputType.TYPE_TEXT_VARIATION_WEB_PASSWORD;
                break;
            case InputType.TYPE_CLASS_NUMBER:
                mIsPasswordField = variation == InputType.TYPE_NUMBER_VARIATION_PASSWORD;
                break;
            default:
                mIsPasswordField = false;
        }
    }
}
