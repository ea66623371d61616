/*
 * Tests the screen for adding one's own English-to-native word pairs, opened from the Settings
 * tab, and the list that deletes them. A stub events server listens on the port of the
 * missing_words_url remote value, so a saved word's report can be caught and read. setUp empties
 * the shared word store, and each test adds the words it needs. A valid entry goes through a
 * confirmation dialog, and only after it is the word stored and posted. Invalid input puts an
 * error on the field at fault instead.
 */
package com.example.android.softkeyboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.preference.PreferenceFragmentCompat;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.android.inputmethod.latin.settings.Settings;
import com.example.android.softkeyboard.Activities.HomeActivity;
import com.example.android.softkeyboard.stubserver.EventsServer;
import com.example.android.softkeyboard.usernativewords.UserNativeWordEntryActivity;
import com.example.android.softkeyboard.usernativewords.UserNativeWordListActivity;
import com.example.android.softkeyboard.usernativewords.UserNativeWordStore;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Map;

/** Own native words: the entry screen (from the Settings tab) checks and saves them, the list deletes them. */
@RunWith(RobolectricTestRunner.class)
public class UserNativeWordsTest {
    private EventsServer server;
    private UserNativeWordStore store;

    @Before
    public void setUp() throws Exception {
        server = new EventsServer(Uri.parse(FirebaseRemoteConfig.getInstance().getString("missing_words_url")).getPort());
        server.start();
        store = UserNativeWordStore.getInstance(RuntimeEnvironment.getApplication());
        // The store is a process-wide singleton, so words of earlier tests are still in it.
        for (UserNativeWordStore.Word word : store.getAllWords()) store.deleteWord(word.id);
    }

    @After
    public void tearDown() {
        // Stopping the server frees its port for the next test's server.
        server.stop();
    }

    /** The entry screen as the Settings tab's "saved_words" opens it. */
    private static UserNativeWordEntryActivity entry() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        ((ViewPager) home.findViewById(R.id.home_pager)).setCurrentItem(1);
        KeyboardOnEditor.idle();
        // Clicks saved_words on the preference fragment, then builds the entry screen from the
        // Intent that click started.
        for (Fragment fragment : home.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof PreferenceFragmentCompat) {
                ((PreferenceFragmentCompat) fragment).findPreference("saved_words").performClick();
            }
        }
        return Robolectric.buildActivity(UserNativeWordEntryActivity.class,
                shadowOf(home).getNextStartedActivity()).setup().get();
    }

    private static void enter(UserNativeWordEntryActivity entry, String english, String nativeWord) {
        ((EditText) entry.findViewById(R.id.etEnglishWord)).setText(english);
        ((EditText) entry.findViewById(R.id.etNativeWord)).setText(nativeWord);
        entry.findViewById(R.id.btnSaveWord).performClick();
        // Idles so that validation and any dialog have run before the caller checks.
        KeyboardOnEditor.idle();
    }

    @Test
    public void entryRefusesAnEmptyOrDuplicateWord() {
        store.addWord("amma", "അമ്മ");
        UserNativeWordEntryActivity entry = entry();
        EditText english = entry.findViewById(R.id.etEnglishWord);
        EditText nativeWord = entry.findViewById(R.id.etNativeWord);

        // A native text containing a space is refused, with "Can't be empty" on the native field.
        enter(entry, "achan", "അച്ഛൻ അമ്മ");
        assertEquals("Can't be empty", String.valueOf(nativeWord.getError()));
        // A digit in the English word is refused the same way on the English field, and the native
        // field's error is cleared.
        enter(entry, "achan1", "അച്ഛൻ");
        assertNull(nativeWord.getError());
        assertEquals("Can't be empty", String.valueOf(english.getError()));
        // amma is already stored, so a second pair for it is refused.
        enter(entry, "amma", "അമ്മേ");
        assertEquals("English word already in use", String.valueOf(english.getError()));

        // No confirmation dialog opened, and the stored amma pair is unchanged.
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals("അമ്മ", store.getWordByEnglish("amma").nativeWord);
        assertEquals(1, store.getAllWords().size());
    }

    @Test
    public void confirmedWordIsStoredAndReportedToTheServer() throws Exception {
        UserNativeWordEntryActivity entry = entry();
        // Valid input opens a confirmation dialog, and nothing is stored until it is accepted.
        enter(entry, "achan", "അച്ഛൻ");
        assertTrue(store.isEmpty());

        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        KeyboardOnEditor.idle();
        assertEquals("അച്ഛൻ", store.getWordByEnglish("achan").nativeWord);
        // Accepting stores the pair and empties the English field for the next word.
        assertEquals("", ((EditText) entry.findViewById(R.id.etEnglishWord)).getText().toString());
        // The report is posted off the main thread, so the server is polled until it holds one.
        assertTrue(KeyboardOnEditor.waitFor(() -> !server.received(EventsServer.MISSING_WORDS_PATH).isEmpty()));
        Map<String, String> post = server.received(EventsServer.MISSING_WORDS_PATH).get(0);
        assertEquals("achan", post.get("word_en"));
        assertEquals("അച്ഛൻ", post.get("word_lang"));
        assertEquals("0", post.get("from_suggestion"));
        assertEquals("0", post.get("is_fst"));
        assertEquals(Settings.getInstance().getUniqueId(), post.get("uuid"));
        assertEquals("670", post.get("app_version_code"));
    }

    @Test
    public void listSelectsByLongPressThenTapsAndDeletes() {
        store.addWord("achan", "അച്ഛൻ");
        store.addWord("amma", "അമ്മ");
        store.addWord("kuttan", "കുട്ടൻ");
        UserNativeWordEntryActivity entry = entry();
        entry.findViewById(R.id.tvViewSavedWords).performClick();
        UserNativeWordListActivity list = Robolectric.buildActivity(UserNativeWordListActivity.class,
                shadowOf(entry).getNextStartedActivity()).setup().get();
        KeyboardOnEditor.idle();
        RecyclerView rows = list.findViewById(R.id.rvUserNativeWords);
        View delete = list.findViewById(R.id.btnDelete);
        // One row per stored word, in the order they were added.
        assertEquals(3, rows.getChildCount());

        // A tap before any long press selects nothing, so the delete button stays hidden.
        rows.getChildAt(0).performClick();
        assertEquals(View.GONE, delete.getVisibility());
        // A long press starts selection with row 0, and the later tap adds row 2.
        rows.getChildAt(0).performLongClick();
        rows.getChildAt(2).performClick();
        KeyboardOnEditor.idle();
        assertEquals(View.VISIBLE, delete.getVisibility());
        assertTrue(delete.isEnabled());

        delete.performClick();
        KeyboardOnEditor.idle();
        // Rows 0 and 2, achan and kuttan, are deleted, leaving amma; with nothing selected the
        // button hides again.
        assertEquals(1, store.getAllWords().size());
        assertEquals("amma", store.getAllWords().get(0).english);
        assertEquals(1, rows.getAdapter().getItemCount());
        assertEquals(View.GONE, delete.getVisibility());
    }
}
