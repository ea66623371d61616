package com.example.android.softkeyboard.clipboard

/**
 * A clip of the clipboard panel: its text, when it was copied (epoch milliseconds) and the
 * shortcut shown with it, if any.
 */
data class ClipboardItem(val text: String, val time: Long, val shortcut: String?)
