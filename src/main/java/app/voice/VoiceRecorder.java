package app.voice;

import android.content.Context;
import android.content.pm.PackageManager;

import com.example.android.softkeyboard.Helpers.FirebaseEventLogger;

/**
 * The record of a voice typing session, one utterance at a time: its language, the text heard
 * (partial, then final), whether the notification sounds were muted while it was heard, and
 * whether the user took it as it was or corrected it afterwards. Each finished utterance is
 * reported (as a voice_recorded event, without its text) when the next one starts or the session
 * finishes.
 */
public class VoiceRecorder {
    private final Context context;
    /** The utterance being heard. */
    private Utterance current;
    /** The last finished utterance, not yet reported. */
    private Utterance last;

    private static class Utterance {
        /**
         * Null when text arrived before startRecording; it is reported as "unknown".
         */
        String language;
        String text = "";
        boolean muted;
        boolean completed;
        boolean corrected;
    }

    public VoiceRecorder(Context context) {
        this.context = context;
    }

    /** The device has a microphone to record from. */
    public boolean isRecordingAvailable() {
        return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_MICROPHONE);
    }

    /** The recognizer is ready: a new utterance in English or the native language begins. */
    public void startRecording(boolean english) {
        // The previous utterance is reported only now. markCompleted and markCorrected can reach
        // it after it ended, until the next one starts.
        report();
        current = new Utterance();
        current.language = english ? "english" : "native";
    }

    /** The text heard so far. */
    public void createVoiceData(String text, boolean muted) {
        // Text may come before startRecording; a fresh utterance then holds it.
        if (current == null) current = new Utterance();
        current.text = text;
        current.muted = muted;
    }

    /** The utterance ends with this text (empty when nothing was heard). */
    public void finishRecording(String text, boolean muted) {
        createVoiceData(text, muted);
        // Reports any earlier unreported utterance before this one takes its place. The new one is
        // always non-null here.
        report();
        last = current;
        current = null;
    }

    /** The recognizer's final result ended the last utterance. */
    public void markCompleted() {
        if (last != null) last.completed = true;
    }

    /** The user deleted from the last utterance's text. */
    public void markCorrected() {
        if (last != null) last.corrected = true;
    }

    /** The session ends: what is left is reported. */
    public void finish() {
        report();
        // Nothing follows to report a still-open utterance, so one with text is reported at once.
        // An empty one is dropped unreported.
        if (current != null && !current.text.isEmpty()) {
            last = current;
            report();
        }
        current = null;
    }

    private void report() {
        if (last == null) return;
        // Empty wins over corrected, and corrected over completed. Whitespace-only text gives
        // "empty"; corrected and completed gives "corrected"; muted adds a suffix, as in
        // "completed_muted".
        String outcome = last.text.trim().isEmpty() ? "empty"
                : last.corrected ? "corrected" : last.completed ? "completed" : "stopped";
        FirebaseEventLogger.logItemEvent(context, "voice_recorded", outcome + (last.muted ? "_muted" : ""),
                last.language == null ? "unknown" : last.language);
        // Cleared so each utterance is reported at most once.
        last = null;
    }
}
