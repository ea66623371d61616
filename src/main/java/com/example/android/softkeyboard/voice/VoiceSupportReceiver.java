/*
 * Decides whether the speech recognizer supports one language by reading the supported-language
 * list from the result extras of the broadcast it receives. It reports true or false to a listener
 * and logs an event either way, and a missing list counts as unsupported. On an unsupported result
 * while the Settings flag is unset, it also records a non-fatal error in Crashlytics and sets that
 * flag.
 */
package com.example.android.softkeyboard.voice;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.speech.RecognizerIntent;

import com.android.inputmethod.latin.settings.Settings;
import com.example.android.softkeyboard.Helpers.FirebaseEventLogger;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

public class VoiceSupportReceiver extends BroadcastReceiver {
    private String voiceLanguage;
    private VoiceSupportListener listener;

    public VoiceSupportReceiver(VoiceSupportListener listener, String language) {
        super();
        this.listener = listener;
        this.voiceLanguage = language;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // getResultExtras(true) creates an empty Bundle when none was set, so results is never
        // null.
        Bundle results = getResultExtras(true);
        // The language must equal one entry of the list exactly, since contains compares with
        // String equals.
        if (results.containsKey(RecognizerIntent.EXTRA_SUPPORTED_LANGUAGES) &&
                results.getStringArrayList(RecognizerIntent.EXTRA_SUPPORTED_LANGUAGES) != null &&
                results.getStringArrayList(RecognizerIntent.EXTRA_SUPPORTED_LANGUAGES).contains(voiceLanguage)) {
            FirebaseEventLogger.logEvent(context.getApplicationContext(), "voice_supported");
            listener.onVoiceSupportResult(true);
        }
        else {
            listener.onVoiceSupportResult(false);
            FirebaseEventLogger.logEvent(context.getApplicationContext(), "voice_not_supported");
            // Report the missing voice support only once
            if (!Settings.getInstance().isVoiceSupportNotAvailable()) {
                FirebaseCrashlytics.getInstance().recordException(
                        new Throwable("VoiceNotSupported"));
                // Once set, later unsupported results skip the Crashlytics report while the flag
                // stays true.
                Settings.getInstance().setVoiceSupportNotAvailable(true);
            }
        }
    }

    public interface VoiceSupportListener {
        void onVoiceSupportResult(boolean supported);
    }
}
