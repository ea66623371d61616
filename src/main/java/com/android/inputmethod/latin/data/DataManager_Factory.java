/*
 * Supplies DataManager instances for injection, taking the DatabaseHelper from the wrapped
 * provider each time one is built.
 */
package com.android.inputmethod.latin.data;

import javax.inject.Provider;

public final class DataManager_Factory implements Provider<DataManager> {
  private final Provider<DatabaseHelper> databaseHelperProvider;

  public DataManager_Factory(Provider<DatabaseHelper> databaseHelperProvider) {
    this.databaseHelperProvider = databaseHelperProvider;
  }

  @Override
  public DataManager get() {
    // A new DataManager is built on every call, and the helper provider is asked again each time;
    // nothing is cached here.
    return newInstance(databaseHelperProvider.get());
  }

  public static DataManager_Factory create(Provider<DatabaseHelper> databaseHelperProvider) {
    return new DataManager_Factory(databaseHelperProvider);
  }

  /**
   * Builds directly from a given helper, bypassing any provider.
   */
  public static DataManager newInstance(DatabaseHelper databaseHelper) {
    return new DataManager(databaseHelper);
  }
}
