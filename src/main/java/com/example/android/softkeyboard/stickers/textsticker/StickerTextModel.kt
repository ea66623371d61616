/*
 * Pairs sticker text with its font size and an emoji flag.
 */
package com.example.android.softkeyboard.stickers.textsticker

data class StickerTextModel(val text: String, val fontSize: Float, val isEmoji: Boolean = false)
