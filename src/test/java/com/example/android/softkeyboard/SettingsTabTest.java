/*
 * Exercises the home app's Settings tab. settingsTab builds HomeActivity, moves its pager to page
 * 1 and returns the preference fragment. openSlider clicks a level preference and fetches the
 * AlertDialog that the fragment shows under the androidx preference dialog tag. press and
 * releaseAtEnd act on that dialog, idling the main looper. Settings.getInstance is shared state:
 * tests set values before building the tab and read them after clicks, and keyboards built later
 * follow them. The SoundEffects shadow records the last effect played so sound checks can read it.
 */
package com.example.android.softkeyboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.media.AudioManager;
import android.os.Looper;
import android.os.SystemClock;
import android.os.Vibrator;
import android.view.MotionEvent;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.SeekBar;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.preference.CheckBoxPreference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.viewpager.widget.ViewPager;

import com.android.inputmethod.latin.settings.Settings;
import com.example.android.softkeyboard.Activities.HomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAudioManager;
import org.robolectric.shadows.ShadowDialog;

/** The Settings tab of the home app: its switches, its slider dialogs and the smart-prediction dialog. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = SettingsTabTest.SoundEffects.class)
public class SettingsTabTest {

    /** Robolectric's audio manager, which also records the last key click played. */
    @Implements(AudioManager.class)
    public static class SoundEffects extends ShadowAudioManager {
        /**
         * -1 means no effect has played. A test resets effect to -1 before checking that a
         * keypress played nothing.
         */
        int effect = -1;
        float volume = -1;

        @Implementation
        protected void playSoundEffect(int effect, float volume) {
            this.effect = effect;
            this.volume = volume;
        }
    }

    private final Context app = RuntimeEnvironment.getApplication();
    private final Settings settings = Settings.getInstance();

    private static void idle() {
        // Runs queued main-thread work so that fragments, dialogs and clicks take effect before
        // the next assertion.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static PreferenceFragmentCompat settingsTab() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, new Intent()).setup().get();
        ((ViewPager) home.findViewById(R.id.home_pager)).setCurrentItem(1);
        // Idling lets the pager attach the fragment for page 1 before the search.
        idle();
        for (Fragment fragment : home.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof PreferenceFragmentCompat) return (PreferenceFragmentCompat) fragment;
        }
        // Fails at once if the pager created no preference fragment.
        throw new AssertionError("no settings tab");
    }

    /** Clicks the preference and returns the slider dialog it opens. */
    private static AlertDialog openSlider(PreferenceFragmentCompat tab, String key) {
        tab.findPreference(key).performClick();
        idle();
        // The androidx preference library adds its dialog fragment under this tag, so the lookup
        // finds the dialog just opened.
        DialogFragment fragment = (DialogFragment) tab.getParentFragmentManager()
                .findFragmentByTag("androidx.preference.PreferenceFragment.DIALOG");
        return (AlertDialog) fragment.getDialog();
    }

    private static void press(Dialog dialog, int button) {
        ((AlertDialog) dialog).getButton(button).performClick();
        idle();
    }

    /** Touches the bar at its right end and lets go, as a finger does. */
    private static SeekBar releaseAtEnd(AlertDialog dialog) {
        SeekBar bar = dialog.findViewById(R.id.edit);
        long now = SystemClock.uptimeMillis();
        // A point past the bar's width clamps the progress to its maximum, which is 100 for the
        // level bars.
        float x = bar.getWidth() + 100;
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, 1, 0));
        // The UP event at the same point ends the touch, and the feedback plays on that release.
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, 1, 0));
        return bar;
    }

    @Test
    public void switchesShowAndStoreTheirSettings() {
        // Set before the tab is built, so the checkbox starts unchecked.
        settings.setAutoReplace(false);
        PreferenceFragmentCompat tab = settingsTab();
        CheckBoxPreference autoReplace = tab.findPreference("auto_replace");
        assertFalse(autoReplace.isChecked());
        autoReplace.performClick();
        assertTrue(settings.isAutoReplace());
        // Single-tap full stop, which the poorna viram tip names, shows among the typing switches.
        assertTrue(tab.findPreference("single_tap_poornaviram").isShown());

        // Vibration is on by default and sound off; each switch enables its level slider.
        assertTrue(tab.findPreference("vibrate_level").isEnabled());
        assertFalse(tab.findPreference("sound_level").isEnabled());
        // Each click flips its switch, turning vibration off and sound on, so the enabled states
        // of the two sliders swap.
        tab.findPreference("vibrate").performClick();
        tab.findPreference("sound").performClick();
        assertFalse(settings.isVibrate());
        assertTrue(settings.isSound());
        assertFalse(tab.findPreference("vibrate_level").isEnabled());
        assertTrue(tab.findPreference("sound_level").isEnabled());
    }

    @Test
    public void sliderDialogShowsTheLevelStoresItAndRestoresTheRemoteDefault() {
        settings.setVibrateLevel(35);
        PreferenceFragmentCompat tab = settingsTab();
        AlertDialog dialog = openSlider(tab, "vibrate_level");
        SeekBar bar = dialog.findViewById(R.id.edit);
        // The dialog opens at the stored level.
        assertEquals(35, bar.getProgress());
        bar.setProgress(60);
        // The positive button stores the bar's progress.
        press(dialog, DialogInterface.BUTTON_POSITIVE);
        assertEquals(60, settings.getVibrateLevel());

        // vibrate_level_default is 20 in the Remote Config defaults.
        press(openSlider(tab, "vibrate_level"), DialogInterface.BUTTON_NEUTRAL);
        // Neutral drops the stored 60 and restores the remote default.
        assertEquals(20, settings.getVibrateLevel());
    }

    @Test
    public void releasingALevelBarPlaysItsFeedback() {
        // Sound is turned on first, so the sound slider is enabled when it is opened later.
        settings.setSound(true);
        PreferenceFragmentCompat tab = settingsTab();
        Vibrator vibrator = (Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE);
        assertEquals(100, releaseAtEnd(openSlider(tab, "vibrate_level")).getProgress());
        // Trace: the release sets progress 100, and the vibrator runs for 100 ms, so the level is
        // used as milliseconds.
        assertEquals(100, shadowOf(vibrator).getMilliseconds());

        SoundEffects sound = Shadow.extract(app.getSystemService(Context.AUDIO_SERVICE));
        releaseAtEnd(openSlider(tab, "sound_level"));
        assertEquals(AudioManager.FX_KEYPRESS_STANDARD, sound.effect);
        // Level 100 plays the click at volume 1.0.
        assertEquals(1f, sound.volume, 0.001f);
    }

    /** Turning smart prediction on asks nothing; turning it off asks: No turns it off, OK keeps it on. */
    @Test
    public void smartPredictionDialogButtonsSetTheSwitch() {
        PreferenceFragmentCompat tab = settingsTab();
        CheckBoxPreference smartPrediction = tab.findPreference("smart_prediction");
        // If the latest dialog is unchanged after the click, turning the switch on showed no
        // dialog.
        Dialog before = ShadowDialog.getLatestDialog();
        smartPrediction.performClick();
        assertEquals(before, ShadowDialog.getLatestDialog());
        assertTrue(settings.isSmartPrediction());

        smartPrediction.performClick();
        // The box stays checked while the dialog is open.
        assertTrue(smartPrediction.isChecked());
        press(ShadowDialog.getLatestDialog(), DialogInterface.BUTTON_NEGATIVE);
        assertFalse(smartPrediction.isChecked());
        assertFalse(settings.isSmartPrediction());

        // The first click turns it back on without asking, and the second asks again. OK then
        // keeps it checked.
        smartPrediction.performClick();
        smartPrediction.performClick();
        press(ShadowDialog.getLatestDialog(), DialogInterface.BUTTON_POSITIVE);
        assertTrue(smartPrediction.isChecked());
        assertTrue(settings.isSmartPrediction());
    }

    /** keyboard_size has four levels (0 to 3); vibration and sound levels keep the layout's 0 to 100. */
    @Test
    public void sliderBounds() {
        PreferenceFragmentCompat tab = settingsTab();
        AlertDialog size = openSlider(tab, "keyboard_size");
        // The size slider's maximum is 3.
        assertEquals(3, ((SeekBar) size.findViewById(R.id.edit)).getMax());
        press(size, DialogInterface.BUTTON_NEGATIVE);
        AlertDialog vibrate = openSlider(tab, "vibrate_level");
        assertEquals(100, ((SeekBar) vibrate.findViewById(R.id.edit)).getMax());
        press(vibrate, DialogInterface.BUTTON_NEGATIVE);
        // sound_level is disabled while sound is off, so both the setting and the preference are
        // enabled before the click opens it.
        settings.setSound(true);
        tab.findPreference("sound_level").setEnabled(true);
        assertEquals(100, ((SeekBar) openSlider(tab, "sound_level").findViewById(R.id.edit)).getMax());
    }

    /** The key border switch: each key of the next keyboard shows its face and border, or only its label. */
    @Test
    public void keyBordersShowOnTheNextKeyboard() throws Exception {
        PreferenceFragmentCompat tab = settingsTab();
        tab.findPreference("key_border").performClick();
        assertTrue(settings.isKeyBordersEnabled());
        Button key = new KeyboardOnEditor().key("q");
        // getCurrent returns the background's current drawable. With borders on it is a
        // GradientDrawable, and with them off it is null.
        assertTrue(key.getBackground().getCurrent() instanceof GradientDrawable);

        tab.findPreference("key_border").performClick();
        assertEquals(null, new KeyboardOnEditor().key("q").getBackground().getCurrent());
    }

    @Test
    public void numberRowShowsOnTheNextKeyboard() throws Exception {
        PreferenceFragmentCompat tab = settingsTab();
        // key returns null for a label the keyboard lacks, so there is no number row by default.
        assertEquals(null, new KeyboardOnEditor().key("1"));
        tab.findPreference("number_row").performClick();
        KeyboardOnEditor keyboard = new KeyboardOnEditor();
        keyboard.press("1");
        keyboard.press("0");
        assertEquals("10", keyboard.text());
    }

    /** With the popup on, a pressed key shows its label above it until it is let go. */
    @Test
    public void keyPopupShowsWhilePressedWhenOn() throws Exception {
        PreferenceFragmentCompat tab = settingsTab();
        Button key = new KeyboardOnEditor().key("q");
        long now = SystemClock.uptimeMillis();
        key.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        // Robolectric keeps the latest popup window the app showed.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        assertEquals("q", ((TextView) popup.getContentView()).getText().toString());
        key.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 1, 1, 0));
        assertFalse(popup.isShowing());

        // Flipping popup_on turns the popup off for the next keyboard.
        tab.findPreference("popup_on").performClick();
        key = new KeyboardOnEditor().key("w");
        key.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        assertFalse(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
    }

    /** Each key press plays the sound of its code and vibrates, as the switches and levels set. */
    @Test
    public void keyPressesSoundAndVibrateAsSet() throws Exception {
        settings.setVibrateLevel(35);
        PreferenceFragmentCompat tab = settingsTab();
        tab.findPreference("sound").performClick();
        KeyboardOnEditor keyboard = new KeyboardOnEditor();
        keyboard.press("q");
        Vibrator vibrator = (Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE);
        // The vibration lasts for the level's 35 ms.
        assertEquals(35, shadowOf(vibrator).getMilliseconds());
        SoundEffects sound = Shadow.extract(app.getSystemService(Context.AUDIO_SERVICE));
        assertEquals(AudioManager.FX_KEYPRESS_STANDARD, sound.effect);
        keyboard.press("⌫");
        // Backspace plays the delete effect, not the standard one.
        assertEquals(AudioManager.FX_KEYPRESS_DELETE, sound.effect);

        tab.findPreference("sound").performClick();
        // Resetting to -1 means a keypress that plays nothing leaves -1.
        sound.effect = -1;
        new KeyboardOnEditor().press("q");
        assertEquals(-1, sound.effect);
    }
}
