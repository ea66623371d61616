/*
 * Supplies the application Context from an AppModule and asks the module again on each get(). It
 * fails fast if the module yields null.
 */
package com.android.inputmethod.di.module;

import android.content.Context;

import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class ContextProvider implements Provider<Context> {
    private final AppModule module;

    public ContextProvider(AppModule module) {
        this.module = module;
    }

    @Override
    public Context get() {
        return provideContext(module);
    }

    public static ContextProvider create(AppModule module) {
        return new ContextProvider(module);
    }

    public static Context provideContext(AppModule instance) {
        // A null Context becomes a NullPointerException with this message, and a null module fails
        // at the getContext call itself.
        return Preconditions.checkNotNull(instance.getContext(),
                "Cannot return null from a non-@Nullable @Provides method");
    }
}
