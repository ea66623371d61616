/*
 * On process start, sets up the app-wide pieces in a fixed order: the dependency component, the
 * Settings and feedback singletons, Firebase with its Remote Config defaults, and the global HTTP
 * loader with its cache. It then records the first-install details once and starts a background
 * fetch of the advertising id, which is handed to Settings. Settings is initialised before that
 * fetch because the fetch's callback is taken from Settings.getInstance().
 */
package com.android.inputmethod;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import androidx.preference.PreferenceManager;

import com.android.inputmethod.di.component.AppComponent;
import com.android.inputmethod.di.component.AppComponentImpl;
import com.android.inputmethod.di.module.AppModule;
import com.android.inputmethod.latin.AudioAndHapticFeedbackManager;
import com.android.inputmethod.latin.settings.Settings;
import com.example.android.softkeyboard.Helpers.AdvertisingIdTask;
import com.example.android.softkeyboard.R;
import com.google.firebase.FirebaseApp;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import app.res.GlobalSettings;
import okhttp3.OkHttpClient;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The application: builds the app-wide component and sets up what the rest reads from the start
 * (Settings, Firebase with the Remote Config defaults, the first-install fields, the GIF sources'
 * HTTP client), and fetches the advertising id into Settings.
 */
public class ManglishKeyboardApplication extends Application {

    private AppComponent applicationComponent;

    /**
     * The cast only succeeds when the manifest names this class as the application; otherwise it
     * throws ClassCastException.
     */
    public static ManglishKeyboardApplication get(Context context) {
        return (ManglishKeyboardApplication) context.getApplicationContext();
    }

    /**
     * Null until onCreate has run.
     */
    public AppComponent getApplicationComponent() {
        return applicationComponent;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        applicationComponent = AppComponentImpl.builder().setAppModule(new AppModule(this)).build();
        // Must come before the advertising-id task below, which takes its callback from
        // Settings.getInstance().
        Settings.init(this);
        AudioAndHapticFeedbackManager.init(this);
        // The default FirebaseApp has to exist before FirebaseRemoteConfig.getInstance() is called
        // on the next line.
        FirebaseApp.initializeApp(this);
        FirebaseRemoteConfig.getInstance().setDefaultsAsync(R.xml.remote_config_defaults);
        // The cache limit is 8 * 1024 * 1024 = 8,388,608 bytes.
        GlobalSettings.install(new GlobalSettings.Builder().setLoader(new OkHttpClient())
                .setCacheEnabled(true).setSizeLimit(8 * 1024 * 1024));
        recordFirstInstall();
        // The method reference is bound to the Settings instance that exists now; the task passes
        // the id it fetches to setGoogleAdvertisingId.
        new AdvertisingIdTask(this, Settings.getInstance()::setGoogleAdvertisingId).execute();
    }

    /** The version this install started with, written once. */
    private void recordFirstInstall() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // Only the version-code key is checked, so all four values are written on the first launch
        // and never overwritten by later updates.
        if (prefs.contains("first_app_version_code")) return;
        try {
            PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), 0);
            // firstInstallTime is in milliseconds. The formatters use the device's default time
            // zone, and Locale.US keeps the digits ASCII.
            Date installed = new Date(info.firstInstallTime);
            // apply() writes to disk asynchronously, so startup does not wait for the write.
            prefs.edit().putInt("first_app_version_code", info.versionCode)
                    .putString("first_app_version_name", info.versionName)
                    .putString("installed_month", new SimpleDateFormat("yyyy-MM", Locale.US).format(installed))
                    .putString("installed_date", new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(installed))
                    .apply();
        } catch (PackageManager.NameNotFoundException e) {
            // The app's own package always resolves, so a lookup failure is treated as impossible
            // and crashes startup.
            throw new IllegalStateException(e);
        }
    }
}
