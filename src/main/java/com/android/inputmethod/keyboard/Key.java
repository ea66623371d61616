package com.android.inputmethod.keyboard;

/**
 * One key: the code it sends and the label it shows.
 */
public class Key {
    public final int code;
    public final String label;

    public Key(int code, String label) {
        this.code = code;
        this.label = label;
    }
}
