/*
 * Lets the user adjust the keyboard's size and bottom padding with two seek bars and see the
 * result at once in a focused text field. Each user drag writes the value into the shared Settings
 * singleton, updates the matching reset button and re-shows the soft keyboard through
 * showKeyboard. A global layout listener keeps keyboardVisible current by comparing the window's
 * visible frame with the root view height. showKeyboard reads that flag to hide the keyboard
 * before forcing it open again. A reset button is visible only while its value differs from the
 * default, which is 0 for padding and a remote config value for size.
 */
package com.example.android.softkeyboard.Activities;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.android.inputmethod.latin.settings.Settings;
import com.example.android.softkeyboard.R;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

public class KeyboardHeightActivity extends AppCompatActivity {

    private EditText editText;
    private InputMethodManager inputMethodManager;
    private View rootView;
    /**
     * Written only by the global layout listener set up in onCreate, so it stays false until the
     * first layout pass.
     */
    private boolean keyboardVisible = false;
    private TextView resetBottomPaddingView;
    private TextView resetKeyboardSizeView;

    private int getDefaultKeyboardSize() {
        // The default is read from remote config on every call and narrowed from long to int, so a
        // refreshed remote value is used by the next reset or visibility check.
        return (int) FirebaseRemoteConfig.getInstance().getLong("keyboard_size_default");
    }

    private void hideKeyboard() {
        inputMethodManager.hideSoftInputFromWindow(rootView.getApplicationWindowToken(), 0);
    }

    private void openEasyConfig() {
        Intent intent = new Intent(this, EasyConfig.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("referring_screen", 2);
        startActivity(intent);
    }

    /**
     * Both apply methods follow the same order: store the value, sync the reset button, then
     * re-show the keyboard so it reflects the new setting.
     */
    private void applyBottomPadding(int value) {
        Settings.getInstance().setBottomPadding(value);
        updateBottomPaddingReset(value);
        showKeyboard();
    }

    private void applyKeyboardSize(int value) {
        Settings.getInstance().setKeyboardSize(value);
        updateKeyboardSizeReset(value);
        showKeyboard();
    }

    private void updateKeyboardSizeReset(int size) {
        resetKeyboardSizeView.setVisibility(
                getDefaultKeyboardSize() == size ? View.GONE : View.VISIBLE);
    }

    private void updateBottomPaddingReset(int padding) {
        resetBottomPaddingView.setVisibility(padding == 0 ? View.GONE : View.VISIBLE);
    }

    public void showKeyboard() {
        // Opening the setup screen does not end the method; the focus and show request below still
        // run.
        if (!EasyConfig.isDefaultInputMethod(getApplicationContext())) {
            openEasyConfig();
        }

        // When the keyboard is already up it is hidden first, so the forced show that follows
        // opens it again instead of leaving it as it was.
        if (keyboardVisible) {
            hideKeyboard();
        }
        editText.requestFocus();
        inputMethodManager.showSoftInput(editText, InputMethodManager.SHOW_FORCED);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_keyboard_height);

        SeekBar keyboardSizeBar = findViewById(R.id.keyboard_size_bar);
        SeekBar bottomPaddingBar = findViewById(R.id.bottom_padding_bar);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        editText = findViewById(R.id.editText);
        resetBottomPaddingView = findViewById(R.id.reset_bottom_padding_button);
        resetKeyboardSizeView = findViewById(R.id.reset_keyboard_size_button);


        inputMethodManager = (InputMethodManager) getSystemService(
                Context.INPUT_METHOD_SERVICE);

        rootView = this.findViewById(R.id.activity);
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(() -> {
            Rect r = new Rect();
            rootView.getWindowVisibleDisplayFrame(r);
            // The visible frame's bottom edge moves up when the keyboard covers the window; for a
            // 2000 px root and a visible bottom of 1400 the difference is 600, above the 300 px
            // threshold, so the flag becomes true.
            int heightDiff = rootView.getRootView().getHeight() - r.bottom;

            // If the keyboard is visible, the height difference exceeds 15% of the screen
            keyboardVisible = heightDiff > (rootView.getRootView().getHeight() * 0.15);
        });

        int currentSize = Settings.getInstance().getKeyboardSize();
        updateKeyboardSizeReset(currentSize);
        // The bar is positioned before its listener is attached, so loading the stored value does
        // not write it back or open the keyboard.
        keyboardSizeBar.setProgress(currentSize);
        keyboardSizeBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    applyKeyboardSize(progress);
                }
            }
        });

        int currentPadding = Settings.getInstance().getBottomPadding();
        updateBottomPaddingReset(currentPadding);
        bottomPaddingBar.setProgress(currentPadding);
        bottomPaddingBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    applyBottomPadding(progress);
                }
            }
        });

        resetBottomPaddingView.setOnClickListener(v -> {
            // onProgressChanged ignores changes with fromUser false, which is what setProgress
            // produces, so the reset handler moves the bar and then applies the value itself.
            bottomPaddingBar.setProgress(0);
            applyBottomPadding(0);
        });

        resetKeyboardSizeView.setOnClickListener(v -> {
            keyboardSizeBar.setProgress(getDefaultKeyboardSize());
            applyKeyboardSize(getDefaultKeyboardSize());
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();
        hideKeyboard();
    }
}
