/*
 * Gives the keyboard service its dependency-injection component when the service is created. It
 * builds a KeyboardComponentFactory from the application's component and caches it in a static map
 * keyed by mServiceId, so a recreated service reuses the factory instead of rebuilding it.
 * onCreate then asks that factory for a fresh component bound to this service, and
 * serviceComponent() hands it out. onCreate must run before serviceComponent() returns anything
 * but null. onDestroy drops the cached factory unless the input view is still showing.
 */
package com.android.inputmethod.latin.base;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.inputmethodservice.InputMethodService;
import android.view.inputmethod.EditorInfo;

import androidx.collection.LongSparseArray;

import com.android.inputmethod.InputConnectionStub;
import com.android.inputmethod.ManglishKeyboardApplication;
import com.android.inputmethod.di.component.KeyboardComponentFactory;
import com.android.inputmethod.di.component.KeyboardComponentFactoryImpl;
import com.android.inputmethod.di.component.SoftKeyboardInjector;
import com.android.inputmethod.di.module.KeyboardServiceModule;

@SuppressLint("Registered")
public class BaseInputMethod extends InputMethodService {

  private boolean debug = true;

  SoftKeyboardInjector mServiceComponent;

  /**
   * Static, so it is shared by every instance of this service in the process and outlives a single
   * service's onCreate/onDestroy cycle; that is what lets a recreated service find its factory
   * again.
   */
  private static final LongSparseArray<KeyboardComponentFactory>
      sComponentsMap = new LongSparseArray<>();

  private long mServiceId;

  private InputMethodService mInputMethodService;

  private InputConnectionStub inputConnectionTracer;

  @Override
  public void onCreate() {
    super.onCreate();
    // The null default makes a missing entry come back as null, which sends control into the build
    // branch below.
    KeyboardComponentFactory componentFactory =
        sComponentsMap.get(mServiceId, null);

    if (componentFactory == null) {
      KeyboardComponentFactoryImpl.Builder builder =
          KeyboardComponentFactoryImpl.builder();

      // fetching an already created application component, and passing it to the
      // KeyboardComponentFactory
      builder.setAppComponent(ManglishKeyboardApplication.get(this).getApplicationComponent());

      // Built only on a cache miss; on a hit the stored factory is used as is and
      // ManglishKeyboardApplication is not consulted.
      componentFactory = builder.build();

      // caching so that we don't need to create this chain when the service needs to be recreated.
      sComponentsMap.put(mServiceId, componentFactory);
    }

    // using the factory to create a new KeyboardComponent instance
    mServiceComponent = componentFactory.create(new KeyboardServiceModule(this));
  }

  @Override
  public void onDestroy() {
    // When the input view is still shown, the cached factory is kept so the next onCreate can
    // reuse it; otherwise it is removed and the next onCreate builds a new one.
    if (!isInputViewShown()) sComponentsMap.remove(mServiceId);
    super.onDestroy();
  }

  @Override
  public void onFinishInput() {
    super.onFinishInput();
  }

  @Override
  public void onInitializeInterface() {
    super.onInitializeInterface();
  }

  @Override
  public void onStartInput(EditorInfo attribute, boolean restarting) {
    super.onStartInput(attribute, restarting);
  }

  /**
   * Returns null until onCreate has run.
   */
  public SoftKeyboardInjector serviceComponent() {
    return mServiceComponent;
  }

  @Override
  public void startActivity(Intent intent) {
    super.startActivity(intent);
  }
}
