/*
 * Callbacks raised by TypingShortcutsView for toggle, sticker and clipboard taps.
 */
package com.example.android.softkeyboard.suggestionstrip.typing

interface TypingShortcutsListener {
	fun onToggleShortcuts(): Unit
	fun onTextStickerClicked(): Unit
	fun onClipboardClicked(): Unit
}
