/*
 * Drives the keyboard through KeyboardOnEditor against a local transliteration server, which is
 * started before each test on the port of the transliteration_url Remote Config value and stopped
 * after it, so the words the keyboard sends land in that server's recorded texts and itcs. Tests
 * type keys, wait for the candidate strip to change, and check the editor text, the loading view
 * and what the server received. Some flip Settings tab switches through toggle first, and keys
 * pressed afterwards follow the new setting.
 */
package com.example.android.softkeyboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.net.Uri;
import android.view.View;

import com.example.android.softkeyboard.stubserver.TransliterationServer;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The keyboard on an editor: keys type, the strip shows the server's Malayalam candidates; the
 * typing switches of the Settings tab act on them.
 */
@RunWith(RobolectricTestRunner.class)
public class KeyboardTypingTest {
    private TransliterationServer server;
    private KeyboardOnEditor keyboard;

    @Before
    public void setUp() throws Exception {
        // The port is taken from the configured URL, so the keyboard's requests reach this server
        // without any change to its address.
        server = new TransliterationServer(
                Uri.parse(FirebaseRemoteConfig.getInstance().getString("transliteration_url")).getPort());
        server.start();
        // Built after start, so the first keystrokes already find the server listening.
        keyboard = new KeyboardOnEditor();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void typedWordShowsServerCandidatesAndPickingOneReplacesIt() throws Exception {
        keyboard.type("malayalam");
        // Candidates arrive asynchronously from the server, so the check polls through waitFor
        // instead of asserting once.
        assertTrue(KeyboardOnEditor.waitFor(() -> keyboard.candidates().contains("മലയലം")));
        // Checks the last request, since each keystroke of the word can send a shorter prefix
        // before it.
        assertEquals("malayalam", server.requestedTexts().get(server.requestedTexts().size() - 1));
        assertEquals("ml-t-i0-und", server.requestedItcs().get(0));
        // The editor keeps the Latin letters until a candidate is picked.
        assertEquals("malayalam", keyboard.text());

        // Picking the candidate replaces the typed word and adds a space, as the expected "മലയലം "
        // shows.
        keyboard.candidateView("മലയലം").performClick();
        KeyboardOnEditor.idle();
        assertEquals("മലയലം ", keyboard.text());
    }

    @Test
    public void wordsWithDigitsOrUrlsAreNotSentToTheServer() throws Exception {
        // Calling handleKeyCode directly with the digit makes "a1" a word that contains a digit.
        keyboard.ime.handleKeyCode('a', 0, 0, false);
        keyboard.ime.handleKeyCode('1', 0, 0, false);
        keyboard.type("www");
        keyboard.press(".");
        keyboard.type("com");
        // No candidate is expected here, so a fixed sleep followed by idle gives any request time
        // to arrive before the check that none of them carried a digit or a dot.
        Thread.sleep(300);
        KeyboardOnEditor.idle();
        // The recorded texts are the assertion message, so a failure prints what was sent.
        assertTrue(server.requestedTexts().toString(), server.requestedTexts().stream()
                .noneMatch(text -> text.contains("1") || text.contains(".")));
    }

    @Test
    public void aWordStartingWithHttpShowsAsTypedWithoutLoading() throws Exception {
        keyboard.type("https");
        View loading = keyboard.inputView.findViewById(R.id.loading_animation);
        // The word comes back as typed, and the loading animation must end GONE rather than stay
        // visible.
        assertTrue(KeyboardOnEditor.waitFor(() -> keyboard.candidates().contains("https")));
        assertEquals(View.GONE, loading.getVisibility());
    }

    @Test
    public void failedRequestClearsLoadingAndKeepsTheTypedWord() throws Exception {
        // Stopping the server before typing makes the request fail, and the strip falls back to
        // the typed word.
        server.stop();
        keyboard.type("kerala");
        View loading = keyboard.inputView.findViewById(R.id.loading_animation);
        assertTrue(KeyboardOnEditor.waitFor(() -> keyboard.candidates().contains("kerala")));
        assertEquals(View.GONE, loading.getVisibility());
        assertEquals("kerala", keyboard.text());
    }

    @Test
    public void shiftCapitalisesTheNextLetterAndADoubleTapLocksCapitals() throws Exception {
        // onLanguageToggled(false) switches to English. Trace: ⇧ gives shift mode 1, so A is
        // capital and b is not. ⇧ then ⬆ give mode 3, so C and D stay capital until ⇪ ends the
        // lock before e, which yields AbCDe.
        keyboard.ime.onLanguageToggled(false);
        keyboard.press("⇧");
        assertEquals(1, keyboard.ime.mKeyboardSwitcher.getKeyboardShiftMode());
        keyboard.press("A");
        keyboard.press("b");
        keyboard.press("⇧");
        keyboard.press("⬆");
        assertEquals(3, keyboard.ime.mKeyboardSwitcher.getKeyboardShiftMode());
        keyboard.type("CD");
        keyboard.press("⇪");
        keyboard.press("e");
        assertEquals("AbCDe", keyboard.text());
    }

    @Test
    public void englishModeCommitsLettersWithoutSuggestions() throws Exception {
        // In English mode nothing goes to the server. The sleep gives a stray request time to
        // arrive before the empty-list check.
        keyboard.ime.onLanguageToggled(false);
        keyboard.type("hello");
        keyboard.press("space");
        Thread.sleep(200);
        KeyboardOnEditor.idle();
        assertEquals("hello ", keyboard.text());
        assertTrue(server.requestedTexts().isEmpty());
    }

    /** Flips the switch in the Settings tab. */
    private static void toggle(String key) {
        // settingsTab builds a new home activity each time, and the click flips the stored setting
        // that later keyboards read.
        SettingsTabTest.settingsTab().findPreference(key).performClick();
    }

    /** Types the word and waits for its candidates; returns the first. */
    private String typeWord(String word) throws InterruptedException {
        keyboard.type(word);
        // Waits for any candidate, because the one at index 0 is the one space commits.
        assertTrue(KeyboardOnEditor.waitFor(() -> !keyboard.candidates().isEmpty()));
        return keyboard.candidates().get(0);
    }

    @Test
    public void spaceCommitsTheFirstCandidateAndBackspaceBringsBackTheWordAsTyped() throws Exception {
        String best = typeWord("kadal");
        keyboard.press("space");
        assertEquals(best + " ", keyboard.text());
        // Proves the first candidate differs from the Latin letters, so the space really replaced
        // the word.
        assertFalse(best.equals("kadal"));
        // Backspace right after the committing space restores the word as typed, and its
        // candidates return.
        keyboard.press("⌫");
        assertEquals("kadal", keyboard.text());
        assertTrue(KeyboardOnEditor.waitFor(() -> keyboard.candidates().contains(best)));
    }

    @Test
    public void withUndoOffBackspaceDeletesOneAndWithAutoReplaceOffSpaceKeepsTheWord() throws Exception {
        // With revert_word flipped, backspace after the space removes only the space, which leaves
        // best.
        toggle("revert_word");
        String best = typeWord("kadal");
        keyboard.press("space");
        keyboard.press("⌫");
        assertEquals(best, keyboard.text());

        // With auto_replace flipped, space keeps the typed letters. Trace: best, then a space,
        // then "kadal" and a space give best + " kadal ".
        toggle("auto_replace");
        keyboard.press("space");
        typeWord("kadal");
        keyboard.press("space");
        assertEquals(best + " kadal ", keyboard.text());
    }

    @Test
    public void aSecondSpaceAfterAWordGivesAFullStopUnlessTurnedOff() throws Exception {
        // The Malayalam word ends with a vowel sign (പനി).
        String best = typeWord("pani");
        keyboard.press("space");
        keyboard.press("space");
        // The second space turns the first one into ". ".
        assertEquals(best + ". ", keyboard.text());

        // Once the switch is off, two spaces stay as two spaces, giving the trailing "  ".
        toggle("pref_key_use_double_space_period");
        typeWord("pani");
        keyboard.press("space");
        keyboard.press("space");
        assertEquals(best + ". " + best + "  ", keyboard.text());
    }

    @Test
    public void heldLettersTypeTheirSymbolsUnlessTurnedOff() throws Exception {
        // With symbols on, the q key shows its symbol in its label "q1". Long presses on q, l and
        // m type 1, ) and ?.
        assertEquals("q1", keyboard.key("q").getText().toString());
        keyboard.key("q").performLongClick();
        keyboard.key("l").performLongClick();
        keyboard.key("m").performLongClick();
        assertEquals("1)?", keyboard.text());

        toggle("long_press_for_symbols");
        // The keyboard built after the switch shows only q on that key and ignores a long press.
        keyboard = new KeyboardOnEditor();
        assertEquals("q", keyboard.key("q").getText().toString());
        // performLongClick returns false when nothing handles the long press.
        assertFalse(keyboard.key("q").performLongClick());
        assertEquals("", keyboard.text());
    }
}
