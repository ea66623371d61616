package com.example.android.softkeyboard.hint

import com.example.android.softkeyboard.SoftKeyboard

class HintController(mSoftKeyboard: SoftKeyboard) {
    private val capsLockHint = CapsLockHint(mSoftKeyboard)
    private val poornaViramHint = PoornaViramHint(mSoftKeyboard)

    fun onCodeInput(code: Int) {
        capsLockHint.onCodeInput(code)
        poornaViramHint.onCodeInput(code)
    }

    fun onKeyboardSwitched() {
        capsLockHint.onKeyboardTypeChanged()
    }
}
