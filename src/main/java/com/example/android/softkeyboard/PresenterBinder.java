package com.example.android.softkeyboard;

import com.android.inputmethod.latin.LatinIMEPresenter;

/**
 * Gives the keyboard service its presenter, with the service attached as the presenter's view.
 */
public final class PresenterBinder {
    private PresenterBinder() {
    }

    public static void bindPresenter(SoftKeyboard softKeyboard, LatinIMEPresenter presenter) {
        // The field is set before attaching, so the service already holds the presenter when
        // attachInterface runs.
        softKeyboard.mPresenter = presenter;
        presenter.attachInterface(softKeyboard);
    }
}
