/*
 * Holds one set of text, shadow and stroke colour strings.
 */
package com.example.android.softkeyboard.stickers.textsticker

data class ColorComboModel(val textColor: String, val shadowColor: String, val strokeColor: String)
