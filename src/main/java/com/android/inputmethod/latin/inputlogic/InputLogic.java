package com.android.inputmethod.latin.inputlogic;

import android.inputmethodservice.InputMethodService;

import com.android.inputmethod.latin.RichInputConnection;

/** The keyboard's way into the editor. */
public class InputLogic {
    public final RichInputConnection mConnection;

    public InputLogic(InputMethodService service) {
        mConnection = new RichInputConnection(service);
    }
}
