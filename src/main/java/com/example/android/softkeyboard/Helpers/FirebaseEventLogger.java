/*
 * Sends app analytics events. Each public log method fills a Bundle and hands it to
 * logFirebaseEvent. That method adds the remote-config "group", logs the event to Firebase
 * Analytics, and may log a second event name taken from the remote "event_map". For "Keyboard"
 * events it also posts the bundle to a custom server, roughly once a day. sendCustomEventToServer
 * loads install details from shared preferences into static fields on its first call, and those
 * fields feed the POST form parameters. The last-sent timestamp lives in Settings and is written
 * by the request callbacks.
 */
package com.example.android.softkeyboard.Helpers;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import androidx.preference.PreferenceManager;

import com.android.inputmethod.latin.settings.Settings;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkError;
import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.example.android.softkeyboard.Activities.PhoneLoginActivity;
import com.example.android.softkeyboard.zenrizo.ZenrizoItem;
import com.example.android.softkeyboard.VolleyQueueManager;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import java.lang.reflect.Array;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FirebaseEventLogger {

    /**
     * Set on the first sendCustomEventToServer call; it guards the one-time load of the four
     * install fields below, which keep their defaults until then.
     */
    private static boolean initialized = false;

    private static int firstAppVersionCode;
    private static String firstAppVersionName = null;
    private static String installedMonth = null;
    private static String installedDate = null;

    /**
     * The send is due once at least 24 whole hours have passed since the last stamped send.
     * toHours truncates, so 23h59m gives 23 and is not due, while 24h gives 24 and is.
     */
    private static boolean isCustomLogDue() {
        long lastLog = Settings.getInstance().getLastCustomLogTimestamp();
        long diff = TimeUnit.MILLISECONDS.toHours(System.currentTimeMillis() - lastLog);
        return diff > 23;
    }

    /**
     * Makes a value acceptable to JSONObject.put. null becomes JSONObject.NULL, and collections
     * and maps become JSON containers. Java arrays are converted element by element through this
     * same method, so an int[]{1, 2} becomes [1,2]. Anything else, such as a String or Integer
     * from a Bundle, passes through unchanged.
     */
    private static Object toJsonValue(Object value) {
        if (value == null) {
            return JSONObject.NULL;
        }

        if (value instanceof JSONObject || value instanceof JSONArray) {
            return value;
        }

        if (value instanceof Collection<?>) {
            return new JSONArray((Collection<?>) value);
        }
        if (value instanceof Map<?, ?>) {
            return new JSONObject((Map<?, ?>) value);
        }

        Class<?> valueClass = value.getClass();
        if (valueClass.isArray()) {
            JSONArray array = new JSONArray();
            int length = Array.getLength(value);
            for (int i = 0; i < length; ++i) {
                array.put(toJsonValue(Array.get(value, i)));
            }
            return array;
        }

        return value;
    }

    static String getInstalledMonth() {
        return installedMonth;
    }

    // The mapping string has the form "event:mapped,event2:mapped2".
    private static String lookupEventMapping(String name, String mapStr) {
        try {
            // The contains checks are a cheap substring pre-filter; an exact match on the trimmed
            // key is still required below.
            if (mapStr == null || TextUtils.isEmpty(name) || TextUtils.isEmpty(mapStr)
                    || !mapStr.contains(name) || !mapStr.contains(":")) {
                return null;
            }
            String[] events = mapStr.split(",");
            for (String event : events) {
                if (event.contains(":")) {
                    // For "gif_sent:g1,sticker_sent:s1" and the name "sticker_sent", the second
                    // entry splits to ["sticker_sent", "s1"] and "s1" is returned. Only the key is
                    // trimmed, so the mapped name keeps any spaces. An entry "name:" with nothing
                    // after the colon splits to one element, def[1] throws, and the catch returns
                    // null.
                    String[] def = event.split(":");
                    if (def[0].trim().equals(name)) {
                        return def[1];
                    }
                }
            }

        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
        return null;
    }

    public static void logItemEvent(Context context, String name, String variant, String category) {
        Bundle b = new Bundle();
        b.putString("item_variant", variant);
        b.putString("item_category", category);
        logFirebaseEvent(context, name, b, false);
    }

    public static void logCategorySelected(Context context, boolean isSticker, String category, int position) {
        Bundle b = new Bundle();
        b.putInt("position", position);
        b.putString("item_category", category);
        // The event name becomes "sticker_category_selected" or "gif_category_selected".
        logFirebaseEvent(context, (isSticker ? "sticker":"gif") + "_category_selected", b, false);
    }

    public static void logEvent(Context context, String name) {
        logFirebaseEvent(context, name, new Bundle(), false);
    }

    public static void logItemEventLowerCase(Context context, String name,
                                             String category, String variant) {
        Bundle b = new Bundle();
        if (variant != null) {
            b.putString("item_variant", variant);
        }
        b.putString("item_category", category);
        // Lower-casing the name makes "Gif_Sent" and "gif_sent" log as the same event.
        logFirebaseEvent(context, name.toLowerCase(), b, false);
    }

    public static void logEventWithCustomLog(Context context, String name) {
        // Whether a server send happens is decided in logFirebaseEvent from the event name,
        // phone-login eligibility and timing.
        logFirebaseEvent(context, name, new Bundle(), true);
    }

    public static void logEventWithUsage(Context context, String name,
                                         String category, String variant,
                                         String usedInApp) {
        Bundle b = new Bundle();
        if (variant != null) {
            b.putString("item_variant", variant);
        }
        b.putString("item_category", category);
        b.putString("used_in_app", usedInApp);
        logFirebaseEvent(context, name.toLowerCase(), b, false);
    }

    public static void logLongEvent(Context context, String name, long variant) {
        Bundle b = new Bundle();
        b.putLong("item_variant", variant);
        logFirebaseEvent(context, name, b, false);
    }

    public static void logVariantEvent(Context context, String name, String variant) {
        Bundle b = new Bundle();
        b.putString("item_variant", variant);
        logFirebaseEvent(context, name, b, false);
    }

    public static void logLongVariantCategoryEvent(Context context, String name, String category, long variant) {
        Bundle b = new Bundle();
        b.putLong("item_variant", variant);
        b.putString("item_category", category);
        logFirebaseEvent(context, name, b, false);
    }

    public static void logVariantEventAlt(Context context, String name, String variant) {
        Bundle b = new Bundle();
        b.putString("item_variant", variant);
        logFirebaseEvent(context, name, b, false);
    }

    public static void logGifSent(Context context, ZenrizoItem item, boolean inline, String usedInApp) {
        Bundle b = new Bundle();
        b.putString("item_variant", item.url);
        b.putString("item_category", item.name);
        b.putBoolean("sent_inline", inline);
        b.putInt("gif_position", item.index);
        b.putString("used_in_app", usedInApp);
        logFirebaseEvent(context, "gif_sent", b, false);
    }

    public static void logKeyboardSession(Context context, boolean malayalam, String usedInApp) {
        Bundle b = new Bundle();
        b.putString("item_variant", malayalam ? "Malayalam":"English");
        b.putString("used_in_app", usedInApp);
        b.putLong("extend_session", 1);
        // Uses the name "Keyboard", which is what can trigger the daily server send in
        // logFirebaseEvent.
        logFirebaseEvent(context, "Keyboard", b, true);
    }

    public static void logSearchKeyboardOpened(Context context, String usedInApp) {
        Bundle b = new Bundle();
        b.putString("used_in_app", usedInApp);
        logFirebaseEvent(context, "keyboard_opened_in_search", b, false);
    }

    public static void logPredictionEvent(Context context, boolean malayalam, boolean online, int predictionLevel, String usedInApp) {
        Bundle b = new Bundle();
        b.putInt("position", predictionLevel);
        b.putString("used_in_app", usedInApp);
        String language = "prediction_" + (malayalam ? "ml" : "en");
        // The event name combines language and connectivity: malayalam true and online false gives
        // "prediction_ml_offline". The level goes in "position".
        logFirebaseEvent(context, language + "_" + (online ? "online":"offline"), b, false);
    }

    public static void logEventWithUsageAndVariant(Context context, String name, String usedInApp, String variant) {
        Bundle b = new Bundle();
        if (variant != null) {
            b.putString("item_variant", variant);
        }
        b.putString("used_in_app", usedInApp);
        logFirebaseEvent(context, name, b, false);
    }

    public static void logStickerSent(Context context, String packName, String stickerName,  boolean inline, boolean fromMainPack, String usedInApp) {
        Bundle b = new Bundle();
        b.putString("item_variant", packName);
        b.putString("item_category", stickerName);
        b.putBoolean("sent_inline", inline);
        b.putBoolean("from_preview", fromMainPack);
        b.putString("used_in_app", usedInApp);
        logFirebaseEvent(context, "sticker_sent", b, true);
    }

    /**
     * Builds a JSON event {name, appVersionCode, appVersionName, values} from the bundle and
     * queues a single POST to the remote-config "events_url" plus a fixed path. The install fields
     * are loaded on the first call only, even if that call then returns early for an ineligible
     * user.
     */
    public static void sendCustomEventToServer(Context context, final String key, Bundle bundle) {
        if (!initialized) {
            initialized = true;
            SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
            firstAppVersionCode = sp.getInt("first_app_version_code", -1);
            firstAppVersionName = sp.getString("first_app_version_name", null);
            installedMonth = sp.getString("installed_month", null);
            installedDate = sp.getString("installed_date", null);
            if (!PhoneLoginActivity.Companion.isEligibleForPhoneLogin(context)) {
                return;
            }
        }
        if (!PhoneLoginActivity.Companion.isEligibleForPhoneLogin(context)) {
            return;
        }
        final JSONObject eventJson = new JSONObject();

        try {
            String phoneNumber = Settings.getInstance().getUserPhoneNumber();
            if (phoneNumber != null) {
                // This writes into the caller's bundle, so the phone number is still in it after
                // this call returns.
                bundle.putString("phone_number", phoneNumber);
            }
            eventJson.put("name", key);
            eventJson.put("appVersionCode", Integer.toString(670));
            eventJson.put("appVersionName", "6.7.0");
            JSONObject bundleJson = new JSONObject();
            for (String k : bundle.keySet()) {
                // Each bundle value goes through toJsonValue so that arrays and nulls become valid
                // JSON.
                bundleJson.put(k, toJsonValue(bundle.get(k)));
            }

            eventJson.put("values", bundleJson);

        } catch (JSONException e) {
            // A JSON failure is only printed; the request is still sent with whatever eventJson
            // holds by then.
            e.printStackTrace();
        }
        Request<String> stringRequest = new StringRequest(Request.Method.POST, FirebaseRemoteConfig.getInstance().getString("events_url") + "/event/v/4/vietnamese",
                response -> {
                    // Only a successful "Keyboard" send stamps the timestamp that isCustomLogDue
                    // reads, which restarts the 24-hour window.
                    if (key.equals("Keyboard")) {
                        Settings.getInstance().setLastCustomLogTimestamp(System.currentTimeMillis());
                    }
                    try {
                        // The body is parsed only to report malformed JSON; the result is
                        // discarded.
                        new JSONObject(response);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                },
                error -> {
                    // Failures other than NetworkError, such as a server error status, also stamp
                    // the time, so the next attempt waits a day. A NetworkError leaves the stamp
                    // alone, so the next "Keyboard" event tries again.
                    if (!(error instanceof NetworkError)) {
                        Settings.getInstance().setLastCustomLogTimestamp(System.currentTimeMillis());
                    }
                    Log.d("LYRANT",error.toString());
                }) {
            // Volley calls this when it builds the body, so the static install fields and the
            // unique id are read at send time.
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("events", eventJson.toString());
                params.put("user", Settings.getInstance().getUniqueId());
                params.put("firstAppVersionCode", Integer.valueOf(firstAppVersionCode).toString());
                params.put("firstAppVersion", firstAppVersionName);
                params.put("installedMonth", getInstalledMonth());
                params.put("installedDate", installedDate);
                return params;
            }
        };
        // Zero retries: each event gets exactly one attempt, with no backoff.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(0, 0, 1f));
        VolleyQueueManager.Companion.getInstance(context).addToRequestQueue(stringRequest);
    }

    private static void logFirebaseEvent(Context context, String name, Bundle b, boolean customLog) {
        FirebaseRemoteConfig remoteConfig = FirebaseRemoteConfig.getInstance();
        // A non-empty remote "group" string is added to every event's bundle, including the copy
        // sent to the server.
        String group = remoteConfig.getString("group");
        if (!TextUtils.isEmpty(group)) {
            b.putString("group", group);
        }
        FirebaseAnalytics.getInstance(context).logEvent(name, b);
        final String eventMapping = lookupEventMapping(name, remoteConfig.getString("event_map"));
        // The server send applies only to "Keyboard", only for eligible users, and only when
        // isCustomLogDue says a day has passed. It runs after the Analytics log and uses the same
        // bundle.
        if (name.equals("Keyboard") && PhoneLoginActivity.Companion.isEligibleForPhoneLogin(context) && isCustomLogDue()) {
            sendCustomEventToServer(context, name, b);
        }
        if (eventMapping != null) {
            // The mapped name is logged as a second event with no parameters.
            FirebaseAnalytics.getInstance(context).logEvent(eventMapping, null);
        }
    }

    public static void setUserProperty(Context context, String name, String value) {
        FirebaseAnalytics.getInstance(context).setUserProperty(name, value);
    }
}
