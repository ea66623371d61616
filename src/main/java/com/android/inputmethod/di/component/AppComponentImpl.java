/*
 * Builds the app-wide object graph, chaining a Context provider into DbOpenHelper, then
 * DatabaseHelper, then DataManager, and exposes only the DataManager. A Builder must receive a
 * non-null AppModule before build() is called. Each of the three data providers is wrapped in
 * DoubleCheck, so one instance of each is created lazily on first request and then reused by this
 * component.
 */
package com.android.inputmethod.di.component;

import android.content.Context;

import com.android.inputmethod.di.module.AppModule;
import com.android.inputmethod.di.module.ContextProvider;
import com.android.inputmethod.latin.data.DataManager;
import com.android.inputmethod.latin.data.DataManager_Factory;
import com.android.inputmethod.latin.data.DatabaseHelper;
import com.android.inputmethod.latin.data.DatabaseHelper_Factory;
import com.android.inputmethod.latin.data.local.DbOpenHelper;
import com.android.inputmethod.latin.data.local.DbOpenHelper_Factory;

import dagger.internal.DoubleCheck;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class AppComponentImpl implements AppComponent {
    private Provider<Context> contextProvider;

    private Provider<DbOpenHelper> dbOpenHelperProvider;

    private Provider<DatabaseHelper> databaseHelperProvider;

    private Provider<DataManager> dataManagerProvider;

    private AppComponentImpl(AppModule appModule) {
        initialize(appModule);
    }

    public static Builder builder() {
        return new Builder();
    }

    private void initialize(final AppModule appModule) {
        // Not wrapped in DoubleCheck, so every get() asks the AppModule for its Context again.
        this.contextProvider = ContextProvider.create(appModule);

        // The order matters because each factory captures the provider field assigned just above
        // it; moving a line earlier would hand the factory a null field.
        this.dbOpenHelperProvider =
                DoubleCheck.provider(DbOpenHelper_Factory.create(contextProvider));

        this.databaseHelperProvider =
                DoubleCheck.provider(DatabaseHelper_Factory.create(dbOpenHelperProvider));

        this.dataManagerProvider =
                DoubleCheck.provider(DataManager_Factory.create(databaseHelperProvider));
    }

    @Override
    public DataManager getDataManager() {
        // The first call builds the whole chain: DatabaseHelper first, then DbOpenHelper, then
        // Context; later calls return the cached DataManager.
        return dataManagerProvider.get();
    }

    public static final class Builder {
        private AppModule appModule;

        private Builder() {
        }

        /*
        Pass reference to "appModule"
         */
        public Builder setAppModule(AppModule appModule) {
            this.appModule = Preconditions.checkNotNull(appModule);
            return this;
        }

        public AppComponent build() {
            // build() throws if setAppModule was never called.
            Preconditions.checkBuilderRequirement(appModule, AppModule.class);
            return new AppComponentImpl(appModule);
        }

    }
}
