package com.example.android.softkeyboard.usernativewords

import android.text.InputFilter
import android.text.Spanned

/** Rejects any input containing non-alphabetic characters. Used for the English word field. */
internal object AlphabeticInputFilter : InputFilter {
    override fun filter(
        source: CharSequence, start: Int, end: Int,
        dest: Spanned, dstart: Int, dend: Int
    ): CharSequence? {
        for (i in start until end) {
            if (!Character.isAlphabetic(source[i].code)) {
                return ""
            }
        }
        return null
    }
}
