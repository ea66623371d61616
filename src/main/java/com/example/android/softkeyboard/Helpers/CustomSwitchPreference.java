/*
 * Checkbox preference drawn with the preference_custom_switch layout. Each of the four
 * constructors calls the matching superclass constructor and then initLayout, so the layout
 * applies whichever constructor the preference framework or code uses.
 */
package com.example.android.softkeyboard.Helpers;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build.VERSION_CODES;
import android.util.AttributeSet;

import androidx.preference.CheckBoxPreference;

import com.example.android.softkeyboard.R;

public class CustomSwitchPreference extends CheckBoxPreference {
    public CustomSwitchPreference(Context context, AttributeSet attrs, int defStyle) {
	    super(context, attrs, defStyle);
	    initLayout();
    }

    private void initLayout() {
	    setLayoutResource(R.layout.preference_custom_switch);
    }

    /**
     * The four-argument superclass constructor exists only from API 21, hence the target-API
     * annotation.
     */
    @TargetApi(VERSION_CODES.LOLLIPOP)
    public CustomSwitchPreference(
                   Context context, AttributeSet attrs,
                   int defStyleAttr, int defStyleRes) {
	    super(context, attrs, defStyleAttr, defStyleRes);
	    initLayout();
    }

    public CustomSwitchPreference(Context context,
                   AttributeSet attrs)
    {
	    super(context, attrs);
	    initLayout();
    }

    public CustomSwitchPreference(Context context) {
	    super(context);
	    initLayout();
    }
}
