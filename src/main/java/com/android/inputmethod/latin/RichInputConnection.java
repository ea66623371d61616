package com.android.inputmethod.latin;

import android.inputmethodservice.InputMethodService;
import android.view.inputmethod.InputConnection;

/** The connection to the editor the keyboard currently types into. */
public class RichInputConnection {
    private final InputMethodService mParent;

    public RichInputConnection(InputMethodService parent) {
        mParent = parent;
    }

    /** Up to n characters before the cursor, or null without an editor. */
    public CharSequence getTextBeforeCursor(int n, int flags) {
        // Fetched on each call because the connection follows the editor in focus; it is null when
        // no editor is connected.
        InputConnection connection = mParent.getCurrentInputConnection();
        return connection == null ? null : connection.getTextBeforeCursor(n, flags);
    }
}
