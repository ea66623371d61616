package com.example.android.softkeyboard.UserDataAnalytics;

import android.content.Context;

import com.android.inputmethod.latin.settings.Settings;
import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.example.android.softkeyboard.RequestManager;

import java.util.HashMap;
import java.util.Map;

/**
 * Reports the user's data choices (such as a refused consent) to the analytics server.
 */
public class UserDataManager {
    private static UserDataManager instance;
    private final Context context;

    private UserDataManager(Context context) {
        // The application context is kept so that the singleton never holds on to an activity.
        this.context = context.getApplicationContext();
    }

    public static synchronized UserDataManager getInstance(Context context) {
        // Only the first caller's context is used; later arguments are ignored.
        if (instance == null) instance = new UserDataManager(context);
        return instance;
    }

    /** Posts the event with the screen it came from and this install's id; the answer is ignored. */
    public void reportEvent(String url, String from) {
        StringRequest request = new StringRequest(Request.Method.POST, url, response -> { }, error -> { }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                // The id is read when Volley builds the request body, not when reportEvent runs.
                params.put("uuid", Settings.getInstance().getUniqueId());
                // A null from is sent as the text "null" rather than being left out.
                params.put("from", String.valueOf(from));
                return params;
            }
        };
        RequestManager.Companion.getInstance(context).addToRequestQueue(request);
    }
}
