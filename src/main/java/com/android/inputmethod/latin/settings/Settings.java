/*
 * Reads and writes the keyboard's settings and app state through one shared instance, and init
 * must run first, since every accessor goes through the preferences it sets up. Getters supply
 * their own default when a key was never written; keyboard size, vibration level and sound level
 * take theirs from Firebase Remote Config. Purchase state goes through one lazily built billing
 * client: checkIAP and consumePurchase connect it, look up the premium purchase, update the stored
 * flags and answer a listener, and endIAP closes the client.
 */
package com.android.inputmethod.latin.settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.SystemProperties;
import android.view.View;
import android.view.inputmethod.EditorInfo;

import androidx.preference.PreferenceManager;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.Purchase;
import com.android.inputmethod.latin.AudioAndHapticFeedbackManager;
import com.android.inputmethod.latin.InputAttributes;
import com.example.android.softkeyboard.Helpers.ThemeRepository;
import com.example.android.softkeyboard.clipboard.ClipboardItem;
import com.example.android.softkeyboard.theme.ThemeConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * The user's settings and the app's own state, kept in the default SharedPreferences; each setter
 * persists at once. The purchase state comes from the Play billing service (checkIAP).
 */
public final class Settings {
    /**
     * Matched as a prefix of the SKU, so the first in-app purchase whose product id begins with it
     * counts as premium.
     */
    public static final String SKU_PREMIUM_PREFIX = "premium";

    /**
     * Built eagerly, but usable only after init has set the context and preferences; before that
     * every preference accessor fails on the null mPrefs.
     */
    private static final Settings sInstance = new Settings();

    private Context mContext;
    private SharedPreferences mPrefs;
    private BillingClient mBillingClient;
    /**
     * Starts from an editor-less InputAttributes, so until the first loadSettings(EditorInfo) the
     * current values describe a non-password field.
     */
    private SettingsValues mCurrent = new SettingsValues(new InputAttributes(null));

    /**
     * Receives the purchase answer from checkIAP and consumePurchase; it is called from the
     * billing callbacks, not before those methods return.
     */
    public interface IAPStatusListener {
        void onResult(boolean result);
    }

    public static Settings getInstance() {
        return sInstance;
    }

    public static void init(Context context) {
        // Keeps the application context rather than the one passed in, so the singleton holds no
        // shorter-lived Context.
        sInstance.mContext = context.getApplicationContext();
        sInstance.mPrefs = PreferenceManager.getDefaultSharedPreferences(sInstance.mContext);
    }

    /**
     * Each getter below passes its own default, returned when the key has never been written.
     */
    private boolean bool(String key, boolean defValue) {
        return mPrefs.getBoolean(key, defValue);
    }

    /**
     * apply changes the in-memory values at once and writes to disk in the background, so a read
     * right after a put already sees the new value.
     */
    private void putBool(String key, boolean value) {
        mPrefs.edit().putBoolean(key, value).apply();
    }

    private int integer(String key, int defValue) {
        return mPrefs.getInt(key, defValue);
    }

    private void putInt(String key, int value) {
        mPrefs.edit().putInt(key, value).apply();
    }

    private long number(String key, long defValue) {
        return mPrefs.getLong(key, defValue);
    }

    private void putLong(String key, long value) {
        mPrefs.edit().putLong(key, value).apply();
    }

    private String string(String key, String defValue) {
        return mPrefs.getString(key, defValue);
    }

    private void putString(String key, String value) {
        mPrefs.edit().putString(key, value).apply();
    }

    /**
     * Remote Config holds whole numbers as longs and the cast keeps the low 32 bits; the value is
     * read afresh on each call, so it follows whatever Remote Config currently has active.
     */
    private static int remoteDefault(String key) {
        return (int) FirebaseRemoteConfig.getInstance().getLong(key);
    }

    // Preferences of the settings screen.
    public boolean isVibrate() { return bool("vibrate", true); }
    public void setVibrate(boolean value) { putBool("vibrate", value); }
    public boolean isAutoReplace() { return bool("auto_replace", true); }
    public void setAutoReplace(boolean value) { putBool("auto_replace", value); }
    public boolean isRevertWord() { return bool("revert_word", true); }
    public void setRevertWord(boolean value) { putBool("revert_word", value); }
    public boolean isInsertSpace() { return bool("insert_space", true); }
    public void setInsertSpace(boolean value) { putBool("insert_space", value); }
    public boolean isSmartPrediction() { return bool("smart_prediction", false); }
    public void setSmartPrediction(boolean value) { putBool("smart_prediction", value); }
    public boolean isSound() { return bool("sound", false); }
    public void setSound(boolean value) { putBool("sound", value); }
    public boolean getKeyPopupEnabled() { return bool("popup_on", true); }
    public void setKeyPopupEnabled(boolean value) { putBool("popup_on", value); }
    public boolean getEmojiRowEnabled() { return bool("emoji_row", true); }
    public void setEmojiRowEnabled(boolean value) { putBool("emoji_row", value); }
    public boolean isKeyBordersEnabled() { return bool("key_border", false); }
    public void setEnableKeyBorder(boolean value) { putBool("key_border", value); }
    public boolean isNumberRowEnabled() { return bool("number_row", false); }
    public void setEnableNumberRow(boolean value) { putBool("number_row", value); }
    public boolean isLongPressForSymbolsEnabled() { return bool("long_press_for_symbols", true); }
    public void setEnableLongPressForSymbols(boolean value) { putBool("long_press_for_symbols", value); }
    public boolean getTextStickerEnabled() { return bool("text_sticker", true); }
    public void setTextStickerEnabled(boolean value) { putBool("text_sticker", value); }
    public boolean skipStickerPreview() { return bool("skip_sticker_preview", false); }
    public void setSkipStickerPreview(boolean value) { putBool("skip_sticker_preview", value); }
    public boolean getDoubleSpacePeriodEnabled() { return bool("pref_key_use_double_space_period", true); }
    public void setDoubleSpacePeriodEnabled(boolean value) { putBool("pref_key_use_double_space_period", value); }
    public boolean getSingleTapPoornaViramEnabled() { return bool("single_tap_poornaviram", false); }
    public void setSingleTapPoornaViramEnabled(boolean value) { putBool("single_tap_poornaviram", value); }
    /**
     * A stored size wins, else the remote keyboard_size_default; MainKeyboardView adds this many
     * key_height_step units to key_height, so size 2 means the base height plus two steps.
     */
    public int getKeyboardSize() { return integer("keyboard_size", remoteDefault("keyboard_size_default")); }
    public void setKeyboardSize(int value) { putInt("keyboard_size", value); }
    /**
     * The level reaches the vibrator as milliseconds, so 30 gives a 30 ms buzz and 0 gives none.
     */
    public int getVibrateLevel() { return integer("vibrate_level", remoteDefault("vibrate_level_default")); }
    public void setVibrateLevel(int value) { putInt("vibrate_level", value); }
    /**
     * The level is divided by 100 into the sound-effect volume, so 50 plays at 0.5.
     */
    public int getSoundLevel() { return integer("sound_level", remoteDefault("sound_level_default")); }
    public void setSoundLevel(int value) { putInt("sound_level", value); }
    /**
     * In dp; MainKeyboardView turns it into pixels of bottom padding, so 0 leaves none.
     */
    public int getBottomPadding() { return integer("bottom_padding", 0); }
    public void setBottomPadding(int value) { putInt("bottom_padding", value); }

    // Setup steps of the home screen.
    public boolean isTypingStepComplete() { return bool("typing_step_complete", false); }
    /**
     * Each setup step reads false until set, so a fresh install shows every step as not done.
     */
    public void setTypingStepComplete(boolean value) { putBool("typing_step_complete", value); }
    public boolean isThemeStepComplete() { return bool("theme_step_complete", false); }
    public void setThemeStepComplete(boolean value) { putBool("theme_step_complete", value); }
    public boolean isVoiceStepComplete() { return bool("voice_step_complete", false); }
    public void setVoiceStepComplete(boolean value) { putBool("voice_step_complete", value); }
    public boolean isStickerGifStepComplete() { return bool("sticker_gif_step_complete", false); }
    public void setStickerGifStepComplete(boolean value) { putBool("sticker_gif_step_complete", value); }
    public boolean isNumRowStepComplete() { return bool("num_row_step_complete", false); }
    public void setNumRowStepComplete(boolean value) { putBool("num_row_step_complete", value); }

    // Themes.
    public ThemeConfig getSelectedTheme() {
        // With nothing stored, the dark theme's id is looked up instead.
        return ThemeRepository.findThemeById(string("selected_theme", ThemeRepository.darkTheme.themeId));
    }

    public void setTheme(ThemeConfig theme) { putString("selected_theme", theme.themeId); }
    /**
     * Both read the stored theme on each call; a photo theme's directory is named by its theme id.
     */
    public boolean isPhotoKeyboardEnabled() { return getSelectedTheme().isPhoto(); }
    public String getPhotoKeyboardDirectory() { return getSelectedTheme().themeId; }
    /**
     * The photo themes as a JSON string, empty until updatePhotoThemes stores one.
     */
    public String getPhotoThemes() { return string("photo_themes", ""); }
    public void updatePhotoThemes(String json) { putString("photo_themes", json); }

    // Voice typing.
    public boolean shouldSupportVoiceTyping() { return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP; }
    /** Whether the recognizer has answered which languages it supports. */
    public boolean hasVoiceCheckCompleted() { return mPrefs.contains("voice_support_available"); }
    public boolean isVoiceSupportAvailable() { return bool("voice_support_available", false); }
    /**
     * hasVoiceCheckCompleted only tests that this key exists, so storing false here also marks the
     * check as done.
     */
    public void setVoiceSupportAvailable(boolean value) { putBool("voice_support_available", value); }
    /** Whether the missing voice support has been reported. */
    public boolean isVoiceSupportNotAvailable() { return bool("voice_support_not_available", false); }
    public void setVoiceSupportNotAvailable(boolean value) { putBool("voice_support_not_available", value); }
    public boolean hasMicHighlighted() { return bool("mic_highlighted", false); }
    /** The voice screen listens in English, else in the native language. */
    public boolean isEnglishVoiceEnabled() { return bool("english_voice", false); }
    public void setEnglishVoiceMode(boolean value) { putBool("english_voice", value); }
    /** The voice screen may silence the notification sounds while it listens (until that fails once). */
    public boolean getSafeToMuteDevice() { return bool("safe_to_mute_device", true); }
    public void setSafeToMuteDevice(boolean value) { putBool("safe_to_mute_device", value); }
    public void setHasCompletedAtleastOneVoice() { putBool("has_completed_voice", true); }

    // Text stickers.
    public boolean getShowTextStickerNew() { return bool("show_text_sticker_new", true); }
    public void setShowTextStickerNew(boolean value) { putBool("show_text_sticker_new", value); }
    /**
     * Reads -1 until a time is stored.
     */
    public long getTextStickerFirstShown() { return number("text_sticker_first_shown", -1); }
    public void setTextStickerFirstShown(long time) { putLong("text_sticker_first_shown", time); }
    public boolean hasClickedSticker() { return bool("has_clicked_sticker", false); }

    // Typing tips and prompts of the keyboard.
    public boolean getShowCapsLockHint() { return bool("show_caps_lock_hint", true); }
    public long getCapsLockHintLastShown() { return number("caps_lock_hint_last_shown", 0); }
    public void setCapsLockHintLastShown(long time) { putLong("caps_lock_hint_last_shown", time); }
    public boolean getShowPoornaViramHint() { return bool("show_poorna_viram_hint", true); }
    public void setShowPoornaViramHint(boolean value) { putBool("show_poorna_viram_hint", value); }
    public boolean getShowEnterIsSendHint() { return bool("show_enter_is_send_hint", true); }
    public void setShowEnterIsSendHint(boolean value) { putBool("show_enter_is_send_hint", value); }
    /** 0: never shown, -1: turned off for good, else when it was last shown. */
    public long getStickerPromptLastShown() { return number("sticker_prompt_last_shown", 0); }
    public void setStickerPromptLastShown(long time) { putLong("sticker_prompt_last_shown", time); }
    /**
     * The prompt counters start at 0 and are stored as whole values; nothing here increments them.
     */
    public int getStickerPromptShownCount() { return integer("sticker_prompt_shown_count", 0); }
    public void setStickerPromptShownCount(int count) { putInt("sticker_prompt_shown_count", count); }
    /** 0: never shown, -1: turned off for good, else when it was last shown. */
    public long getVoicePromptLastShown() { return number("voice_prompt_last_shown", 0); }
    public void setVoicePromptLastShown(long time) { putLong("voice_prompt_last_shown", time); }
    public int getVoicePromptShownCount() { return integer("voice_prompt_shown_count", 0); }
    public void setVoicePromptShownCount(int count) { putInt("voice_prompt_shown_count", count); }

    /** The values for the editor the keyboard last started on. */
    public SettingsValues getCurrent() { return mCurrent; }
    /**
     * Replaces mCurrent with values for the new editor; objects already taken from getCurrent keep
     * describing the old editor.
     */
    public void loadSettings(EditorInfo editorInfo) { mCurrent = new SettingsValues(new InputAttributes(editorInfo)); }

    // Identity and consent.
    public String getUniqueId() {
        // The first call makes a random UUID and stores it; later calls, and later runs, return
        // that same id, since only a missing key reads as null here.
        String id = string("unique_id", null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            putString("unique_id", id);
        }
        return id;
    }

    public String getGoogleAdvertisingId() { return string("google_advertising_id", ""); }
    public void setGoogleAdvertisingId(String id) { putString("google_advertising_id", id); }
    /** Null until the user answers the privacy dialog. */
    public String getNewConsent() { return string("new_consent", null); }
    public void setNewConsent(String consent) { putString("new_consent", consent); }
    /** Null until the user gives a number. */
    public String getUserPhoneNumber() { return string("user_phone_number", null); }
    public void setUserPhoneNumber(String number) { putString("user_phone_number", number); }
    public boolean getSkipPhoneLogin() { return bool("skip_phone_login", false); }
    public void setSkipPhoneLogin(boolean value) { putBool("skip_phone_login", value); }
    public boolean getRemoteConfigFetchedAttempted() { return bool("remote_config_fetched_attempted", false); }
    public void setRemoteConfigFetchedAttempted(boolean value) { putBool("remote_config_fetched_attempted", value); }
    public long getLastCustomLogTimestamp() { return number("last_custom_log_timestamp", 0); }
    public void setLastCustomLogTimestamp(long time) { putLong("last_custom_log_timestamp", time); }
    public int getLegacyTotalNativeWordsTyped() { return integer("total_native_words_typed", 0); }

    /**
     * Built from the package name at call time, so it follows the installed package.
     */
    public String getAppShareLink() {
        return "https://play.google.com/store/apps/details?id=" + mContext.getPackageName();
    }

    // The device and the build.
    public boolean isMiui12() { return "V12".equals(SystemProperties.get("ro.miui.ui.version.name")); }
    public boolean isHMSOnlyBuild() { return false; }

    /**
     * Sound and vibration are checked separately, so either, both or neither may run;
     * AudioAndHapticFeedbackManager.init must have run before sound is on, as its AudioManager
     * plays the click. The key code picks which click sound plays.
     */
    public void generateAudioHapticFeedback(int code, View view) {
        if (isSound()) AudioAndHapticFeedbackManager.getInstance().performAudioFeedback(code, getSoundLevel());
        if (isVibrate()) AudioAndHapticFeedbackManager.getInstance().vibrate(getVibrateLevel());
    }

    // The clipboard panel's clips, as JSON lists.
    private ArrayList<ClipboardItem> clips(String key) {
        // Each list is stored as a JSON array written by Gson; a missing key reads as "[]", giving
        // an empty list.
        ArrayList<ClipboardItem> clips = new Gson().fromJson(string(key, "[]"),
                new TypeToken<ArrayList<ClipboardItem>>() { }.getType());
        // Gson returns null for an empty stored string, so the null case is turned into a list the
        // caller can add to.
        return clips == null ? new ArrayList<>() : clips;
    }

    public ArrayList<ClipboardItem> getRecentClipboard() { return clips("recent_clipboard"); }
    /**
     * Stored as given and read back by getRecentClipboard with Gson, so it must be a JSON array of
     * ClipboardItem; the same holds for the pinned list.
     */
    public void saveRecentClipboard(String json) { putString("recent_clipboard", json); }
    public ArrayList<ClipboardItem> getPinnedClipboard() { return clips("pinned_clipboard"); }
    public void savePinnedClipboard(String json) { putString("pinned_clipboard", json); }

    // In-app purchase, answered by the Play billing service.
    public boolean hasPurchased() { return bool("purchased", false); }
    public void setPurchased(boolean value) { putBool("purchased", value); }
    /**
     * In this class it is written only together with purchased, always to the same value.
     */
    public boolean isPlayStoreActivated() { return bool("play_store_activated", false); }

    private Purchase findPremiumPurchase() {
        // Reads the client's cached in-app purchases, so the client must be connected; both
        // callers reach here only after setup answered OK.
        List<Purchase> purchases = mBillingClient.queryPurchases("inapp").getPurchasesList();
        if (purchases != null) {
            for (Purchase purchase : purchases) {
                if (purchase.getSku().startsWith(SKU_PREMIUM_PREFIX)) return purchase;
            }
        }
        return null;
    }

    private void connectBilling(BillingClientStateListener listener) {
        // One client is built lazily and reused; endIAP drops it, so the next connection builds a
        // new one. Purchase updates sent to its listener are ignored.
        if (mBillingClient == null) {
            mBillingClient = BillingClient.newBuilder(mContext).setListener((code, purchases) -> { }).build();
        }
        // Each call asks the client to connect, and the given listener hears the outcome.
        mBillingClient.startConnection(listener);
    }

    /**
     * Asks the billing service whether premium is bought; the answer is stored and handed to the
     * listener. Without a connection the stored state is kept.
     */
    public void checkIAP(final IAPStatusListener listener) {
        connectBilling(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(int responseCode) {
                if (responseCode == BillingClient.BillingResponse.OK) {
                    // With no premium purchase listed, both flags become false, so premium is
                    // cleared when the service lists none.
                    boolean purchased = findPremiumPurchase() != null;
                    setPurchased(purchased);
                    putBool("play_store_activated", purchased);
                }
                // Read back from the preferences, so on OK the listener gets the value just
                // stored.
                listener.onResult(hasPurchased());
            }

            @Override
            public void onBillingServiceDisconnected() {
            }
        });
    }

    public void consumePurchase(final IAPStatusListener listener) {
        connectBilling(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(int responseCode) {
                // A failed setup and a missing premium purchase both end in false, with nothing
                // consumed.
                Purchase purchase = responseCode == BillingClient.BillingResponse.OK ? findPremiumPurchase() : null;
                if (purchase == null) {
                    listener.onResult(false);
                    return;
                }
                // Consumption finishes asynchronously; in this branch the listener is called only
                // from this callback.
                mBillingClient.consumeAsync(purchase.getPurchaseToken(), (code, token) -> {
                    boolean consumed = code == BillingClient.BillingResponse.OK;
                    // Only a successful consume clears the stored flags; any other code leaves
                    // them as they were.
                    if (consumed) {
                        setPurchased(false);
                        putBool("play_store_activated", false);
                    }
                    listener.onResult(consumed);
                });
            }

            @Override
            public void onBillingServiceDisconnected() {
            }
        });
    }

    public void endIAP() {
        // With no client this does nothing beyond clearing the field, and either way the next
        // connectBilling builds a new client.
        if (mBillingClient != null) mBillingClient.endConnection();
        mBillingClient = null;
    }
}
