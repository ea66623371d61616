/*
 * Checks the privacy consent activity the keyboard starts on an editor, with a local events server
 * on the reject_report_url port recording the report that a rejection posts. Either answer is
 * stored under new_consent, and the activity then finishes with result code 4. After acceptance, a
 * new keyboard starts no further activity.
 */
package com.example.android.softkeyboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.widget.TextView;

import androidx.preference.PreferenceManager;

import com.android.inputmethod.latin.settings.Settings;
import com.example.android.softkeyboard.Activities.PrivacyDialogActivity;
import com.example.android.softkeyboard.stubserver.EventsServer;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;

/** The consent dialog, as the smart prediction choice starts it: each answer is stored and returned as result 4. */
@RunWith(RobolectricTestRunner.class)
public class PrivacyConsentTest {
    private EventsServer server;
    /**
     * These are the default preferences, read back to check the stored new_consent answer.
     */
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());

    @Before
    public void setUp() throws Exception {
        server = new EventsServer(Uri.parse(FirebaseRemoteConfig.getInstance().getString("reject_report_url")).getPort());
        server.start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** The keyboard asks for consent when it first starts on an editor. */
    private static PrivacyDialogActivity dialog() throws Exception {
        // Creating the keyboard is what starts the activity. Robolectric records the intent
        // instead of launching it, so the helper builds the activity from that intent.
        new KeyboardOnEditor();
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(PrivacyDialogActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(PrivacyDialogActivity.class, intent).setup().get();
    }

    @Test
    public void acceptStoresYesAndAnswers4() throws Exception {
        PrivacyDialogActivity dialog = dialog();
        dialog.findViewById(R.id.btn_accept).performClick();
        assertEquals("yes", prefs.getString("new_consent", null));
        assertEquals(4, shadowOf(dialog).getResultCode());
        assertTrue(dialog.isFinishing());
        new KeyboardOnEditor();
        // Once consent is stored, a new keyboard queues no activity.
        assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void detailsWithoutThePolicyLinkShowAndAcceptStoresYes() throws Exception {
        new KeyboardOnEditor();
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // The default is set after the intent is taken but before the activity is built, so the
        // activity built next shows this text.
        FirebaseRemoteConfig.getInstance().setDefaultsAsync(Map.of("privacy_dialog_details", "We send the words you type to our server."));
        PrivacyDialogActivity dialog = Robolectric.buildActivity(PrivacyDialogActivity.class, intent).setup().get();
        assertEquals("We send the words you type to our server.",
                ((TextView) dialog.findViewById(R.id.privacy_dialog_details)).getText().toString());
        dialog.findViewById(R.id.btn_accept).performClick();
        assertEquals("yes", prefs.getString("new_consent", null));
        assertEquals(4, shadowOf(dialog).getResultCode());
    }

    @Test
    public void rejectStoresNoAnswers4AndReportsTheRejection() throws Exception {
        PrivacyDialogActivity dialog = dialog();
        dialog.findViewById(R.id.btn_reject).performClick();
        assertEquals("no", prefs.getString("new_consent", null));
        assertEquals(4, shadowOf(dialog).getResultCode());
        assertTrue(dialog.isFinishing());
        // The rejection report arrives asynchronously, so the test polls until the server records
        // a post.
        assertTrue(KeyboardOnEditor.waitFor(() -> !server.received(EventsServer.REJECT_PATH).isEmpty()));
        Map<String, String> post = server.received(EventsServer.REJECT_PATH).get(0);
        // The post names keyboard as its source and carries the same unique id that Settings
        // holds.
        assertEquals("keyboard", post.get("from"));
        assertEquals(Settings.getInstance().getUniqueId(), post.get("uuid"));
    }
}
