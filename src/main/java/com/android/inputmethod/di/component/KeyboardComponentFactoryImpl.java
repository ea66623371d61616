/*
 * Builds the keyboard-level graph on top of an AppComponent. The DataManager comes from the parent
 * component, and the LatinIMEPresenter built from it is cached per factory through DoubleCheck.
 * Every injector from create() therefore binds the same presenter into whichever SoftKeyboard it
 * injects.
 */
package com.android.inputmethod.di.component;

import com.android.inputmethod.di.module.KeyboardServiceModule;
import com.android.inputmethod.latin.LatinIMEPresenter;
import com.android.inputmethod.latin.LatinIMEPresenter_Factory;
import com.android.inputmethod.latin.data.DataManager;
import com.example.android.softkeyboard.SoftKeyboard;
import com.example.android.softkeyboard.PresenterBinder;

import dagger.internal.DoubleCheck;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class KeyboardComponentFactoryImpl implements KeyboardComponentFactory {
    private Provider<DataManager> dataManagerProvider;

    private Provider<LatinIMEPresenter> latinIMEPresenterProvider;

    private KeyboardComponentFactoryImpl(AppComponent appComponent) {
        initialize(appComponent);
    }

    public static Builder builder() {
        return new Builder();
    }

    private void initialize(final AppComponent appComponent) {
        // The delegate asks the parent on each get(), but the presenter's DoubleCheck below calls
        // it only once.
        this.dataManagerProvider = new DataManagerDelegate(appComponent);

        this.latinIMEPresenterProvider =
                DoubleCheck.provider(LatinIMEPresenter_Factory.create(dataManagerProvider));
    }

    @Override
    public SoftKeyboardInjector create(KeyboardServiceModule keyboardServiceModule) {
        // A null module throws here, before any injector exists.
        return new KeyboardInjector(Preconditions.checkNotNull(keyboardServiceModule));
    }

    public static final class Builder {
        private AppComponent appComponent;

        private Builder() {
        }

        /*
        Pass reference to "appComponent"
         */
        public Builder setAppComponent(AppComponent appComponent) {
            this.appComponent = Preconditions.checkNotNull(appComponent);
            return this;
        }

        public KeyboardComponentFactory build() {
            // Fails if setAppComponent was never called, so initialize never sees a null parent.
            Preconditions.checkBuilderRequirement(appComponent, AppComponent.class);
            return new KeyboardComponentFactoryImpl(appComponent);
        }

    }

    // Exposes the DataManager of the parent component as a provider
    private static class DataManagerDelegate implements Provider<DataManager> {
        private final AppComponent appComponent;

        DataManagerDelegate(AppComponent appComponent) {
            this.appComponent = appComponent;
        }

        @Override
        public DataManager get() {
            // If the parent returns null, this throws a NullPointerException with the given
            // message instead of passing null into the presenter.
            return Preconditions.checkNotNull(appComponent.getDataManager(),
                    "Cannot return null from a non-@Nullable component method");
        }
    }

    /**
     * This is an inner class rather than a static one, so it reads the enclosing factory's cached
     * presenter provider.
     */
    private final class KeyboardInjector implements SoftKeyboardInjector {

        private KeyboardInjector(KeyboardServiceModule keyboardServiceModule) {
        }

        private SoftKeyboard injectPresenter(SoftKeyboard instance) {
            // The first injection creates the presenter, and every later SoftKeyboard receives
            // that same instance.
            PresenterBinder.bindPresenter(instance, latinIMEPresenterProvider.get());
            return instance;
        }

        @Override
        public void inject(SoftKeyboard softKeyboard) {
            injectPresenter(softKeyboard);
        }
    }
}
