/*
 * Backs the settings screen's preferences with the Settings singleton instead of
 * SharedPreferences. Each read or write is dispatched by preference key to a matching Settings
 * getter or setter. Only boolean and int values are handled: unknown keys are ignored on write and
 * return the caller's default on read. The boolean and int switches must list the same keys in
 * both directions, or a toggle would store a value it then reads back as the default.
 */
package com.example.android.softkeyboard.Helpers;

import android.content.Context;

import com.android.inputmethod.latin.settings.Settings;

public class SettingsDataStore extends androidx.preference.PreferenceDataStore {
    /**
     * The context is not kept; all state lives in Settings.
     */
    public SettingsDataStore(Context context) {
        super();
    }

    @Override
    public void putBoolean(String key, boolean value) {
        // There is no default branch, so a key not listed here is silently dropped and never
        // persisted.
        switch (key) {
            case "vibrate":
                Settings.getInstance().setVibrate(value);
                break;
            case "auto_replace":
                Settings.getInstance().setAutoReplace(value);
                break;
            case "revert_word":
                Settings.getInstance().setRevertWord(value);
                break;
            case "insert_space":
                Settings.getInstance().setInsertSpace(value);
                break;
            case "smart_prediction":
                Settings.getInstance().setSmartPrediction(value);
                break;
            case "sound":
                Settings.getInstance().setSound(value);
                break;
            case "popup_on":
                Settings.getInstance().setKeyPopupEnabled(value);
                break;
            case "emoji_row":
                Settings.getInstance().setEmojiRowEnabled(value);
                break;
            // The write side uses setEnableKeyBorder while the read side uses isKeyBordersEnabled;
            // both must stay paired under "key_border".
            case "key_border":
                Settings.getInstance().setEnableKeyBorder(value);
                break;
            case "number_row":
                Settings.getInstance().setEnableNumberRow(value);
                break;
            case "long_press_for_symbols":
                Settings.getInstance().setEnableLongPressForSymbols(value);
                break;
            case "text_sticker":
                Settings.getInstance().setTextStickerEnabled(value);
                break;
            case "skip_sticker_preview":
                Settings.getInstance().setSkipStickerPreview(value);
                break;
            case "pref_key_use_double_space_period":
                Settings.getInstance().setDoubleSpacePeriodEnabled(value);
                break;
            case "single_tap_poornaviram":
                Settings.getInstance().setSingleTapPoornaViramEnabled(value);
                break;
        }
    }

    @Override
    public int getInt(String key, int defValue) {
        // Only these three keys are routed; for them defValue is ignored, and any other key
        // returns it unchanged, e.g. getInt("other", 5) gives 5.
        switch (key) {
            case "keyboard_size":
                return Settings.getInstance().getKeyboardSize();
            case "vibrate_level":
                return Settings.getInstance().getVibrateLevel();
            case "sound_level":
                return Settings.getInstance().getSoundLevel();
        }
        return defValue;
    }

    @Override
    public void putInt(String key, int value) {
        switch (key) {
            // The value is passed through unchecked; for keyboard_size, SliderDialogFragment
            // limits the seekbar to 0 to 3.
            case "keyboard_size":
                Settings.getInstance().setKeyboardSize(value);
                break;
            case "vibrate_level":
                Settings.getInstance().setVibrateLevel(value);
                break;
            case "sound_level":
                Settings.getInstance().setSoundLevel(value);
                break;
        }
    }

    @Override
    public boolean getBoolean(String key, boolean defValue) {
        // Mirrors the keys in putBoolean, so a preference added there must be added here too, or
        // its screen state will always show defValue.
        switch (key) {
            case "vibrate":
                return Settings.getInstance().isVibrate();
            case "auto_replace":
                return Settings.getInstance().isAutoReplace();
            case "revert_word":
                return Settings.getInstance().isRevertWord();
            case "insert_space":
                return Settings.getInstance().isInsertSpace();
            case "smart_prediction":
                return Settings.getInstance().isSmartPrediction();
            case "sound":
                return Settings.getInstance().isSound();
            case "popup_on":
                return Settings.getInstance().getKeyPopupEnabled();
            case "emoji_row":
                return Settings.getInstance().getEmojiRowEnabled();
            case "key_border":
                return Settings.getInstance().isKeyBordersEnabled();
            case "number_row":
                return Settings.getInstance().isNumberRowEnabled();
            case "long_press_for_symbols":
                return Settings.getInstance().isLongPressForSymbolsEnabled();
            case "text_sticker":
                return Settings.getInstance().getTextStickerEnabled();
            case "skip_sticker_preview":
                return Settings.getInstance().skipStickerPreview();
            case "pref_key_use_double_space_period":
                return Settings.getInstance().getDoubleSpacePeriodEnabled();
            case "single_tap_poornaviram":
                return Settings.getInstance().getSingleTapPoornaViramEnabled();
            default:
                return defValue;

        }
    }
}
