/*
 * Shows a caps lock tooltip toast when shift presses and single capital letters alternate, firing
 * on the third shift press of the streak and then recording when it was shown. onCodeInput takes
 * every typed code and ignores input in password fields, when the hint setting is off, or when
 * less than a day has passed since it was last shown. onKeyboardTypeChanged clears the streak and
 * may start a new one. Both methods share lastCode and consecutiveCapsCount.
 */
package com.example.android.softkeyboard.hint

import android.widget.Toast
import com.android.inputmethod.keyboard.MainKeyboardView
import com.android.inputmethod.latin.settings.Settings
import com.example.android.softkeyboard.R
import com.example.android.softkeyboard.SoftKeyboard
import java.util.concurrent.TimeUnit

/*
 * Shows a caps lock tip, at most once a day, after shift has been pressed
 * for single capital letters three times in a row.
 */
class CapsLockHint(private val softKeyboard: SoftKeyboard) {
    private var lastCode = -1000
    private var consecutiveCapsCount = 0

    private fun resetState() {
        lastCode = -1000;
        consecutiveCapsCount = 0
    }

    private fun isCapsLockHintDue(): Boolean {
        val checkIntervalDays = 1
        // DAYS.convert truncates, so 23 elapsed hours give 0 and the hint is not due, while 25
        // hours give 1 and it is.
        return TimeUnit.DAYS.convert(
            System.currentTimeMillis() - Settings.getInstance().getCapsLockHintLastShown(),
            TimeUnit.MILLISECONDS
        ) >= checkIntervalDays
    }

    fun onCodeInput(code: Int) {
        val settingsValues = softKeyboard.mSettings.getCurrent()
        if (settingsValues.mInputAttributes.mIsPasswordField) {
            return
        }
        if (!Settings.getInstance().getShowCapsLockHint()) {
            return
        }
        if (!isCapsLockHintDue()) {
            return;
        }
        // Any key other than a capital A–Z or shift breaks the streak.
        if (!isUpperCaseLetter(code) && !isShiftKeyCode(code)) {
            resetState()
            return
        }
        // Two shift presses in a row reset the streak, and so do two capitals in a row.
        if (isShiftKeyCode(code) && isShiftKeyCode(lastCode)) {
            resetState();
            return
        }
        if (isUpperCaseLetter(code) && isUpperCaseLetter(lastCode)) {
            resetState()
            return
        }
        lastCode = code;
        if (isShiftKeyCode(code)) {
            consecutiveCapsCount++;
        }
        // Trace: shift (count 1), A, shift (count 2), B, shift (count 3) shows the toast before
        // the third capital is typed.
        if (consecutiveCapsCount >= 3) {
            Toast.makeText(
                softKeyboard,
                softKeyboard.getString(R.string.caps_lock_tooltip),
                Toast.LENGTH_LONG
            ).show();
            resetState();
            Settings.getInstance().setCapsLockHintLastShown(System.currentTimeMillis());

        }
    }

    fun onKeyboardTypeChanged() {
        resetState();
        val keyboardSwitcher = softKeyboard.mKeyboardSwitcher;
        // Switching into keyboard mode 5 counts like a shift press
        if (5 == keyboardSwitcher!!.getKeyboardShiftMode()) {
            // Seeding lastCode with shift means a following capital continues the streak, while a
            // following shift press resets it.
            lastCode = MainKeyboardView.CODE_SHIFT;
            consecutiveCapsCount++;
        }
    }

    private fun isUpperCaseLetter(code: Int) = 'A'.code <= code && 'Z'.code >= code
    private fun isShiftKeyCode(code: Int) = MainKeyboardView.CODE_SHIFT == code;
}
