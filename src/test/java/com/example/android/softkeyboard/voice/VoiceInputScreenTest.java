/*
 * Checks the voice screen's rules through VoiceTypingTest's helpers. It covers spoken punctuation
 * being rewritten, how alternatives become SuggestionSpans on the words of the top result that
 * differ, the notes editor case, an empty result list, and the idle close timer. Each test calls
 * allowVoice, builds a keyboard and feeds results through the shadow recognizer.
 */
package com.example.android.softkeyboard.voice;

import static com.example.android.softkeyboard.VoiceTypingTest.heard;
import static com.example.android.softkeyboard.VoiceTypingTest.allowVoice;
import static com.example.android.softkeyboard.VoiceTypingTest.openVoice;
import static com.example.android.softkeyboard.VoiceTypingTest.voiceShown;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.text.Editable;
import android.text.style.SuggestionSpan;
import android.view.inputmethod.EditorInfo;

import com.example.android.softkeyboard.KeyboardOnEditor;
import com.example.android.softkeyboard.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSpeechRecognizer;

import java.time.Duration;

/** The voice screen's rules: the replacements, the alternatives' alignment and the idle close. */
@RunWith(RobolectricTestRunner.class)
public class VoiceInputScreenTest {

    /** The alternatives the editor's text offers at each word that has some. */
    private static String suggestions(Editable text) {
        // For each span, appends the covered word, its suggestions joined by "|", then ";".
        // "seesea;" thus means "see" offers "sea", and an empty string means no spans.
        StringBuilder found = new StringBuilder();
        for (SuggestionSpan span : text.getSpans(0, text.length(), SuggestionSpan.class)) {
            found.append(text.subSequence(text.getSpanStart(span), text.getSpanEnd(span)))
                    .append(String.join("|", span.getSuggestions())).append(";");
        }
        return found.toString();
    }

    @Test
    public void theReplacementsRewriteEveryAlternativeBeforeTheyAreAligned() throws Exception {
        allowVoice();
        KeyboardOnEditor keyboard = new KeyboardOnEditor();
        // Both alternatives are rewritten first, to "see you.\nbye!" and "sea you.\nbye!". They
        // then line up word by word, so only "see" differs; the commit also ends with a space.
        openVoice(keyboard).triggerOnResults(heard("see you full stop new line bye exclamation mark",
                "sea you full stop new line bye exclamation mark"));
        KeyboardOnEditor.idle();
        assertEquals("see you.\nbye! ", keyboard.text());
        assertEquals("seesea;", suggestions(keyboard.editText.getText()));
    }

    @Test
    public void eachDifferingWordOffersTheOtherAlternativesWordings() throws Exception {
        allowVoice();
        KeyboardOnEditor keyboard = new KeyboardOnEditor();
        // The first alternative is committed. The second differs only at "green" and the third
        // only at "like", so two spans each hold a single suggestion.
        openVoice(keyboard).triggerOnResults(heard("I like green tea", "I like grain tea", "I liked green tea"));
        KeyboardOnEditor.idle();
        Editable text = keyboard.editText.getText();
        assertEquals("I like green tea ", text.toString());
        SuggestionSpan[] spans = text.getSpans(0, text.length(), SuggestionSpan.class);
        assertEquals(2, spans.length);
        assertEquals("like", text.subSequence(text.getSpanStart(spans[0]), text.getSpanEnd(spans[0])).toString());
        assertArrayEquals(new String[]{"liked"}, spans[0].getSuggestions());
        assertEquals("green", text.subSequence(text.getSpanStart(spans[1]), text.getSpanEnd(spans[1])).toString());
        assertArrayEquals(new String[]{"grain"}, spans[1].getSuggestions());
    }

    @Test
    public void notesEditorsGetTheTopResultWithoutAlternatives() throws Exception {
        allowVoice();
        // In the notes editor's package, the top result is committed with no spans and no trailing
        // space.
        KeyboardOnEditor keyboard = new KeyboardOnEditor("com.google.android.keep", EditorInfo.IME_NULL);
        openVoice(keyboard).triggerOnResults(heard("I like green tea", "I like grain tea"));
        KeyboardOnEditor.idle();
        assertEquals("I like green tea", keyboard.text());
        assertEquals("", suggestions(keyboard.editText.getText()));

        // The next utterance is spaced from the word before it.
        openVoice(keyboard).triggerOnResults(heard("now", "no"));
        KeyboardOnEditor.idle();
        // The second utterance "now" is joined after a space, and its alternative "no" offers
        // nothing.
        assertEquals("I like green tea now", keyboard.text());
    }

    @Test
    public void anEmptyResultListCommitsNothing() throws Exception {
        allowVoice();
        KeyboardOnEditor keyboard = new KeyboardOnEditor();
        // heard() with no arguments gives an empty list: nothing is committed and the screen stays
        // open.
        openVoice(keyboard).triggerOnResults(heard());
        KeyboardOnEditor.idle();
        assertEquals("", keyboard.text());
        assertTrue(voiceShown(keyboard));
    }

    @Test
    public void theScreenClosesAfter20SecondsWithoutSpeechButNotWhileListening() throws Exception {
        allowVoice();
        KeyboardOnEditor keyboard = new KeyboardOnEditor();
        ShadowSpeechRecognizer recognizer = openVoice(keyboard);
        // While the recognizer is listening, 30 s pass without the screen closing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        assertTrue(voiceShown(keyboard));

        recognizer.triggerOnResults(heard("hello"));
        // After a result, 19 s keep the screen open and the 20th second closes it, back to the
        // keyboard, with the committed text kept.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(19));
        assertTrue(voiceShown(keyboard));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(voiceShown(keyboard));
        assertTrue(keyboard.inputView.findViewById(R.id.keyboard_view).isShown());
        assertEquals("hello", keyboard.text());
    }
}
