package com.android.inputmethod.latin.inputlogic;

import android.inputmethodservice.InputMethodService;

import com.android.inputmethod.latin.RichInputConnection;

/**
 * The keyboard's input state and its way into the editor: whether typing composes Manglish words
 * (native mode) or English.
 */
public class InputLogic {
    /**
     * Every new InputLogic starts in native mode.
     */
    public boolean isInManglishMode = true;
    public final RichInputConnection mConnection;

    public InputLogic(InputMethodService service) {
        // Made once; it looks up the service's current connection on each use.
        mConnection = new RichInputConnection(service);
    }
}
