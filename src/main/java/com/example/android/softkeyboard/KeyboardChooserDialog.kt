/*
 * Shows a small themed dialog over the keyboard that lets the user pick between the native and
 * English input modes, or open the system input-method picker. openInputMethodPicker is the entry
 * point: it does nothing unless several IMEs or subtypes are enabled, then a remote-config flag
 * chooses between this dialog and the system picker. The dialog field is the only shared state:
 * showKeyboardChooser first dismisses any earlier dialog, and every click path ends in
 * dismissDialog, which clears the field. Picking the button that differs from the current mode
 * asks the keyboard switcher to switch input mode.
 */
package com.example.android.softkeyboard

import android.app.AlertDialog
import android.content.Context
import android.content.res.Configuration
import android.graphics.Color
import android.os.Build
import android.text.SpannableString
import android.text.style.RelativeSizeSpan
import android.view.ContextThemeWrapper
import android.view.LayoutInflater
import android.view.WindowManager
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView

import com.android.inputmethod.keyboard.internal.InputModeSwitch
import com.example.android.softkeyboard.Helpers.FirebaseEventLogger
import com.google.firebase.remoteconfig.FirebaseRemoteConfig

class KeyboardChooserDialog(private val mSoftKeyboard: SoftKeyboard) {

    /**
     * The one chooser currently open, or null when none is showing; only dismissDialog resets it.
     */
    private var dialog: AlertDialog? = null

    /**
     * Sets the text of the supplied button to the label followed by the app name on a new line,
     * with the app name drawn smaller.
     */
    private fun setLabeledButtonText(button: RadioButton, label: String) {
        val brandName = mSoftKeyboard.getString(R.string.app_name)
        val s = label + "\n" + brandName
        val ss = SpannableString(s)
        // The span starts at the first occurrence of the brand name, so for label "English" it
        // covers index 8 (seven letters plus the newline) to the end, unless the label itself
        // contains the brand name.
        ss.setSpan(RelativeSizeSpan(0.70f), s.indexOf(brandName), s.length, 0)
        button.setText(ss)
    }

    /**
     * Can be called repeatedly; it does nothing when no dialog is held.
     */
    fun dismissDialog() {
        if (dialog != null) {
            dialog!!.dismiss()
            dialog = null
        }
    }

    /**
     * Returns true when either picker was shown, and false when only one IME or subtype is
     * enabled.
     */
    fun openInputMethodPicker(): Boolean {
        if (mSoftKeyboard.mRichImm.hasMultipleEnabledIMEsOrSubtypes(true)) {
            if (FirebaseRemoteConfig.getInstance().getBoolean("enable_custom_keyboard_chooser")) {
                showKeyboardChooser()
            } else {
                mSoftKeyboard.mRichImm.getInputMethodManager().showInputMethodPicker()
            }
            return true
        }
        return false
    }

    /**
     * Dialog chooser to make it easier for users to switch between the native-language and English
     * keyboards. Also has an entry that opens the system input method picker.
     */
    fun showKeyboardChooser() {
        // Ensures that a second call replaces the previous dialog instead of stacking another one
        // on top.
        dismissDialog()

        val res = mSoftKeyboard.resources
        // Only the night bits of uiMode are compared, so UI_MODE_NIGHT_NO and
        // UI_MODE_NIGHT_UNDEFINED both count as light.
        val isDarkMode = res.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK == Configuration.UI_MODE_NIGHT_YES

        // API 22 and above get the device-default alert theme for the current night mode; older
        // versions use the app's own style.
        val dialogStyle = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
            if (isDarkMode)
                android.R.style.Theme_DeviceDefault_Dialog_Alert
            else
                android.R.style.Theme_DeviceDefault_Light_Dialog_Alert
        } else {
            R.style.Theme_Dialog_Alert_Holo
        }

        val builder = AlertDialog.Builder(
                ContextThemeWrapper(mSoftKeyboard.applicationContext, dialogStyle))
        val inflater = mSoftKeyboard.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val view = inflater.inflate(R.layout.keyboard_chooser, null, false /* attachToRoot */)

        val nativeButton = view.findViewById<RadioButton>(R.id.keyboard_chooser_native)
        val englishButton = view.findViewById<RadioButton>(R.id.keyboard_chooser_english)
        val otherKeyboardsText = view.findViewById<TextView>(R.id.keyboard_chooser_other_ime)
        val keyboardsSelection = view.findViewById<RadioGroup>(R.id.keyboard_chooser_radio_group)

        if (isDarkMode) {
            englishButton.setTextColor(Color.WHITE)
            nativeButton.setTextColor(Color.WHITE)
            otherKeyboardsText.setTextColor(Color.WHITE)
        }

        setLabeledButtonText(nativeButton,
                mSoftKeyboard.getString(R.string.label_subtype_generic))
        setLabeledButtonText(englishButton, "English")

        otherKeyboardsText.setOnClickListener {
            FirebaseEventLogger.logEvent(mSoftKeyboard, "show_other_keyboards_clicked")
            dismissDialog()
            mSoftKeyboard.mRichImm.getInputMethodManager().showInputMethodPicker()
        }

        // The initial check state is set before the group listener is attached, so it does not
        // trigger a mode switch.
        nativeButton.isChecked = mSoftKeyboard.mInputLogic.isInManglishMode
        englishButton.isChecked = !mSoftKeyboard.mInputLogic.isInManglishMode
        // Tapping the already checked button only closes the dialog, because it fires no
        // checked-change event.
        englishButton.setOnClickListener { dismissDialog() }
        nativeButton.setOnClickListener { dismissDialog() }
        // switchInputMode gets no target mode, so it is called only when the checked button
        // differs from the current mode.
        keyboardsSelection.setOnCheckedChangeListener { _, checkedId ->
            val isManglishSelected = checkedId == R.id.keyboard_chooser_native && !mSoftKeyboard.mInputLogic.isInManglishMode
            val isEnglishSelected = checkedId == R.id.keyboard_chooser_english && mSoftKeyboard.mInputLogic.isInManglishMode
            if (isManglishSelected || isEnglishSelected) {
                mSoftKeyboard.mKeyboardSwitcher.switchInputMode(InputModeSwitch.Source.KEYBOARD_CHOOSER_DIALOG)
            }
        }

        builder.setView(view)
                .setCancelable(true)
        dialog = builder.create()
        val window = dialog!!.window
        val lp = window!!.attributes
        // The window token of the main keyboard view attaches the dialog to the keyboard's window,
        // which a dialog created from a service needs before it can be added.
        lp.token = mSoftKeyboard.mKeyboardSwitcher.mainKeyboardView.windowToken
        lp.type = WindowManager.LayoutParams.TYPE_APPLICATION_ATTACHED_DIALOG
        window.attributes = lp
        window.addFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM)
        dialog!!.show()
    }
}
