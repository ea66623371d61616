/*
 * Callbacks for a clip being pasted or removed, identified by its text.
 */
package com.example.android.softkeyboard.clipboard

interface ClipboardTextListener {
    fun onClipPasted(text: String)
    fun onClipRemoved(text: String)
}
