/*
 * Keeps saved words in one SQLite table, words, where each English spelling appears at most once,
 * behind one helper shared by the process. Reads return Word snapshots sorted by English spelling,
 * and saving a spelling again replaces its row.
 */
package com.example.android.softkeyboard.usernativewords;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * The words the user saved: an English spelling and the Malayalam word it stands for, in a small
 * SQLite database.
 */
public class UserNativeWordStore extends SQLiteOpenHelper {
    private static UserNativeWordStore instance;

    public static class Word {
        public final long id;
        public final String english;
        public final String nativeWord;

        Word(long id, String english, String nativeWord) {
            this.id = id;
            this.english = english;
            this.nativeWord = nativeWord;
        }
    }

    private UserNativeWordStore(Context context) {
        super(context, "user_native_words.db", null, 1);
    }

    public static synchronized UserNativeWordStore getInstance(Context context) {
        // The application context keeps the shared helper from holding an activity; synchronized
        // so two threads can't build two helpers.
        if (instance == null) instance = new UserNativeWordStore(context.getApplicationContext());
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The UNIQUE constraint on english is what turns addWord's CONFLICT_REPLACE into an
        // overwrite.
        db.execSQL("CREATE TABLE words (_id INTEGER PRIMARY KEY AUTOINCREMENT, english TEXT NOT NULL UNIQUE, native TEXT NOT NULL)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public void addWord(String english, String nativeWord) {
        ContentValues values = new ContentValues();
        values.put("english", english);
        values.put("native", nativeWord);
        // REPLACE deletes the old row and inserts a new one, so a re-saved word gets a new _id:
        // saved as 3, with 4 taken since, it comes back as 5.
        getWritableDatabase().insertWithOnConflict("words", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public void deleteWord(long id) {
        getWritableDatabase().delete("words", "_id = ?", new String[]{String.valueOf(id)});
    }

    private List<Word> query(String selection, String[] args) {
        List<Word> words = new ArrayList<>();
        // Columns are read by index 0, 1, 2 in this order; try-with-resources closes the cursor
        // even if reading throws.
        try (Cursor cursor = getReadableDatabase().query("words", new String[]{"_id", "english", "native"},
                selection, args, null, null, "english")) {
            while (cursor.moveToNext()) {
                words.add(new Word(cursor.getLong(0), cursor.getString(1), cursor.getString(2)));
            }
        }
        return words;
    }

    public List<Word> getAllWords() {
        return query(null, null);
    }

    /** The saved word with this English spelling, or null. */
    public Word getWordByEnglish(String english) {
        List<Word> words = query("english = ?", new String[]{english});
        // english is unique, so at most one row comes back.
        return words.isEmpty() ? null : words.get(0);
    }

    public boolean isEmpty() {
        // Loads every row just to test for none.
        return getAllWords().isEmpty();
    }
}
