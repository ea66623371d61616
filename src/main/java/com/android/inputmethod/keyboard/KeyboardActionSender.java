package com.android.inputmethod.keyboard;

/**
 * Where a key, or a screen standing in for the keys, sends the code it was pressed with.
 */
public interface KeyboardActionSender {
    /**
     * Drops every code. Use it where a sender is needed but nothing should receive.
     */
    KeyboardActionSender EMPTY = (code, x, y, isKeyRepeat) -> { };

    void onCodeInput(int code, int x, int y, boolean isKeyRepeat);
}
