/*
 * Preference dialog that edits a SliderPreference with a seekbar. On OK, the seekbar position goes
 * through the preference's change listener and is then stored. A neutral "Default" button restores
 * the preference's remote default instead. For the vibration and sound level keys, releasing the
 * thumb plays sample feedback at the chosen level, and the keyboard size key gets a range of 0 to
 * 3 and a visible slider box.
 */
package com.example.android.softkeyboard.Helpers;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.SeekBar;

import androidx.appcompat.app.AlertDialog;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.preference.Preference;
import androidx.preference.PreferenceDialogFragmentCompat;

import com.android.inputmethod.latin.AudioAndHapticFeedbackManager;
import com.example.android.softkeyboard.R;

public class SliderDialogFragment extends PreferenceDialogFragmentCompat {
    private ConstraintLayout sliderContainer;
    private SeekBar seekBar;

    public static SliderDialogFragment newInstance(String key) {
        SliderDialogFragment fragment = new SliderDialogFragment();
        Bundle args = new Bundle(1);
        // getPreference() resolves the preference from this "key" argument, so a fragment built
        // without it cannot find its preference.
        args.putString("key", key);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Only the neutral "Default" button reaches this branch. Skipping super leaves no positive
        // click recorded, so onDialogClosed gets false and does not overwrite the default with the
        // seekbar position.
        if (which != DialogInterface.BUTTON_NEGATIVE && which != DialogInterface.BUTTON_POSITIVE) {
            Preference pref = getPreference();
            if (pref instanceof SliderPreference) {
                SliderPreference sliderPref = (SliderPreference) pref;
                int defaultValue = sliderPref.getRemoteDefault(pref.getKey());
                // The change listener can veto the default, in which case the stored value stays
                // as it was.
                if (sliderPref.callChangeListener(defaultValue))
                    sliderPref.setValue(defaultValue);
            }
        } else
            super.onClick(dialog, which);
    }

    @Override
    protected void onBindDialogView(View view) {
        super.onBindDialogView(view);
        seekBar = view.findViewById(R.id.edit);
        sliderContainer = view.findViewById(R.id.slider_box);

        // Only the seekbar is required; the slider box is used only for the keyboard_size key
        // below.
        if (seekBar == null) {
            throw new IllegalStateException("Dialog view must contain a Seekbar with id 'edit'");
        }
        Integer previousValue = null;

        // Read the current value from the preference
        Preference pref = getPreference();
        if (pref instanceof SliderPreference) {
            SliderPreference slider = (SliderPreference) pref;
            previousValue = slider.getValue();
        }


        // Other keys keep the range and visibility set in the layout.
        if (pref.getKey().equals("keyboard_size")) {
            seekBar.setMax(3);
            sliderContainer.setVisibility(View.VISIBLE);
        }

        // Set current value
        if (previousValue != null) {
            // previousValue stays null when the preference is not a SliderPreference, and then
            // neither the starting position nor the feedback listener is set.
            seekBar.setProgress(previousValue);

            seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {

                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                    // Feedback runs once on release rather than on every step of the drag, using
                    // the final progress as the level.
                    switch (getPreference().getKey()) {
                        case "vibrate_level":
                            AudioAndHapticFeedbackManager.getInstance().vibrate(seekBar.getProgress());
                            break;
                        case "sound_level":
                            AudioAndHapticFeedbackManager.getInstance().performAudioFeedback(97, seekBar.getProgress());
                            break;
                    }
                }
            });
        }
    }

    @Override
    public void onDialogClosed(boolean positiveResult) {
        if (positiveResult) {
            Preference pref = getPreference();
            if (pref instanceof SliderPreference) {
                SliderPreference slider = (SliderPreference) pref;
                // Reads the seekbar bound in onBindDialogView, so this relies on the dialog view
                // having been bound.
                int value = seekBar.getProgress();
                if (slider.callChangeListener(value)) {
                    slider.setValue(value);
                }
            }
        }
    }

    @Override
    protected void onPrepareDialogBuilder(AlertDialog.Builder builder) {
        super.onPrepareDialogBuilder(builder);
        // Passing this as listener routes the neutral click to onClick above.
        builder.setNeutralButton("Default", this);
    }
}
