/*
 * List helpers that test whether any clipboard item's text equals the given string exactly.
 */
package com.example.android.softkeyboard.clipboard

fun ArrayList<ClipboardItem>.containsClip(checkString: String): Boolean {
    return this.any { it.text == checkString }
}

fun ArrayList<ClipboardItem>.doesNotContainClip(checkString: String): Boolean {
    return !containsClip(checkString)
}
