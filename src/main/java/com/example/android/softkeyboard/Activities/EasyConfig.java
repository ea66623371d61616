/*
 * Reads the keyboard's setup state from system settings and sets the two step buttons to match.
 * The enable button opens the system input-method settings and starts a prompt activity on top of
 * them. The select button opens the system keyboard picker. Both onResume and a regain of focus
 * run updateSteps, which finishes the screen once this app's package owns the default input
 * method.
 */
package com.example.android.softkeyboard.Activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;

import androidx.appcompat.app.AppCompatActivity;

import com.example.android.softkeyboard.R;

/**
 * Walks the user through setting the keyboard up: enable it in the system's list (with a prompt
 * shown over that list), then pick it as the current keyboard. Closes once it is the default.
 */
public class EasyConfig extends AppCompatActivity {

    private static String defaultInputMethodPackage(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.DEFAULT_INPUT_METHOD);
        // The setting holds a component id such as "pkg/.Service", and the part before the first
        // slash is the package. This returns null when no default is set.
        return id == null ? null : id.split("/")[0];
    }

    public static boolean isDefaultInputMethod(Context context) {
        return context.getPackageName().equals(defaultInputMethodPackage(context));
    }

    public static boolean isEnabled(Context context) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(INPUT_METHOD_SERVICE);
        for (InputMethodInfo info : imm.getEnabledInputMethodList()) {
            if (info.getPackageName().equals(context.getPackageName())) return true;
        }
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_easy_config);
        findViewById(R.id.btn_enable_keyboard).setOnClickListener(v -> {
            startActivity(new Intent(Settings.ACTION_INPUT_METHOD_SETTINGS));
            // It is started second, so the prompt lands above the settings screen.
            startActivity(new Intent(this, EnableToastActivity.class));
        });
        findViewById(R.id.btn_select_keyboard).setOnClickListener(v ->
                ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).showInputMethodPicker());
    }

    /**
     * Closing the picker dialog returns focus without a new onResume, so the check must run here
     * as well.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) updateSteps();
    }

    @Override
    protected void onResume() {
        super.onResume();
        updateSteps();
    }

    private void updateSteps() {
        if (isDefaultInputMethod(this)) {
            finish();
            return;
        }
        boolean enabled = isEnabled(this);
        // Only one step button is active at a time: enable until the system lists the keyboard,
        // then select.
        findViewById(R.id.btn_enable_keyboard).setEnabled(!enabled);
        findViewById(R.id.btn_select_keyboard).setEnabled(enabled);
        findViewById(R.id.step_enable_done).setVisibility(enabled ? View.VISIBLE : View.INVISIBLE);
    }
}
