/*
 * Ties a ViewPager backed by HomeSettingsPagerAdapter to the TabLayout and moves to page 1 when
 * the start intent asks. It opens PhoneLoginActivity when the companion check says the prompt is
 * due. It also starts loading an ad whose load callback shows it. Other screens call its public
 * methods to open ThemeSelect, switch tabs or hide the keyboard.
 */
package com.example.android.softkeyboard.Activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.inputmethod.InputMethodManager;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import com.example.android.softkeyboard.Helpers.InterstitialAdManager;
import com.example.android.softkeyboard.R;
import com.example.android.softkeyboard.adapters.HomeSettingsPagerAdapter;
import com.google.android.material.tabs.TabLayout;

/**
 * The launcher screen: the Home and Settings tabs. Started with "referring_screen" 1 it opens on
 * Settings. It asks eligible users for their phone number and loads the app-open ad.
 */
public class HomeActivity extends AppCompatActivity {

    /**
     * Set in onCreate, so showSettingsTab works only after onCreate has run.
     */
    private ViewPager pager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        pager = findViewById(R.id.home_pager);
        pager.setAdapter(new HomeSettingsPagerAdapter(getSupportFragmentManager()));
        ((TabLayout) findViewById(R.id.home_tabs)).setupWithViewPager(pager);
        if (getIntent().getIntExtra("referring_screen", 0) == 1) showSettingsTab();
        if (PhoneLoginActivity.Companion.shouldPromptPhoneLogin(this)) {
            startActivity(new Intent(this, PhoneLoginActivity.class));
        }
        // The app-open ad shows once loaded.
        InterstitialAdManager.getInstance().loadAd(this, () -> InterstitialAdManager.getInstance().showAd(this));
    }

    /**
     * The caller's value is passed on unchanged as the "referring_screen" extra.
     */
    public void openThemeSelect(int referringScreen) {
        Intent intent = new Intent(this, ThemeSelect.class);
        intent.putExtra("referring_screen", referringScreen);
        startActivity(intent);
    }

    public void showSettingsTab() {
        pager.setCurrentItem(1);
    }

    /**
     * Uses the decor view's window token, so it works whichever view holds focus. Flags 0 hide the
     * keyboard even when it was shown explicitly.
     */
    public void hideKeyboard() {
        ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE))
                .hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
    }
}
