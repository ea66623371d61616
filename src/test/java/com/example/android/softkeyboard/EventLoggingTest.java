package com.example.android.softkeyboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;

import androidx.preference.PreferenceManager;

import com.android.inputmethod.latin.settings.Settings;
import com.example.android.softkeyboard.Helpers.FirebaseEventLogger;
import com.example.android.softkeyboard.stubserver.EventsServer;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;

/** The daily keyboard session event goes to Analytics and, for an eligible install, to the events server. */
@RunWith(RobolectricTestRunner.class)
public class EventLoggingTest {
    private EventsServer server;

    @Before
    public void setUp() throws Exception {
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
        prefs.edit().putInt("first_app_version_code", 553).apply();

        FirebaseEventLogger.logKeyboardSession(app, true, "com.whatsapp");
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
        assertFalse(values.toString(), values.has("phone_number"));

        FirebaseEventLogger.logKeyboardSession(app, false, "com.whatsapp");
        Thread.sleep(300);
        KeyboardOnEditor.idle();
        assertEquals(1, server.received(EventsServer.EVENTS_PATH).size());
    }
}
