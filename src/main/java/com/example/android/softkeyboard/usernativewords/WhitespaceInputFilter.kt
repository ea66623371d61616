package com.example.android.softkeyboard.usernativewords

import android.text.InputFilter
import android.text.Spanned

/** Rejects any input containing whitespace. Used for the native word field. */
internal object WhitespaceInputFilter : InputFilter {
    override fun filter(
        source: CharSequence, start: Int, end: Int,
        dest: Spanned, dstart: Int, dend: Int
    ): CharSequence? {
        for (i in start until end) {
            if (Character.isWhitespace(source[i])) {
                return ""
            }
        }
        return null
    }
}
