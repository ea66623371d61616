/*
 * Marker interface that bounds the type parameter of Presenter.
 */
package com.android.inputmethod.latin.base;

public interface BaseInterface {
}
