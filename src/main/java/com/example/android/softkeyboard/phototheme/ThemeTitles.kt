/*
 * Holds the two pager tab titles; index 1 is the photo page.
 */
package com.example.android.softkeyboard.phototheme

object ThemeTitles {
    private val TITLES = arrayOf("Colors", "Photos")

    fun getTitles() = TITLES
}
