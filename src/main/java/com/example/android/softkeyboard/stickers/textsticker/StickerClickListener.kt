/*
 * Receives the sticker file once it has been written to storage.
 */
package com.example.android.softkeyboard.stickers.textsticker

import java.io.File

interface StickerClickListener{
    fun onStickerReady(file: File)
}
