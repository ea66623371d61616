/*
 * Click listener that ignores clicks; attaching it still makes views clickable.
 */
package com.example.android.softkeyboard.afflliate

import android.view.View

internal object NoOpClickListener : View.OnClickListener {
    override fun onClick(v: View?) {}
}
