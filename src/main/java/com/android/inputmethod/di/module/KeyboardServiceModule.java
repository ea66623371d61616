/*
 * Carries the InputMethodService that is handed to the keyboard component factory when an injector
 * is created.
 */
package com.android.inputmethod.di.module;

import android.inputmethodservice.InputMethodService;

public class KeyboardServiceModule {
    private InputMethodService inputMethodService;

    public KeyboardServiceModule(InputMethodService inputMethodService) {
        this.inputMethodService = inputMethodService;
    }
}
