/*
 * Lets the user pick a keyboard theme on a two-page pager and check it on a live keyboard opened
 * over a text field. Page 1 holds the photo themes; its crop and reset options appear only while
 * that page is current, the keyboard is open and the selected theme is not named, and a global
 * layout listener recomputes this on every layout pass. Choosing a photo starts a chain of
 * results: the system image picker under request code 1, then the crop screen under code 2, after
 * which the photo grid is rebuilt and the keyboard reopened. Theme and key border changes go to
 * the Settings singleton and are followed by showKeyboard so the keyboard shows the new look.
 */
package com.example.android.softkeyboard.Activities;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.CompoundButton;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import com.android.inputmethod.latin.settings.Settings;
import com.example.android.softkeyboard.Helpers.FirebaseEventLogger;
import com.example.android.softkeyboard.Helpers.SetupProgress;
import com.example.android.softkeyboard.Helpers.ThemeRepository;
import com.example.android.softkeyboard.R;
import com.example.android.softkeyboard.phototheme.PhotoThemeCropActivity;
import com.example.android.softkeyboard.phototheme.ThemePagerAdapter;
import com.example.android.softkeyboard.phototheme.ThemeSelectFragment;
import com.example.android.softkeyboard.theme.ThemeConfig;
import com.google.android.material.tabs.TabLayout;

public class ThemeSelect extends AppCompatActivity {

    private EditText editText;
    /**
     * Tracks whether the soft keyboard covers the screen; set by the layout listener and read by
     * showKeyboard and updateThemeControls.
     */
    private boolean keyboardOpen = false;
    private InputMethodManager inputMethodManager;
    private View rootView;
    private ViewPager themePager;
    private View photoThemeOptions;
    private SwitchCompat keyBorderSwitch;


    private void hideKeyboard() {
        inputMethodManager.hideSoftInputFromWindow(rootView.getApplicationWindowToken(), 0);
    }

    private void openEasyConfig() {
        Intent intent = new Intent(this, EasyConfig.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("referring_screen", 2);
        startActivity(intent);
    }

    private void refreshPhotoTheme() {
        // Resetting the theme preview
        ThemeSelectFragment photoThemeFragment =
                (ThemeSelectFragment) getSupportFragmentManager().findFragmentByTag(
                        "android:switcher:" + R.id.main_pager + ":1");
        photoThemeFragment.populateGrid();

        // Opening keyboard after a slight delay
        new Handler().postDelayed(
                () -> showKeyboard(),
                100);
    }

    private void updateThemeControls() {
        // All three checks must hold to show the options; on page 0, with the keyboard closed, or
        // with a named theme selected they are hidden.
        boolean showPhotoThemeOptions = themePager.getCurrentItem() == 1 && keyboardOpen
        && !Settings.getInstance().getSelectedTheme().isNamed();
        photoThemeOptions.setVisibility(showPhotoThemeOptions ? View.VISIBLE : View.GONE);

        // The photo theme title follows the options only below API 21
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            findViewById(R.id.photo_theme_title)
                    .setVisibility(showPhotoThemeOptions ? View.VISIBLE : View.GONE);
        }
    }

    public void pickImage() {
        Intent photoPickerIntent = new Intent(Intent.ACTION_PICK);
        photoPickerIntent.setType("image/*");
        // Request code 1 marks the picker result so onActivityResult can hand the chosen image on
        // to the crop screen.
        startActivityForResult(photoPickerIntent, 1);
    }

    public void showKeyboard() {
        if (!EasyConfig.isDefaultInputMethod(getApplicationContext())) {
            openEasyConfig();
        }

        if (keyboardOpen) {
            hideKeyboard();
        }
        editText.requestFocus();
        inputMethodManager.showSoftInput(editText, InputMethodManager.SHOW_FORCED);
    }


    public void applyTheme(ThemeConfig themeConfig) {
        Settings.getInstance().setTheme(themeConfig);
        showKeyboard();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent imageReturnedIntent) {
        if (requestCode == 1) {
            if (resultCode == RESULT_OK) {
                // The picked image's URI is passed on as a string extra, and the crop screen's
                // result comes back under request code 2.
                String selectedImage = imageReturnedIntent.getData().toString();
                Intent intent = new Intent(this, PhotoThemeCropActivity.class);
                intent.putExtra("extra_file_path", selectedImage);
                startActivityForResult(intent, 2);
            }
        } else if (requestCode == 2) {
            if (resultCode == RESULT_OK) {
                refreshPhotoTheme();
                // The stored border setting is re-read after cropping; if it differs from the
                // switch, setChecked fires the change listener, which writes the same value and
                // shows the keyboard again.
                keyBorderSwitch.setChecked(Settings.getInstance().isKeyBordersEnabled());
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_theme_select);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            findViewById(R.id.keyboard_preview)
                    .setVisibility(View.VISIBLE);
        }

        // Update progress status
        SetupProgress setupProgress = SetupProgress.getInstance(this);
        // Marks setup step 1 as done in the shared SetupProgress instance each time this screen is
        // created.
        setupProgress.markStepComplete(1);

        View resetButton = findViewById(R.id.reset_button);
        findViewById(R.id.btn_crop).setOnClickListener((view) -> {
            Intent intent = new Intent(this, PhotoThemeCropActivity.class);
            // The crop button reopens the crop screen for the currently selected theme rather than
            // a new image, and shares request code 2 with the picker chain.
            intent.putExtra("extra_theme_id", Settings.getInstance().getSelectedTheme().themeId);
            startActivityForResult(intent, 2);
        });
        resetButton.setOnClickListener((view) -> {
            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(ThemeSelect.this);
            dialogBuilder.setMessage(R.string.kb_reset_message);
            dialogBuilder.setPositiveButton(
                    getString(android.R.string.ok), (dialog, which) -> {
                        // Only after the user confirms is the selected theme deleted and the photo
                        // grid and keyboard refreshed; cancel just closes the dialog.
                        ThemeRepository.deleteSelectedTheme(ThemeSelect.this);
                        refreshPhotoTheme();
                    });
            dialogBuilder.setNegativeButton(
                    getString(android.R.string.cancel), (dialog, which) -> dialog.dismiss());
            dialogBuilder.show();
        });

        ThemePagerAdapter pagerAdapter = new ThemePagerAdapter(getSupportFragmentManager());
        photoThemeOptions = findViewById(R.id.photo_theme_options);
        themePager = findViewById(R.id.main_pager);
        themePager.setAdapter(pagerAdapter);
        TabLayout tabLayout = findViewById(R.id.tab_layout);
        tabLayout.setupWithViewPager(themePager);
        themePager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // updateThemeControls still sees the old keyboardOpen here; the next layout pass
                // updates the flag after the keyboard closes and recomputes the options.
                hideKeyboard();
                updateThemeControls();
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        editText = findViewById(R.id.editText);

        keyBorderSwitch = findViewById(R.id.key_border_toggle);
        // The switch is set before its listener is attached, so loading the stored value does not
        // write it back or open the keyboard.
        keyBorderSwitch.setChecked(Settings.getInstance().isKeyBordersEnabled());
        keyBorderSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                Settings.getInstance().setEnableKeyBorder(isChecked);
                showKeyboard();
            }
        });

        inputMethodManager = (InputMethodManager) getSystemService(
                Context.INPUT_METHOD_SERVICE);

        FirebaseEventLogger.logItemEventLowerCase(
                this,
                "theme_metrics",
                "theme_store",
                "landed"
        );

        rootView = this.findViewById(R.id.activity);
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(() -> {
            Rect r = new Rect();
            rootView.getWindowVisibleDisplayFrame(r);
            int heightDiff = rootView.getRootView().getHeight() - r.bottom;

            // If the keyboard is visible, the height difference exceeds 15% of the screen
            keyboardOpen = heightDiff > (rootView.getRootView().getHeight() * 0.15);
            // Recomputed on every layout pass, so the photo options follow the keyboard opening
            // and closing.
            updateThemeControls();
        });

        // Moving the pager can call onPageSelected, which uses inputMethodManager and rootView, so
        // this stays after both are assigned; the pager starts on page 1 when the photo keyboard
        // is enabled.
        themePager.setCurrentItem(Settings.getInstance().isPhotoKeyboardEnabled()
                ? 1 : 0);

        // At this point keyboardOpen is still false, so the photo options start hidden.
        updateThemeControls();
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
