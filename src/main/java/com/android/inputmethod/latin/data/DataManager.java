/*
 * Passes session-word saves from its callers through to DatabaseHelper.
 */
package com.android.inputmethod.latin.data;

public class DataManager {
  private final DatabaseHelper mDatabaseHelper;

  public DataManager(DatabaseHelper mDatabaseHelper) {
    this.mDatabaseHelper = mDatabaseHelper;
  }

  /**
   * No work of its own; the outcome depends wholly on DatabaseHelper.saveSessionWords.
   */
  public void saveSessionWords(String typedWord, String correctedWord){
    mDatabaseHelper.saveSessionWords(typedWord,correctedWord);
  }
}
