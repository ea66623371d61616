/*
 * Intercepts the enter key in a send-action field of the apps in WhatsAppPackages and, while the
 * hint setting is on, shows a dialog instead of letting the key through. handleEnterKey saves the
 * key's parameters on every enter press, so the dialog's positive button can replay that press
 * through resendEnterKey. The ignoreNextEnter flag is set just before the replay, so the next
 * enter that reaches handleEnterKey returns false and takes the normal path. Both buttons turn
 * showEnterIsSendHint off.
 */
package com.example.android.softkeyboard

import android.content.DialogInterface
import android.content.Intent
import android.text.TextUtils
import android.view.ContextThemeWrapper
import android.view.WindowManager
import android.view.inputmethod.EditorInfo

import androidx.appcompat.app.AlertDialog

import com.android.inputmethod.keyboard.MainKeyboardView
import com.android.inputmethod.latin.settings.Settings
import com.android.inputmethod.latin.utils.InputTypeUtils
import com.example.android.softkeyboard.Activities.WebViewActivity

class EnterSendHintController(mSoftKeyboard: SoftKeyboard)
{
    private var dialog: AlertDialog? = null
    private val softKeyboard = mSoftKeyboard
    /**
     * True only from resendEnterKey until the next enter seen by handleEnterKey, which clears it
     * and lets that key pass.
     */
    private var ignoreNextEnter = false

    private var keyCode = -1000
    private var metaState = -1
    private var eventFlags = -1
    private var isRepeat = false

    private fun resendEnterKey()
    {
        // Set before the call so the replayed enter is let through by handleEnterKey instead of
        // opening the dialog again.
        ignoreNextEnter = true
        softKeyboard.handleKeyCode(keyCode, metaState, eventFlags, isRepeat)
    }

    private fun isTextBeforeCursorEmpty(): Boolean
    {
        val textBeforeCursor = softKeyboard.mInputLogic.mConnection
                .getTextBeforeCursor(TEXT_BEFORE_CURSOR_LEN, 0)
        // TextUtils.isEmpty is true for null as well as zero length, so a failed read counts as
        // empty and no dialog is shown. Whitespace counts as text. Only the last
        // TEXT_BEFORE_CURSOR_LEN characters are read, which is enough to tell empty from not.
        return TextUtils.isEmpty(textBeforeCursor)
    }

    fun dismissDialog()
    {
        dialog?.dismiss()
        resetState()
    }

    private fun openHelpPage()
    {
        val intent = Intent(softKeyboard.applicationContext, WebViewActivity::class.java)

        // The keyboard runs as a service, not an activity, so the activity has to be started in a
        // new task.
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        intent.putExtra("show_action_bar", true)
        intent.putExtra("go_back", true)
        intent.putExtra("title_text", "Help")
        intent.putExtra("url", "https://keyboard.example/faq/enter-key")
        softKeyboard.startActivity(intent)
    }

    private fun resetState()
    {
        keyCode = -1000
        metaState = -1
        eventFlags = -1
        isRepeat = false
    }

    fun handleEnterKey(keyCode: Int, metaState: Int, eventFlags: Int, isRepeat: Boolean): Boolean
    {
        // Return false means don't do anything and let regular / normal flow handle the key
        // Return true means we handled the key

        // we only care about the enter key
        if (keyCode != MainKeyboardView.CODE_ENTER)
        {
            return false
        }

        // Saved before the ignoreNextEnter check, so even the replayed press overwrites them with
        // its own values.
        this@EnterSendHintController.keyCode = keyCode
        this@EnterSendHintController.metaState = metaState
        this@EnterSendHintController.eventFlags = eventFlags
        this@EnterSendHintController.isRepeat = isRepeat

        // if we're about to try to simulate an enter keypress, ignore this event
        // and reset 'ignoreNextEnter'
        if (ignoreNextEnter)
        {
            ignoreNextEnter = false
            return false
        }

        val settings = Settings.getInstance()
        if (!settings.showEnterIsSendHint)
        {
            return false
        }

        if (!WhatsAppPackages.getPackageNames().contains(softKeyboard.currentInputEditorInfo.packageName))
        {
            return false
        }

        val imeActionId = InputTypeUtils.getImeOptionsActionIdFromEditorInfo(softKeyboard.currentInputEditorInfo)
        if (imeActionId != EditorInfo.IME_ACTION_SEND)
        {
            return false
        }

        if (isTextBeforeCursorEmpty())
        {
            return false
        }

        showSendHintDialog()
        // Returning true consumes the press. The enter is sent only if the user picks the positive
        // button.
        return true
    }

    private fun showSendHintDialog()
    {
        val builder = AlertDialog.Builder(ContextThemeWrapper(softKeyboard, R.style.PrettyActivityAlertDialogTheme))

        builder.setTitle(R.string.hint_enter_is_send_dialog_title)
        builder.setMessage(R.string.hint_enter_is_send_dialog_message)
        builder.setPositiveButton(R.string.hint_enter_is_send_dialog_send_yes, object : DialogInterface.OnClickListener {
            override fun onClick(di: DialogInterface, i: Int) {
                val settings = Settings.getInstance()
                settings.showEnterIsSendHint = false
                resendEnterKey()
                di.dismiss()
            } })
        builder.setNegativeButton(R.string.hint_enter_is_send_dialog_send_no, object : DialogInterface.OnClickListener {
            override fun onClick(di: DialogInterface, i: Int) {
                val settings = Settings.getInstance()
                settings.showEnterIsSendHint = false
                openHelpPage()
                di.dismiss()
            } })

        // Back or an outside touch closes the dialog without running either listener, so
        // showEnterIsSendHint stays on and the next qualifying enter shows the dialog again.
        builder.setCancelable(true)

        dialog = builder.create()
        val window = dialog!!.window!!
        val lp = window.attributes

        // An input method service has no activity window, so the dialog borrows the window token
        // of the visible keyboard view and is attached to that window.
        val keyboardViewToken = softKeyboard.mKeyboardSwitcher.visibleKeyboardView.windowToken
        lp.token = keyboardViewToken
        lp.type = WindowManager.LayoutParams.TYPE_APPLICATION_ATTACHED_DIALOG
        window.attributes = lp
        // FLAG_ALT_FOCUSABLE_IM keeps the dialog window from interacting with the input method, so
        // the keyboard stays bound to the text field.
        window.addFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM)

        dialog!!.show()
    }

    companion object
    {
        private const val TEXT_BEFORE_CURSOR_LEN = 10
    }
}
