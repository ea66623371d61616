package com.android.inputmethod.di.component;

import com.android.inputmethod.di.module.KeyboardServiceModule;

/**
 * Builds a per-service injector; call once per keyboard service instance.
 */
public interface KeyboardComponentFactory {
    SoftKeyboardInjector create(KeyboardServiceModule keyboardServiceModule);
}
