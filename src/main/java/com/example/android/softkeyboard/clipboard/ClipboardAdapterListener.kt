/*
 * Callbacks the clipboard adapter uses to report taps on rows and icons, and to ask whether a
 * selection is active.
 */
package com.example.android.softkeyboard.clipboard

interface ClipboardAdapterListener {
    fun onClipClicked(text: String)
    fun onPinClicked(position: Int)
    fun onEditClicked(position: Int)
    fun onDeleteClicked(position: Int)
    fun onClipLongClicked(position: Int, isRecent: Boolean): Boolean
    fun onEmptyAreaClicked()
    fun isSelectionActive(): Boolean
}
