package com.android.inputmethod.latin.utils;

import android.view.inputmethod.EditorInfo;

/** Reads what an editor asks of the keyboard. */
public final class InputTypeUtils {
    /** The action id an editor gives its own label for. */
    public static final int IME_ACTION_CUSTOM_LABEL = EditorInfo.IME_MASK_ACTION + 1;

    private InputTypeUtils() {
    }

    /** The action the Enter key performs in this editor: none when it asks for no Enter action. */
    public static int getImeOptionsActionIdFromEditorInfo(EditorInfo editorInfo) {
        if ((editorInfo.imeOptions & EditorInfo.IME_FLAG_NO_ENTER_ACTION) != 0) {
            return EditorInfo.IME_ACTION_NONE;
        }
        if (editorInfo.actionLabel != null) {
            return IME_ACTION_CUSTOM_LABEL;
        }
        return editorInfo.imeOptions & EditorInfo.IME_MASK_ACTION;
    }
}
