/*
 * Converts density-independent pixels to whole pixels on the system display.
 */
package com.example.android.softkeyboard.stickers.textsticker

import android.content.res.Resources

fun dpToPx(dp: Int): Int {
    return (dp * Resources.getSystem().displayMetrics.density).toInt()
}
