package com.example.android.softkeyboard;

import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.List;

/** Test shadow of Firebase Analytics: keeps the events the app logs (Analytics collects nothing here). */
@Implements(FirebaseAnalytics.class)
public class AnalyticsEvents {
    /**
     * These lists are static, so events from every shadow instance land in the same lists. The two
     * lists stay index-aligned.
     */
    public static final List<String> names = new ArrayList<>();
    public static final List<Bundle> params = new ArrayList<>();

    @Implementation
    public void logEvent(String name, Bundle bundle) {
        names.add(name);
        params.add(bundle);
    }

    /** The parameters of the last event of this name, or null. */
    public static Bundle last(String name) {
        // lastIndexOf picks the most recent of repeated events.
        int index = names.lastIndexOf(name);
        return index < 0 ? null : params.get(index);
    }
}
