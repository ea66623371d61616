// Stand-in for the advertising-id client of Google Play services
// (com.google.android.gms:play-services-ads-identifier), a host service these machines lack: the id
// is a random UUID made once per install and kept in the app's own preferences; ad tracking is
// never limited. Only the members the app (AdvertisingIdTask) and Firebase's measurement call.
package com.google.android.gms.ads.identifier;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class AdvertisingIdClient {
    private static final String PREFERENCES = "advertising_id_client";
    private static final String KEY_ID = "advertising_id";

    public static void setShouldSkipGmsCoreVersionCheck(boolean skip) {
    }

    /**
     * Unlike Play services, which throws when this is called on the main thread, this stub answers
     * on any thread.
     */
    public static synchronized Info getAdvertisingIdInfo(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
        String id = prefs.getString(KEY_ID, null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            prefs.edit().putString(KEY_ID, id).apply();
        }
        return new Info(id, false);
    }

    public static final class Info {
        private final String id;
        private final boolean limitAdTracking;

        public Info(String id, boolean limitAdTracking) {
            this.id = id;
            this.limitAdTracking = limitAdTracking;
        }

        public String getId() {
            return id;
        }

        public boolean isLimitAdTrackingEnabled() {
            return limitAdTracking;
        }
    }
}
