/*
 * Opens links for the keyboard app and checks whether the app has been updated since install.
 * openPlayStore first tries a market: URI and, if no app handles it, falls back to the web store
 * page. openUrl and openCustomTab both first run the link through replaceTrackingPlaceholders,
 * which fills in a fresh click id and the stored advertising id. openCustomTab falls back to
 * openUrl when no browser can show a Custom Tab.
 */
package com.example.android.softkeyboard.Helpers;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;

import androidx.browser.customtabs.CustomTabColorSchemeParams;
import androidx.browser.customtabs.CustomTabsIntent;
import androidx.core.content.ContextCompat;

import com.android.inputmethod.latin.settings.Settings;
import com.example.android.softkeyboard.R;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.Random;

public class LinkUtils {

    /**
     * The click id is 12 characters drawn from 1 to 9, so it never contains the digit 0 and never
     * has a leading zero.
     */
    private static String generateClickId() {
        return randomDigits("123456789",12);
    }

    private static String randomDigits(String alphabet, int len) {
        StringBuilder result = new StringBuilder();

        // Each character is picked independently and uniformly from the alphabet, so len 12 gives
        // 9^12 possible ids.
        Random rand  = new Random();

        for(int i = 0; i < len; i++) {
            result.append(alphabet.charAt(rand.nextInt(alphabet.length())));
        }

        return result.toString();
    }

    public static void openPlayStore(Context context, String packageName, String referral, boolean newStack) {

        String params = referral != null ? "&" + referral: "";
        Uri marketUri = Uri.parse("market://details?id=" + packageName + params);
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, marketUri);
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                    Intent.FLAG_ACTIVITY_NEW_DOCUMENT);

            // Callers must pass newStack true when the context is not an Activity, because Android
            // refuses to start an activity from such a context without NEW_TASK.
            if(newStack) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }

            context.startActivity(intent);
        }
        catch (ActivityNotFoundException e) {
            // Same flags and parameters as the market attempt, but this second startActivity has
            // no catch, so an ActivityNotFoundException here reaches the caller.
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(
                    "http://play.google.com/store/apps/details?id=" + packageName + params
            ));
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                    Intent.FLAG_ACTIVITY_NEW_DOCUMENT);

            if(newStack) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }

            context.startActivity(intent);
        }
    }

    public static boolean isFirstInstall(Context context) {
        try {
            PackageInfo pi = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);

            long time = pi.firstInstallTime;
            long updTime = pi.lastUpdateTime;

            // Install and last-update times are equal only until the first update, so this is true
            // on a fresh install and false afterwards or when the package lookup fails.
            return time == updTime;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return false;
        }
    }

    public static boolean openUrl(Context context, String link) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // NEW_TASK is always set, so any Context, including a service, can be passed.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setData(Uri.parse(replaceTrackingPlaceholders(context, link)));

        try {
            context.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException ex) {
            // Returns false after logging when no app can handle the URI.
            FirebaseCrashlytics.getInstance().recordException(ex);
        }
        return false;
    }

    public static void openCustomTab(Context context, String link) {
        String url = replaceTrackingPlaceholders(context, link);

        CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();
        CustomTabColorSchemeParams.Builder params = new CustomTabColorSchemeParams.Builder();
        params.setToolbarColor(ContextCompat.getColor(context, R.color.colorPrimary));
        builder.setDefaultColorSchemeParams(params.build());
        builder.setShowTitle(true);

        CustomTabsIntent customTabsIntent = builder.build();
        // NEW_TASK is added to the wrapped intent so the tab can be launched from a non-Activity
        // context.
        customTabsIntent.intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            customTabsIntent.launchUrl(context, Uri.parse(url));
        }catch (ActivityNotFoundException ex) {
            // The original link is passed, not url, so openUrl substitutes again and the fallback
            // gets a different click id than the failed Custom Tab launch.
            openUrl(context, link);
            FirebaseCrashlytics.getInstance().recordException(ex);
        }
    }

    public static String replaceTrackingPlaceholders(Context context, String link) {
        String placeholderClickId = "{CLICK_ID}";
        String placeholderAdvertisingId = "{GOOGLE_ID}";
        // A new click id is generated on every call, and String.replace substitutes every
        // occurrence of each placeholder.
        String clickId = LinkUtils.generateClickId();
        String advertisingId = Settings.getInstance().getGoogleAdvertisingId();
        return link
                .replace(placeholderClickId, clickId)
                .replace(placeholderAdvertisingId, advertisingId);
    }
}
