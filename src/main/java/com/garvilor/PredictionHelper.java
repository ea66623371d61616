/*
 * Loads a native prediction model from app assets once on a background thread and keeps its handle
 * for native word lookups. The ready, loading and loadFailed flags stop repeat loads, and a load
 * only starts while isFeatureDisabled returns true. canPredict pairs that same check with ready,
 * and finalize releases the handle.
 */
package com.garvilor;

import android.content.Context;
import android.content.res.AssetManager;
import android.os.AsyncTask;

import com.example.android.softkeyboard.Helpers.FeatureFlags;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

public class PredictionHelper {
    /**
     * It is written on the worker thread and read on callers' threads, and 0 means no model is
     * held.
     */
    private volatile long modelHandle =0;
    private boolean loadFailed =false;
    private boolean loading = false;
    private volatile boolean ready = false;
    private AssetManager assets;
    private FeatureFlags settings;


    public PredictionHelper(Context context, FeatureFlags settings) {
        this.settings = settings;
        assets = context.getAssets();
    }

    private boolean cannotLoad() {
        return !settings.isFeatureDisabled() || ready || loadFailed || loading;
    }

    public void loadModel() {
        if (cannotLoad()) return;

        AsyncTask.execute(() -> {
            // The state is checked again because it may have changed between scheduling and
            // running.
            if (cannotLoad()) return;

            loading = true;

            modelHandle = loadModelNative("themes.db", assets);

            if (modelHandle == 0) {
                // After a failure, loading also stays true, so every later loadModel call returns
                // early.
                loadFailed = true;

                FirebaseCrashlytics.getInstance().recordException(
                        new Exception("Failed to load fst model to memory."));

                return;
            }

            ready = true;
            loading = false;
        });
    }

    public boolean isReady() {
        return ready;
    }

    public boolean canPredict() {
        return settings.isFeatureDisabled() && isReady();
    }

    public String[] predict(String word, int maxResults) {
        // The word is lowercased before lookup, so "Hello" and "hello" give the same results.
        return predictNative(modelHandle, word.toLowerCase(), maxResults);
    }

    private native long loadModelNative(String name, AssetManager assets);

    private native String[] predictNative(long handle, String input, int maxResults);

    private native void releaseNative(long handle);

    @Override
    protected void finalize() throws Throwable {
        try {
            if (modelHandle != 0) {
                releaseNative(modelHandle);
                // The handle is zeroed after release so that a second pass does not free it again.
                modelHandle = 0;
                ready = false;
            }
        } finally {
            super.finalize();
        }
    }
}
