/*
 * Supplies DatabaseHelper instances for injection, each built from a DbOpenHelper taken from the
 * wrapped provider.
 */
package com.android.inputmethod.latin.data;

import com.android.inputmethod.latin.data.local.DbOpenHelper;

import javax.inject.Provider;

public final class DatabaseHelper_Factory implements Provider<DatabaseHelper> {
  private final Provider<DbOpenHelper> dbOpenHelperProvider;

  public DatabaseHelper_Factory(Provider<DbOpenHelper> dbOpenHelperProvider) {
    this.dbOpenHelperProvider = dbOpenHelperProvider;
  }

  @Override
  public DatabaseHelper get() {
    // Builds a new DatabaseHelper, and with it a new BriteDatabase wrapper, on every call; nothing
    // is cached here.
    return newInstance(dbOpenHelperProvider.get());
  }

  public static DatabaseHelper_Factory create(Provider<DbOpenHelper> dbOpenHelperProvider) {
    return new DatabaseHelper_Factory(dbOpenHelperProvider);
  }

  /**
   * Uses the one-argument constructor, so queries run on Schedulers.io().
   */
  public static DatabaseHelper newInstance(DbOpenHelper dbOpenHelper) {
    return new DatabaseHelper(dbOpenHelper);
  }
}
