package com.android.inputmethod.di.module;

import android.app.Application;
import android.content.Context;

/**
 * Supplies the Application as the app-wide Context; holds no Activity, so it can live as long as
 * the process.
 */
public class AppModule {

    protected final Application application;

    public AppModule(Application application) {
        this.application = application;
    }

    /*
    Provides application instance for other objects to be used to build reference trees
    Linker objects can use this method to get Application's instance
     */
    Context getContext() {
        // Returns the Application itself, so the Context lives as long as the process.
        return application;
    }
}
