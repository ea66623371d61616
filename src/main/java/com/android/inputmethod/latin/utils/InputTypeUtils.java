package com.android.inputmethod.latin.utils;

import android.text.InputType;
import android.view.inputmethod.EditorInfo;

/** Reads what an editor asks of the keyboard. */
public final class InputTypeUtils {
    /** The action id an editor gives its own label for. */
    public static final int IME_ACTION_CUSTOM_LABEL = EditorInfo.IME_MASK_ACTION + 1;

    private InputTypeUtils() {
    }

    /** The action the Enter key performs in this editor: none when it asks for no Enter action. */
    public static int getImeOptionsActionIdFromEditorInfo(EditorInfo editorInfo) {
        // The no-Enter-action flag wins over a custom label, and a custom label wins over the
        // action bits.
        if ((editorInfo.imeOptions & EditorInfo.IME_FLAG_NO_ENTER_ACTION) != 0) {
            return EditorInfo.IME_ACTION_NONE;
        }
        if (editorInfo.actionLabel != null) {
            return IME_ACTION_CUSTOM_LABEL;
        }
        return editorInfo.imeOptions & EditorInfo.IME_MASK_ACTION;
    }

    /** An editor whose Enter searches (a search box). */
    public static boolean isSearchField(EditorInfo editorInfo) {
        return getImeOptionsActionIdFromEditorInfo(editorInfo) == EditorInfo.IME_ACTION_SEARCH;
    }

    /** A text field of a web page (its text, email or password variation). */
    public static boolean isWebInputType(int inputType) {
        // Class and variation are separate bit fields of inputType. A web variation only counts
        // inside the text class.
        int variation = inputType & InputType.TYPE_MASK_VARIATION;
        return (inputType & InputType.TYPE_MASK_CLASS) == InputType.TYPE_CLASS_TEXT
                && (variation == InputType.TYPE_TEXT_VARIATION_WEB_EDIT_TEXT
                || variation == InputType.TYPE_TEXT_VARIATION_WEB_EMAIL_ADDRESS
                || variation == InputType.TYPE_TEXT_VARIATION_WEB_PASSWORD);
    }
}
