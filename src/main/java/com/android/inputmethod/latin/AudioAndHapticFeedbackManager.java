package com.android.inputmethod.latin;

import android.content.Context;
import android.media.AudioManager;
import android.os.Vibrator;

import com.android.inputmethod.keyboard.MainKeyboardView;

/**
 * Plays the key click and the key vibration at the levels the user chose (0 to 100).
 */
public final class AudioAndHapticFeedbackManager {
    /**
     * One instance for the app; init must run before performAudioFeedback, which calls the audio
     * manager without a check.
     */
    private static final AudioAndHapticFeedbackManager sInstance = new AudioAndHapticFeedbackManager();

    private AudioManager mAudioManager;
    private Vibrator mVibrator;

    public static AudioAndHapticFeedbackManager getInstance() {
        return sInstance;
    }

    /**
     * Fills in the system services; a later call replaces them.
     */
    public static void init(Context context) {
        sInstance.mAudioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        sInstance.mVibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
    }

    /** The click of the key with this code: delete, enter and space have their own sounds. */
    public void performAudioFeedback(int code, int level) {
        int effect;
        switch (code) {
            case MainKeyboardView.CODE_DELETE:
                effect = AudioManager.FX_KEYPRESS_DELETE;
                break;
            case MainKeyboardView.CODE_ENTER:
                effect = AudioManager.FX_KEYPRESS_RETURN;
                break;
            case MainKeyboardView.CODE_SPACE:
                effect = AudioManager.FX_KEYPRESS_SPACEBAR;
                break;
            default:
                effect = AudioManager.FX_KEYPRESS_STANDARD;
        }
        // The level of 0 to 100 becomes a volume of 0 to 1: 40 plays at 0.4.
        mAudioManager.playSoundEffect(effect, level / 100f);
    }

    /** A vibration of level milliseconds; none at 0. */
    public void vibrate(int level) {
        // A no-op before init, on devices without a vibrator, and at level 0.
        if (level > 0 && mVibrator != null && mVibrator.hasVibrator()) mVibrator.vibrate(level);
    }
}
