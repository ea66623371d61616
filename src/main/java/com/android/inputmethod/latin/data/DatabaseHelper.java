/*
 * Wraps DbOpenHelper in an SqlBrite BriteDatabase whose queries run on the given scheduler,
 * Schedulers.io() by default. It exposes prefix lookups of word mappings as an Observable of
 * WordMapModel lists.
 */
package com.android.inputmethod.latin.data;

import android.database.Cursor;
import android.util.Log;

import com.squareup.sqlbrite2.BriteDatabase;
import com.squareup.sqlbrite2.SqlBrite;

import com.android.inputmethod.latin.data.local.Db;
import com.android.inputmethod.latin.data.local.DbOpenHelper;
import com.android.inputmethod.latin.data.model.WordMapModel;

import io.reactivex.Observable;
import io.reactivex.Scheduler;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

public class DatabaseHelper {

  private static final String TAG = DatabaseHelper.class.getSimpleName();
  private final BriteDatabase mDb;

  public DatabaseHelper(DbOpenHelper dbOpenHelper) {
    this(dbOpenHelper, Schedulers.io());
  }

  public BriteDatabase getBriteDb() {
    return mDb;
  }

  /**
   * Returns the mappings whose word_en starts with inputWord, highest count first, at most 8. For
   * example, "ka" becomes the pattern "ka%". Because the query is registered against
   * word_map_phone, SqlBrite runs it again and emits a new list when that table is changed through
   * this BriteDatabase. A '%' or '_' inside inputWord acts as a LIKE wildcard.
   */
  public Observable<List<WordMapModel>> getLocalSuggestionResults(String inputWord) {
    return mDb.createQuery(
            Db.WordMapPhone.TABLE_NAME,
            "SELECT " + Db.WordMapPhone.COLUMN_ID + ", " + Db.WordMapPhone.COLUMN_COUNT + ", " + Db.WordMapPhone.COLUMN_WORD_EN + ", " + Db.WordMapPhone.COLUMN_WORD_ML + " FROM " + Db.WordMapPhone.TABLE_NAME + " WHERE " + Db.WordMapPhone.COLUMN_WORD_EN + " LIKE ?" +
                    " ORDER BY " + Db.WordMapPhone.COLUMN_COUNT + " DESC "+ "LIMIT 8",
            inputWord + "%")
        .mapToList(
            new Function<Cursor, WordMapModel>() {
              @Override
              public WordMapModel apply(Cursor cursor) {
                // All four columns are selected above because parseCursor looks each one up by
                // name and throws if one is missing.
                return Db.WordMapPhone.parseCursor(cursor);
              }
            });
  }
  /**
   * Writes the typed and corrected words to the debug log.
   */
  public void saveSessionWords(String typedWord,  String correctedWord) {
    Log.d(TAG, "saveSessionWords: \n Typed Word" + typedWord + "\n Corrected word" + correctedWord);
  }

  public DatabaseHelper(DbOpenHelper dbOpenHelper, Scheduler scheduler) {
    // A fresh SqlBrite instance wraps the helper, and the scheduler decides which thread each
    // query runs on.
    mDb = new SqlBrite.Builder().build().wrapDatabaseHelper(dbOpenHelper, scheduler);
  }
}
