/*
 * Passes each typed code to both hint trackers, but passes keyboard switches only to the caps lock
 * hint, which is the only one that keeps state across layouts.
 */
package com.example.android.softkeyboard.hint

import com.example.android.softkeyboard.SoftKeyboard

class HintController(softKeyboard: SoftKeyboard) {
    private val capsLockHint = CapsLockHint(softKeyboard)
    private val poornaViramHint = PoornaViramHint(softKeyboard)

    fun onCodeInput(code: Int) {
        capsLockHint.onCodeInput(code)
        poornaViramHint.onCodeInput(code)
    }

    fun onKeyboardSwitched() {
        capsLockHint.onKeyboardTypeChanged()
    }
}
