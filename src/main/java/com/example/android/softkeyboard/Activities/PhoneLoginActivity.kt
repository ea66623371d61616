/*
 * Asks the user for a phone number, and its companion decides whether that prompt should appear at
 * all. Eligibility needs both a remote config flag and a first-installed version code found in
 * versionCodes. Skipping and submitting both set skipPhoneLogin before finishing, so after either
 * one the prompt stops appearing. A submitted number is logged, sent as a custom event and stored
 * in Settings.
 */
package com.example.android.softkeyboard.Activities

import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.preference.PreferenceManager
import com.android.inputmethod.latin.settings.Settings
import com.example.android.softkeyboard.Helpers.FirebaseEventLogger
import com.example.android.softkeyboard.R
import com.example.android.softkeyboard.ViewIds
import com.google.firebase.remoteconfig.FirebaseRemoteConfig

class PhoneLoginActivity: AppCompatActivity() {

    companion object {
        fun isEligibleForPhoneLogin(context: Context): Boolean {
            // Defaults to -1 when the preference was never written; -1 is not in versionCodes, so
            // such users are never eligible.
            val firstAppVersionCode = PreferenceManager.getDefaultSharedPreferences(context).getInt("first_app_version_code", -1)

            return FirebaseRemoteConfig.getInstance().getBoolean("enable_custom_log") && versionCodes.contains(firstAppVersionCode)
        }

        fun shouldPromptPhoneLogin(context: Context): Boolean {
            val settings = Settings.getInstance()

            // Checks the stored skip flag first, so users who already answered never reach the
            // remote config lookup.
            return !settings.skipPhoneLogin && isEligibleForPhoneLogin(context)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.phone_login_layout)

        (findViewById<LinearLayout>(ViewIds.llContinue)).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                submitPhoneNumber()
            }
        })

        findViewById<LinearLayout>(ViewIds.llSkip).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                val settings = Settings.getInstance()

                settings.skipPhoneLogin = true

                FirebaseEventLogger.logEvent(this@PhoneLoginActivity, "skipped_phone_login")

                finish()
            }
        })

        (findViewById<EditText>(ViewIds.etPhoneNumber)).requestFocus()
    }

    private fun submitPhoneNumber() {
        findViewById<EditText>(ViewIds.etPhoneNumber).error = null

        val phoneNumber = findViewById<EditText>(ViewIds.etPhoneNumber).text.toString()

        // Any input under five characters is rejected, for example "1234", while "12345" passes.
        // The error is cleared at the start of each attempt so a stale message never survives a
        // valid submission.
        if (phoneNumber.isNullOrEmpty() || phoneNumber.length < 5) {
            findViewById<EditText>(ViewIds.etPhoneNumber).error = "Enter a valid phone number"
            findViewById<EditText>(ViewIds.etPhoneNumber).requestFocus()
        } else {
            //Send phone number info
            FirebaseEventLogger.logEvent(this@PhoneLoginActivity, "used_phone_login")

            val paramsBundle = Bundle()

            paramsBundle.putString("phone_number", phoneNumber)

            FirebaseEventLogger.sendCustomEventToServer(this@PhoneLoginActivity, "phone_login", paramsBundle)

            val settings = Settings.getInstance()

            settings.skipPhoneLogin = true

            settings.setUserPhoneNumber(phoneNumber)

            finish()
        }
    }
}
