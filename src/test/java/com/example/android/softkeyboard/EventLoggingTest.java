/*
 * Tests event logging against a local events server and an AnalyticsEvents shadow. The server
 * listens on the port taken from the events_url remote config value, so the keyboard's posts reach
 * it, and it is started before and stopped after every test. The first test checks the daily
 * session post and its fields, then that a second keyboard the same day posts nothing more. The
 * second test records the Analytics bundles for a search field and a picked online candidate.
 */
package com.example.android.softkeyboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.inputmethod.EditorInfo;

import androidx.preference.PreferenceManager;

import com.android.inputmethod.latin.settings.Settings;
import com.example.android.softkeyboard.stubserver.EventsServer;
import com.example.android.softkeyboard.stubserver.TransliterationServer;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Map;

/**
 * The keyboard's events: its daily session goes to Analytics and, for an eligible install, to the
 * events server; a search field and a picked candidate go to Analytics.
 */
@RunWith(RobolectricTestRunner.class)
public class EventLoggingTest {
    private EventsServer server;

    @Before
    public void setUp() throws Exception {
        // Only the port is taken from the configured URL; the server binds to that port.
        server = new EventsServer(Uri.parse(FirebaseRemoteConfig.getInstance().getString("events_url")).getPort());
        server.start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void keyboardSessionReachesTheEventsServerOnceADay() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
        // The post echoes this stored version code back as firstAppVersionCode.
        prefs.edit().putInt("first_app_version_code", 553).apply();

        new KeyboardOnEditor("com.whatsapp", EditorInfo.IME_NULL);
        // waitFor polls until the log timestamp is set, which happens once the session post has
        // been made.
        assertTrue(KeyboardOnEditor.waitFor(() -> Settings.getInstance().getLastCustomLogTimestamp() > 0));
        Map<String, String> post = server.received(EventsServer.EVENTS_PATH).get(0);
        assertEquals(Settings.getInstance().getUniqueId(), post.get("user"));
        assertEquals("553", post.get("firstAppVersionCode"));
        assertEquals("6.7.0", post.get("firstAppVersion"));
        assertEquals(prefs.getString("installed_month", null), post.get("installedMonth"));
        assertEquals(prefs.getString("installed_date", null), post.get("installedDate"));
        JSONObject event = new JSONObject(post.get("events"));
        assertEquals("Keyboard", event.getString("name"));
        assertEquals("670", event.getString("appVersionCode"));
        JSONObject values = event.getJSONObject("values");
        assertEquals("Malayalam", values.getString("item_variant"));
        assertEquals("com.whatsapp", values.getString("used_in_app"));
        assertEquals(1, values.getLong("extend_session"));
        assertEquals("default", values.getString("group"));
        // The session values must not carry a phone_number key.
        assertFalse(values.toString(), values.has("phone_number"));

        new KeyboardOnEditor("com.whatsapp", EditorInfo.IME_NULL);
        // Sleeping and idling gives a second post time to arrive; the count must stay at one
        // because the daily log already ran.
        Thread.sleep(300);
        KeyboardOnEditor.idle();
        assertEquals(1, server.received(EventsServer.EVENTS_PATH).size());
    }

    @Test
    @Config(shadows = AnalyticsEvents.class)
    public void aSearchFieldAndAPickedCandidateAreLogged() throws Exception {
        // Candidates come from a local server on the transliteration_url port, and it is stopped
        // in finally even if an assertion fails.
        TransliterationServer words = new TransliterationServer(
                Uri.parse(FirebaseRemoteConfig.getInstance().getString("transliteration_url")).getPort());
        words.start();
        try {
            KeyboardOnEditor keyboard = new KeyboardOnEditor("com.whatsapp", EditorInfo.IME_ACTION_SEARCH);
            // last returns the most recent bundle logged under that event name.
            assertEquals("com.whatsapp", AnalyticsEvents.last("keyboard_opened_in_search").getString("used_in_app"));
            assertEquals("Malayalam", AnalyticsEvents.last("Keyboard").getString("item_variant"));
            keyboard.type("malayalam");
            assertTrue(KeyboardOnEditor.waitFor(() -> keyboard.candidates().contains("മലയലം")));
            int position = keyboard.candidates().indexOf("മലയലം");
            keyboard.candidateView("മലയലം").performClick();
            Bundle prediction = AnalyticsEvents.last("prediction_ml_online");
            // The logged position is the candidate's index in the candidate list at the moment it
            // was picked.
            assertEquals(position, prediction.getInt("position"));
            assertEquals("com.whatsapp", prediction.getString("used_in_app"));
        } finally {
            words.stop();
        }
    }
}
