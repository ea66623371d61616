/*
 * Counts '।' characters typed in native mode while single-tap poorna viram is off, and shows a
 * tooltip toast on the third one. It then turns the hint setting off, so the toast appears at most
 * once. Typing '.' resets the count, and any other character leaves it unchanged.
 */
package com.example.android.softkeyboard.hint

import android.widget.Toast
import com.android.inputmethod.latin.settings.Settings
import com.example.android.softkeyboard.R
import com.example.android.softkeyboard.SoftKeyboard

class PoornaViramHint(private val softKeyboard: SoftKeyboard) {
    private var count = 0;
    private fun resetCount() {
        count = 0
    }

    fun onCodeInput(code: Int) {
        if (!Settings.getInstance().getShowPoornaViramHint()) {
            return
        }
        if (Settings.getInstance().getSingleTapPoornaViramEnabled()) {
            return
        }
        if (!softKeyboard.isNativeMode()) {
            return
        }
        if (code == '.'.code) {
            resetCount();
            return
        }
        if (code != '।'.code) {
            return
        }
        if (++count >= 3) {
            Toast.makeText(
                softKeyboard,
                softKeyboard.getString(R.string.poorna_virama_tooltip),
                Toast.LENGTH_LONG
            ).show();
            Settings.getInstance().setShowPoornaViramHint(false);
            resetCount()
        }
    }
}
