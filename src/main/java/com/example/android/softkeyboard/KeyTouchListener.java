/*
 * Drives a RepeatTimer from touches: a down starts it, and an up or cancel stops it. The timer's
 * onStart and onTick callbacks each send one CODE_DELETE to the current sender.
 */
package com.example.android.softkeyboard;

import android.annotation.SuppressLint;
import android.view.MotionEvent;
import android.view.View;

import com.android.inputmethod.keyboard.KeyboardActionSender;
import com.android.inputmethod.keyboard.MainKeyboardView;
import com.example.android.softkeyboard.zenrizo.RepeatTimer;

/**
 * The panel's backspace: a press deletes once, and holding it repeats the delete until release.
 */
public class KeyTouchListener implements View.OnTouchListener, View.OnClickListener, RepeatTimer.TickListener {

    /**
     * At 50 ms between ticks, a held key deletes about 20 characters a second.
     */
    private static final long REPEAT_INTERVAL_MS = 50;

    private final RepeatTimer timer = new RepeatTimer(this, REPEAT_INTERVAL_MS);
    /**
     * EMPTY stands in until setKeyboard runs, so onStart needs no null check.
     */
    private KeyboardActionSender keyboard = KeyboardActionSender.EMPTY;

    public void setKeyboard(KeyboardActionSender keyboard) {
        this.keyboard = keyboard;
    }

    public void cancelRepeat() {
        timer.stop();
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouch(View view, MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                timer.start(false);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                cancelRepeat();
                return true;
            // Moves and other actions are left unhandled, and the repeat keeps running until an up
            // or cancel arrives.
            default:
                return false;
        }
    }

    /** A click without touch (accessibility) deletes once. */
    @Override
    public void onClick(View view) {
        onStart();
    }

    @Override
    public void onStart() {
        keyboard.onCodeInput(MainKeyboardView.CODE_DELETE, -1, -1, false);
    }

    @Override
    public void onTick() {
        onStart();
    }
}
