/*
 * Supplies DbOpenHelper instances for injection, each built from the Context the wrapped provider
 * returns.
 */
package com.android.inputmethod.latin.data.local;

import android.content.Context;

import javax.inject.Provider;

public final class DbOpenHelper_Factory implements Provider<DbOpenHelper> {
  private final Provider<Context> contextProvider;

  public DbOpenHelper_Factory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public DbOpenHelper get() {
    // Builds a new DbOpenHelper on every call. Each construction also resets the static
    // DATABASE_PATH that all helpers share.
    return newInstance(contextProvider.get());
  }

  public static DbOpenHelper_Factory create(Provider<Context> contextProvider) {
    return new DbOpenHelper_Factory(contextProvider);
  }

  public static DbOpenHelper newInstance(Context context) {
    return new DbOpenHelper(context);
  }
}
