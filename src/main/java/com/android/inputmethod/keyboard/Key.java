package com.android.inputmethod.keyboard;

/**
 * One key: the code it sends, the label it shows and the symbol that holding it types (or null).
 */
public class Key {
    public final int code;
    public final String label;
    public final String symbol;

    /**
     * A key with no symbol when held.
     */
    public Key(int code, String label) {
        this(code, label, null);
    }

    public Key(int code, String label, String symbol) {
        this.code = code;
        this.label = label;
        this.symbol = symbol;
    }
}
