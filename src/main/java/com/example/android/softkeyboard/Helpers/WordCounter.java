/*
 * Process-wide running counter, seeded from the stored "COUNT_SO_FAR" preference or, when that is
 * absent, from the legacy total in Settings. increment changes only the value in memory; nothing
 * here writes it back.
 */
package com.example.android.softkeyboard.Helpers;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.android.inputmethod.latin.settings.Settings;

public class WordCounter {

    private static WordCounter instance;
    private int count = 0;

    WordCounter(Context context) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        count = sharedPreferences.getInt("COUNT_SO_FAR", Settings.getInstance().getLegacyTotalNativeWordsTyped());
    }

    public static WordCounter getInstance(Context context) {
        if (instance == null) {
            instance = new WordCounter(context);
        }
        return instance;
    }

    /**
     * Drops the shared instance so the next getInstance re-reads storage; counts held by existing
     * references are unchanged.
     */
    public void reset() {
        instance = null;
    }

    public int getCount() {
        return count;
    }

    public void increment() {
        count++;
    }
}
