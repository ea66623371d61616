/*
 * Contract for attaching and detaching a BaseInterface view.
 */
package com.android.inputmethod.latin.base;

public interface Presenter<V extends BaseInterface> {
  void attachInterface(V v);

  void detachInterface();
}
