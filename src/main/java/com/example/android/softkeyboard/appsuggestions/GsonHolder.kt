/*
 * Supplies a Gson with default settings, building a new one on each invoke call.
 */
package com.example.android.softkeyboard.appsuggestions

import com.google.gson.Gson
import com.google.gson.GsonBuilder

object GsonHolder : () -> Gson {
    override fun invoke(): Gson = GsonBuilder().create()
}
