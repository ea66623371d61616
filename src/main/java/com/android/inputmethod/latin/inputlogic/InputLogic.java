package com.android.inputmethod.latin.inputlogic;

/**
 * The keyboard's input state: whether typing composes Manglish words (native mode) or English.
 */
public class InputLogic {
    public boolean isInManglishMode = true;
}
