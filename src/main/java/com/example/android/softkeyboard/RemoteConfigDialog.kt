/*
 * Shows a blocking progress dialog and a loading overlay while Firebase Remote Config values are
 * fetched and activated. show takes one of three paths: a background fetch with no UI when
 * VersionGate.isInVersionList is false, an immediate callback when a fetch was already attempted,
 * or the visible fetch. The visible path ends in dismiss when the fetch completes or after an 8
 * second timeout, whichever comes first. dismiss always notifies the listener, hides the overlay
 * and cancels the pending timeout.
 */
package com.example.android.softkeyboard

import android.app.ProgressDialog
import android.content.Context
import android.os.Handler
import android.view.View

import androidx.preference.PreferenceManager

import com.android.inputmethod.latin.settings.Settings
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import com.google.firebase.remoteconfig.FirebaseRemoteConfig

class RemoteConfigDialog(cxt: Context, private val loadingOverlay: View, private val remoteConfigListener: DismissListener)
    : ProgressDialog(cxt)
{
    interface DismissListener
    {
        fun onDismissed()
    }

    private val context = cxt
    /**
     * Handler() binds to the Looper of the thread that builds the dialog. It only carries the
     * timeout posted in show.
     */
    private val handler = Handler()

    init
    {
        setCancelable(false)
        setMessage(context.getString(R.string.loading_remote_config_overlay_message))
    }

    override fun dismiss()
    {
        remoteConfigListener.onDismissed()
        loadingOverlay.visibility = View.GONE
        // Drops the pending timeout. The isShowing check below lets dismiss run when the dialog is
        // not on screen.
        handler.removeCallbacksAndMessages(null)
        if (isShowing)
        {
            super.dismiss()
        }
    }

    override fun show()
    {
        if (!VersionGate.isInVersionList(context))
        {
            // Cached values younger than 3600 seconds are reused. ActivateConfigListener activates
            // a successful fetch later, while the caller is told to go on at once.
            FirebaseRemoteConfig.getInstance().fetch(3600).addOnCompleteListener(ActivateConfigListener)
            remoteConfigListener.onDismissed()
            return
        }

        val settings = Settings.getInstance()
        if (settings.remoteConfigFetchedAttempted)
        {
            remoteConfigListener.onDismissed()
            return
        }

        loadingOverlay.visibility = View.VISIBLE
        super.show()

        // Set before the fetch, so a failed or timed-out attempt is not retried by a later show.
        settings.remoteConfigFetchedAttempted = true

        // fetch with a cache expiration of 3600 seconds (1 hour)
        FirebaseRemoteConfig.getInstance().apply {
            fetch(3600).addOnCompleteListener(object : OnCompleteListener<Void>{
                override fun onComplete(task: Task<Void>)
                {
                    // Once the timeout has dismissed the dialog, a late completion does nothing.
                    if (isShowing)
                    {
                        if (task.isSuccessful)
                        {
                            // dismiss once the fetched config has been handled
                            FirebaseRemoteConfig.getInstance().activate().addOnCompleteListener(object : OnCompleteListener<Boolean>
                            {
                                override fun onComplete(it: Task<Boolean>)
                                {
                                    dismiss()
                                }
                            })
                        }
                        else
                        {
                            dismiss()
                        }
                    }
                }
            })
        }

        // hide the overlay after 8 seconds even if the service calls have not returned yet
        handler.postDelayed(object : Runnable
        {
            override fun run()
            {
                dismiss()
            }
        }, 8000)
    }

    private object ActivateConfigListener : OnCompleteListener<Void>
    {
        override fun onComplete(task: Task<Void>)
        {
            if (task.isSuccessful)
            {
                FirebaseRemoteConfig.getInstance().activate()
            }
        }
    }

    companion object VersionGate
    {
        fun isInVersionList(context: Context) : Boolean
        {
            val prefs = PreferenceManager.getDefaultSharedPreferences(context)
            // A missing key reads as -1.
            val version = prefs.getInt("first_app_version_code", -1)
            return VersionCodes.getAllowedVersions().contains(version)
        }

        fun isNotInVersionList(context: Context) : Boolean
        {
            val prefs = PreferenceManager.getDefaultSharedPreferences(context)
            val version = prefs.getInt("first_app_version_code", -1)
            // True for any stored code outside getExcludedVersions, including the -1 default.
            return !VersionCodes.getExcludedVersions().contains(version)
        }
    }
}
