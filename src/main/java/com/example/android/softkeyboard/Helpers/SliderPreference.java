/*
 * Dialog preference storing one int, shown with the preference_slider_dialog layout. Its
 * constructors chain down to the four-argument one, and the three-argument one passes defStyle as
 * both the style attribute and the style resource. getRemoteDefault supplies per-key defaults from
 * Remote Config, and every setValue writes through persistInt.
 */
package com.example.android.softkeyboard.Helpers;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.preference.DialogPreference;

import com.example.android.softkeyboard.R;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

/**
 * Dialog preference holding an int value, persisted through persistInt and restored through getPersistedInt.
 */
public class SliderPreference extends DialogPreference {
    private int value;
    private int dialogLayoutResId = R.layout.preference_slider_dialog;

    public SliderPreference(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * Maps the three known keys to their "<key>_default" Remote Config numbers, narrowed from long
     * to int, so "sound_level" reads "sound_level_default". Any other key gives 0.
     */
    public int getRemoteDefault(String key) {
        switch (key) {
            case "vibrate_level":
                return (int) FirebaseRemoteConfig.getInstance().getLong("vibrate_level_default");
            case "sound_level":
                return (int) FirebaseRemoteConfig.getInstance().getLong("sound_level_default");
            case "keyboard_size":
                return (int) FirebaseRemoteConfig.getInstance().getLong("keyboard_size_default");
            default:
                return 0;
        }
    }

    @Override
    public int getDialogLayoutResource() {
        return dialogLayoutResId;
    }

    public int getValue() {
        return value;
    }
    /**
     * Persisting on each set keeps the stored value and the field in step; onSetInitialValue also
     * goes through here.
     */
    public void setValue(int value) {
        this.value = value;
        persistInt(value);
    }

    @Override
    protected void onClick() {
        super.onClick();
    }
    @Override
    protected Object onGetDefaultValue(TypedArray a, int index) {
        // Default value from attribute. Fallback value is set to 0.
        return a.getInt(index, 0);
    }

    /**
     * When restoring, the current field (0 until set) is the fallback passed to getPersistedInt; otherwise the
     * XML default from onGetDefaultValue is used.
     */
    @Override
    protected void onSetInitialValue(boolean restoreValue, Object defaultValue) {
        // Restore existing state
        int value;
        if (restoreValue) {
            value = this.getPersistedInt(this.value);
        } else {
            value = (int) defaultValue;
        }
        this.setValue(value);
    }
    public SliderPreference(Context context, AttributeSet attrs, int defStyle) {
        this(context, attrs, defStyle, defStyle);
    }
    public SliderPreference(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }
    /**
     * An instance created in code ends up with no attributes and style 0.
     */
    public SliderPreference(Context context) {
        this(context, null);
    }

}
