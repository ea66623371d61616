package com.android.inputmethod.latin;

import android.content.Context;
import android.database.Cursor;
import android.provider.UserDictionary;

/**
 * Tells whether a word is a known spelling, from the user dictionary of the device.
 */
public class DictionaryFacilitator {
    private final Context context;

    public DictionaryFacilitator(Context context) {
        this.context = context;
    }

    /**
     * An exact match of the word in the user dictionary; the cursor is closed on return, and no
     * cursor counts as not known.
     */
    public boolean isValidSpellingWord(String word) {
        try (Cursor cursor = context.getContentResolver().query(UserDictionary.Words.CONTENT_URI,
                new String[]{UserDictionary.Words.WORD}, UserDictionary.Words.WORD + " = ?",
                new String[]{word}, null)) {
            return cursor != null && cursor.moveToFirst();
        }
    }
}
