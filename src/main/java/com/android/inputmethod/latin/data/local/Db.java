/*
 * Holds table and column names for the word mapping and session word tables, plus a
 * cursor-to-model parser. DatabaseHelper builds its SELECT from these names, and
 * DbOpenHelper.onCreate runs SessionWords.CREATE.
 */
package com.android.inputmethod.latin.data.local;

import android.database.Cursor;

import com.android.inputmethod.latin.data.model.WordMapModel;

public class Db {
  public abstract static class WordMapPhone {
    public static final String TABLE_NAME = "word_map_phone";

    // Columns
    public static final String COLUMN_ID = "id";
    public static final String COLUMN_COUNT = "count";
    public static final String COLUMN_WORD_ML = "word_ml";
    public static final String COLUMN_WORD_EN = "word_en";

    /**
     * Reads each column by name, so the order of columns in the SELECT does not matter.
     * getColumnIndexOrThrow throws if the cursor lacks any of the four columns, and id and count
     * are read as ints.
     */
    public static WordMapModel parseCursor(Cursor cursor) {
      return WordMapModel.builder()
              .id(cursor.getInt(cursor.getColumnIndexOrThrow(COLUMN_ID)))
              .count(cursor.getInt(cursor.getColumnIndexOrThrow(COLUMN_COUNT)))
              .word_en(cursor.getString(cursor.getColumnIndexOrThrow(COLUMN_WORD_EN)))
              .word_ml(cursor.getString(cursor.getColumnIndexOrThrow(COLUMN_WORD_ML)))
              .build();
    }
  }

  public abstract static class SessionWords {
    public static final String TABLE_NAME = "session_word_map";

    // Columns
    public static final String COLUMN_ID = "id";
    public static final String COLUMN_COUNT = "count";
    public static final String COLUMN_WORD_ML = "word_ml";
    public static final String COLUMN_WORD_EN = "word_en";
    /**
     * Every column, including id and count, is declared TEXT. id is the primary key, so inserting
     * a duplicate id fails.
     */
    public static final String CREATE = "CREATE TABLE " + TABLE_NAME + " (" +
            COLUMN_ID + " TEXT PRIMARY KEY, " +
            COLUMN_COUNT + " TEXT NOT NULL, " +
            COLUMN_WORD_EN + " TEXT NOT NULL, " +
            COLUMN_WORD_ML + " TEXT NOT NULL" +
            "  ); ";

  }
}
