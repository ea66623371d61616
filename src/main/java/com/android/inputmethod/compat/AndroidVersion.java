package com.android.inputmethod.compat;

import android.os.Build;

/** The platform version the keyboard runs on. */
public final class AndroidVersion {
    /**
     * Read once, when the class loads; it holds the same value as Build.VERSION.SDK_INT.
     */
    public static final int SDK_INT = Build.VERSION.SDK_INT;

    private AndroidVersion() {
    }
}
