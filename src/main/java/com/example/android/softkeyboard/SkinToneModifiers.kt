/*
 * Skin tone modifiers as comma-prefixed hex, ready to be cut out of an encoded emoji string.
 */
package com.example.android.softkeyboard

object SkinToneModifiers
{
    private val skinToneModifiers = listOf(",1f3fb", ",1f3fc", ",1f3fd", ",1f3fe", ",1f3ff")
    fun getSkinToneModifiers() = skinToneModifiers

}
