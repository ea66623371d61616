/*
 * Runs the app's settings screen. It inflates the preference tree from R.xml.preference_include,
 * sends reads and writes through a SettingsDataStore, and wires entries to listeners that open
 * other activities, enable or disable dependent entries, or log analytics events. The Settings
 * singleton supplies starting values, both at creation and when refreshNumberRowPreference or
 * onResume re-read it. Three switches and the remove-ads entry are kept in fields so later calls
 * can update them. Slider preferences get a custom dialog instead of the library default.
 */
package com.example.android.softkeyboard.fragments;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;

import com.android.inputmethod.latin.settings.Settings;
import com.example.android.softkeyboard.Activities.HomeActivity;
import com.example.android.softkeyboard.Activities.KeyboardHeightActivity;
import com.example.android.softkeyboard.Activities.PremiumfeaturesActivity;
import com.example.android.softkeyboard.Helpers.CustomSwitchPreference;
import com.example.android.softkeyboard.Helpers.SettingsDataStore;
import com.example.android.softkeyboard.Helpers.SetupProgress;
import com.example.android.softkeyboard.Helpers.SliderDialogFragment;
import com.example.android.softkeyboard.Helpers.SliderPreference;
import com.example.android.softkeyboard.Helpers.FeatureFlags;
import com.example.android.softkeyboard.Helpers.FirebaseEventLogger;
import com.example.android.softkeyboard.R;
import com.example.android.softkeyboard.usernativewords.UserNativeWordEntryActivity;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

/**
 * Home-screen settings page. The switch fields are only assigned in onCreatePreferences, so
 * refreshNumberRowPreference and onResume must not run before it.
 */
public class SettingsFragment extends PreferenceFragmentCompat {

  private Preference removeAdsPreference;
  private CustomSwitchPreference keyBorderPreference;
  private CustomSwitchPreference numberRowPreference;
  private CustomSwitchPreference smartPredictionPreference;
  /**
   * Cached singleton that supplies starting values and the purchase check in the remove-ads click
   * handler. refreshNumberRowPreference and onResume call Settings.getInstance() directly instead.
   */
  private Settings settings;

  /**
   * Asks for consent before smart prediction stays on, with the keyboard label formatted into
   * privacy_msg. No cancel listener is set, so closing the dialog without a button leaves the
   * switch in the state the click handler gave it, which is checked.
   */
  private void showSmartPredictionDialog() {
    AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
    builder.setTitle(getString(R.string.privacy_title));
    builder.setMessage(String.format(getString(R.string.privacy_msg), getString(R.string.SKB_label)));
    builder.setNegativeButton(
        R.string.dialog_no,
        new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int which) {
            smartPredictionPreference.setChecked(false);
          }
        });
    builder.setPositiveButton(
        R.string.dialog_ok,
        new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int which) {
            smartPredictionPreference.setChecked(true);
          }
        });
    builder.create().show();
  }

  /**
   * Updates the number row switch to show the current value of the number row setting.
   */
  public void refreshNumberRowPreference() {
    boolean numberRowChecked = Settings.getInstance().isNumberRowEnabled();
    numberRowPreference.setChecked(numberRowChecked);
  }

  /**
   * Updates title/summary of the remove_ads preference.
   * @param isUserPurchased whether the user has purchased premium
   */
  public void updateRemoveAdsPreference(boolean isUserPurchased) {
    // Only a purchase changes the summary. With false, the existing summary from the XML or an
    // earlier call is left in place. The title is reset in both cases.
    if(isUserPurchased){
      removeAdsPreference.setSummary("Thank you for choosing Premium");
    }
    removeAdsPreference.setTitle(getString(R.string.remove_ads_title));
  }

  @Override
  public void onResume() {
    super.onResume();
    // Re-read on every resume, so the switch shows the stored key-border value rather than its
    // last on-screen state.
    keyBorderPreference.setChecked(Settings.getInstance().isKeyBordersEnabled());
  }

  @Override
  public void onDisplayPreferenceDialog(Preference preference) {
    SliderDialogFragment fragment = null;

    // Slider entries get a SliderDialogFragment built from the preference key. Every other type
    // falls through to the library's own dialog handling.
    if (preference instanceof SliderPreference) {
      fragment = SliderDialogFragment.newInstance(preference.getKey());
    }

    if (fragment != null) {
      // The target fragment lets the dialog reach back to this fragment. The tag is the one the
      // preference library uses for its own dialogs.
      fragment.setTargetFragment(this, 0);
      fragment.show(getParentFragmentManager(), "androidx.preference.PreferenceFragment.DIALOG");
    } else {
      super.onDisplayPreferenceDialog(preference);
    }
  }

  @Override
  public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
    settings = Settings.getInstance();
    // The data store is set before inflation so every preference created from the XML reads and
    // writes through SettingsDataStore.
    getPreferenceManager().setPreferenceDataStore(new SettingsDataStore(getActivity()));
    setPreferencesFromResource(R.xml.preference_include, rootKey);

    findPreference("themes")
        .setOnPreferenceClickListener(
            new Preference.OnPreferenceClickListener() {
              @Override
              public boolean onPreferenceClick(Preference preference) {
                // Logs first, then opens theme selection through HomeActivity. The cast requires
                // that to be the hosting activity.
                FirebaseEventLogger.logEvent(getActivity(), "settings_theme_clicked");
                ((HomeActivity) getActivity()).openThemeSelect(1);
                return true;
              }
            });
    removeAdsPreference = findPreference("remove_ads");
    updateRemoveAdsPreference(settings.hasPurchased());
    removeAdsPreference.setVisible(!Settings.getInstance().isHMSOnlyBuild());
    removeAdsPreference.setOnPreferenceClickListener(
        new Preference.OnPreferenceClickListener() {
          @Override
          public boolean onPreferenceClick(final Preference preference) {
            Intent intent = new Intent(getActivity(), PremiumfeaturesActivity.class);
            // The event name depends on the purchase state at click time, read from the cached
            // settings. Both paths open the same premium screen with referring_screen 1.
            if(settings.hasPurchased()){
              FirebaseEventLogger.logEvent(getActivity(), "settings_premium_opened");
            }else{
              FirebaseEventLogger.logEvent(getActivity(), "settings_remove_ads_opened");
            }
            intent.putExtra("referring_screen", 1);
            startActivity(intent);
            return true;
          }
        });

    findPreference("bottom_padding")
        .setOnPreferenceClickListener(
            preference -> {
              Intent intent = new Intent(getActivity(), KeyboardHeightActivity.class);
              startActivity(intent);
              return true;
            });
    Preference savedWords = findPreference("saved_words");
    savedWords.setVisible(false);
    savedWords.setSummary(getString(R.string.enable_desc, getString(R.string.SKB_label)));
    savedWords.setOnPreferenceClickListener(
        preference -> {
          Intent userNativeWordEntryIntent =
              new Intent(getActivity(), UserNativeWordEntryActivity.class);
          startActivity(userNativeWordEntryIntent);
          return true;
        });
    Preference vibrate = findPreference("vibrate");
    Preference vibrateLevel = findPreference("vibrate_level");
    // This only enables. When vibrate is off, vibrate_level keeps the enabled state given in the
    // XML.
    if (settings.isVibrate()) vibrateLevel.setEnabled(true);
    vibrate.setOnPreferenceChangeListener(
        new Preference.OnPreferenceChangeListener() {
          @Override
          public boolean onPreferenceChange(Preference preference, Object newValue) {
            // newValue is cast to boolean, so vibrate must be a two-state preference. Returning
            // true lets the change be stored.
            vibrateLevel.setEnabled((boolean) newValue);
            return true;
          }
        });

    Preference sound = findPreference("sound");
    Preference soundLevel = findPreference("sound_level");
    // Same pattern as vibrate: the level entry follows the sound switch.
    if (settings.isSound()) soundLevel.setEnabled(true);
    sound.setOnPreferenceChangeListener(
        new Preference.OnPreferenceChangeListener() {
          @Override
          public boolean onPreferenceChange(Preference preference, Object newValue) {
            soundLevel.setEnabled((boolean) newValue);
            return true;
          }
        });

    Preference smartPrediction = findPreference("smart_prediction");
    smartPrediction.setVisible(false);
    FeatureFlags featureFlags = new FeatureFlags();
    // With the feature disabled, the entry is only relabelled and gets no click listener, so the
    // consent dialog never appears.
    if (featureFlags.isFeatureDisabled()) {
      smartPrediction.setTitle("Auto complete");
      smartPrediction.setSummary("Predict the full word as you start typing");
    } else {
      // The listener reads smartPredictionPreference, which is assigned further down. That works
      // because clicks only arrive after onCreatePreferences returns.
      smartPrediction.setOnPreferenceClickListener(
          preference -> {
            // The handler acts only when isChecked() is false. The dialog's buttons then decide the final
            // value.
            if (!smartPredictionPreference.isChecked()) {
              smartPredictionPreference.setChecked(true);
              showSmartPredictionDialog();
            }
            return true;
          });
    }

    keyBorderPreference = findPreference("key_border");
    // From API 21 the key-border switch is made visible. Below that it keeps its XML visibility.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
      keyBorderPreference.setVisible(true);
    }

    findPreference("other_preference").setVisible(false);
    FirebaseRemoteConfig firebaseRemoteConfig = FirebaseRemoteConfig.getInstance();
    // Remote Config returns false for an unset boolean key, so emoji_row keeps its XML visibility
    // until enable_emoji_row is true.
    if (firebaseRemoteConfig.getBoolean("enable_emoji_row")) {
      findPreference("emoji_row").setVisible(true);
    }

    numberRowPreference = findPreference("number_row");
    boolean supportsNumberRow = getResources().getBoolean(R.bool.config_supports_number_row);
    // When the device configuration lacks number-row support, the entry looked up by the
    // prefs_number_row string key is hidden.
    if (!supportsNumberRow) {
      findPreference(getString(R.string.prefs_number_row)).setVisible(false);
    }

    smartPredictionPreference = findPreference("smart_prediction");
    numberRowPreference.setOnPreferenceChangeListener(
        new Preference.OnPreferenceChangeListener() {
          @Override
          public boolean onPreferenceChange(Preference preference, Object newValue) {
            SetupProgress setupProgress = SetupProgress.getInstance(getContext());
            // Any change, on or off, marks setup step 5 complete before the change is accepted.
            setupProgress.markStepComplete(5);
            return true;
          }
        });
  }
}
