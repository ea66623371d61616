package com.android.inputmethod.latin;

import android.content.Context;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;

import java.util.List;

/**
 * The system's input method manager, with what the keyboard asks of it.
 */
public class RichInputMethodManager {
    private final InputMethodManager inputMethodManager;

    public RichInputMethodManager(Context context) {
        inputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
    }

    public InputMethodManager getInputMethodManager() {
        return inputMethodManager;
    }

    /** Whether there is anything to pick: more than one input method, or one with several subtypes. */
    public boolean hasMultipleEnabledIMEsOrSubtypes(boolean shouldIncludeAuxiliarySubtypes) {
        // Two or more enabled input methods are enough; with exactly one, its subtypes decide;
        // with none, the answer is false.
        List<InputMethodInfo> imes = inputMethodManager.getEnabledInputMethodList();
        if (imes.size() > 1) return true;
        // Auxiliary subtypes count only when the caller asks for them.
        return !imes.isEmpty() && inputMethodManager.getEnabledInputMethodSubtypeList(
                imes.get(0), shouldIncludeAuxiliarySubtypes).size() > 1;
    }
}
