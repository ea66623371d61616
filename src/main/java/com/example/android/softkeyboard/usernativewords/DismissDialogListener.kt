/*
 * Dialog button listener that dismisses its dialog, whichever button was pressed.
 */
package com.example.android.softkeyboard.usernativewords

import android.content.DialogInterface

internal object DismissDialogListener : DialogInterface.OnClickListener {
    override fun onClick(dialogInterface: DialogInterface, which: Int) {
        dialogInterface.dismiss()
    }
}
