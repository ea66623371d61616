/*
 * Disposes an Rx Disposable unless it is null or already disposed.
 */
package com.android.inputmethod.latin.utils;

import io.reactivex.disposables.Disposable;

public class RxUtil {
    public static void dispose(Disposable disposable) {
        if (null != disposable && !disposable.isDisposed()) {
            disposable.dispose();
        }
    }
}
