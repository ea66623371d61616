/*
 * Creates a new LatinIMEPresenter on every get(), pulling the DataManager from the given provider
 * at that moment. Callers that want a single shared presenter wrap this factory in DoubleCheck.
 */
package com.android.inputmethod.latin;

import com.android.inputmethod.latin.data.DataManager;

import javax.inject.Provider;

public final class LatinIMEPresenter_Factory implements Provider<LatinIMEPresenter> {
    private final Provider<DataManager> dataManagerProvider;

    public LatinIMEPresenter_Factory(Provider<DataManager> dataManagerProvider) {
        this.dataManagerProvider = dataManagerProvider;
    }

    @Override
    public LatinIMEPresenter get() {
        // Each call fetches the DataManager again and builds a fresh presenter.
        return newInstance(dataManagerProvider.get());
    }

    public static LatinIMEPresenter_Factory create(Provider<DataManager> dataManagerProvider) {
        return new LatinIMEPresenter_Factory(dataManagerProvider);
    }

    public static LatinIMEPresenter newInstance(DataManager dataManager) {
        return new LatinIMEPresenter(dataManager);
    }
}
