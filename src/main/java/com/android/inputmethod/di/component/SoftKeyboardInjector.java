/*
 * Contract for supplying a SoftKeyboard's dependencies after it already exists.
 */
package com.android.inputmethod.di.component;

import com.example.android.softkeyboard.SoftKeyboard;

public interface SoftKeyboardInjector {
    void inject(SoftKeyboard instance);
}
