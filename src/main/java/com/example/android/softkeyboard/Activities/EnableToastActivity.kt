/*
 * Shows a temporary screen whose text puts the app name into a call-to-action string, then closes
 * itself after eight seconds or as soon as the user taps its main layout, whichever comes first.
 */
package com.example.android.softkeyboard.Activities

import android.os.Bundle
import android.os.Handler
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.example.android.softkeyboard.R
import com.example.android.softkeyboard.ViewIds

class EnableToastActivity: AppCompatActivity() {

    private val handler = Handler()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.toast_enable_layout)

        val tvAppName: TextView = findViewById(ViewIds.tvEnableAppName)

        tvAppName.text = getString(R.string.cta_enable_new_keyboard_detail, getString(R.string.app_name))

        handler.postDelayed(object : Runnable {
            override fun run() {
                finish()
            }
        }, 8000)

        findViewById<LinearLayout>(ViewIds.llEnableToast).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                // Clears every pending callback on this handler so the delayed finish posted in
                // onCreate cannot fire after the tap has already closed the screen.
                handler.removeCallbacksAndMessages(null)
                this@EnableToastActivity.finish()
            }
        })
    }
}
