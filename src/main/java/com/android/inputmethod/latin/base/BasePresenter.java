package com.android.inputmethod.latin.base;

/**
 * Holds at most one attached interface; callers should check attachment before use.
 */
public class BasePresenter<T extends BaseInterface> implements Presenter<T> {

  private T mBaseInterface;

  /**
   * Static Exception thrown when we try to request data from an null or not attached Input View
   */
  public static class InputViewNotAttachedException extends RuntimeException {
    public InputViewNotAttachedException() {
      super("Please attach interface before requesting data to the Presenter");
    }
  }

  @Override
  public void attachInterface(T mBaseInterface) {
    // Replaces any interface attached earlier; passing null has the same effect as detaching.
    this.mBaseInterface = mBaseInterface;
  }

  /** Throws if no interface is attached. */
  public void checkInterfaceAttached() {
    if (!isViewAttached()) throw new InputViewNotAttachedException();
  }

  @Override
  public void detachInterface() {
    this.mBaseInterface = null;
  }

  /** Returns attached interface (could be null) */
  public T getInterface() {
    return mBaseInterface;
  }

  /** Checks if view is attached. */
  public boolean isViewAttached() {
    return mBaseInterface != null;
  }
}
