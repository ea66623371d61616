package com.android.inputmethod.latin;

/**
 * Where a suggestion comes from; the type name is what the strip checks (e.g. "history").
 */
public class Dictionary {
    /**
     * The source given to the word exactly as the user typed it.
     */
    public static final Dictionary DICTIONARY_USER_TYPED = new Dictionary("user_typed");

    public final String mDictType;

    public Dictionary(String dictType) {
        mDictType = dictType;
    }
}
