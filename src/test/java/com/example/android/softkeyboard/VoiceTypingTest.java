/*
 * Drives the keyboard's voice typing end to end under Robolectric. A fake recognizer package
 * answers the strip's language probe, a tap on the strip's mic opens the voice screen, and the
 * shadow SpeechRecognizer's trigger calls stand in for speech. The static helpers here are also
 * used by VoiceInputScreenTest. Calling installRecognizer or allowVoice before building a
 * KeyboardOnEditor lets the first probe find the receiver; the first test installs later and
 * relies on the no-voice click to probe again. After each click or trigger,
 * KeyboardOnEditor.idle() runs the posted work before anything is asserted.
 */
package com.example.android.softkeyboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Looper;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.BaseInputConnection;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.example.android.softkeyboard.Activities.VoiceTypingExplainerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSpeechRecognizer;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Voice typing on a running keyboard, with Robolectric's SpeechRecognizer as the recognizer. */
@RunWith(RobolectricTestRunner.class)
public class VoiceTypingTest {
    /**
     * Package name that installRecognizer registers with the shadow package manager, so a
     * recognizer package is present.
     */
    private static final String RECOGNIZER_APP = "com.google.android.googlequicksearchbox";

    /** The recognizer app, holding the microphone, answers the strip's probe with these languages. */
    public static void installRecognizer(String... languages) {
        Application app = RuntimeEnvironment.getApplication();
        // The package lists RECORD_AUDIO as both requested and granted, so it reads as a
        // recognizer that may use the microphone.
        PackageInfo info = new PackageInfo();
        info.packageName = RECOGNIZER_APP;
        info.requestedPermissions = new String[]{Manifest.permission.RECORD_AUDIO};
        info.requestedPermissionsFlags = new int[]{PackageInfo.REQUESTED_PERMISSION_GRANTED};
        shadowOf(app.getPackageManager()).installPackage(info);
        // Answers the language-details broadcast by setting result extras, which reach the sender
        // as the broadcast's result. Each call captures its own languages array, so the receiver
        // answers with the list given to that call.
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                Bundle answer = new Bundle();
                answer.putStringArrayList(RecognizerIntent.EXTRA_SUPPORTED_LANGUAGES, new ArrayList<>(Arrays.asList(languages)));
                setResultExtras(answer);
            }
        }, new IntentFilter(RecognizerIntent.ACTION_GET_LANGUAGE_DETAILS));
    }

    /** The strip will offer the mic, and the microphone is allowed. */
    public static void allowVoice() {
        installRecognizer("vi-VN");
        // Grants RECORD_AUDIO to the keyboard's own application; the permission test denies it
        // instead.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
    }

    /** Taps the strip's mic: the voice screen opens and listens. */
    public static ShadowSpeechRecognizer openVoice(KeyboardOnEditor keyboard) {
        keyboard.inputView.findViewById(R.id.voice_action).performClick();
        // Idling runs the click's posted work so that the recognizer exists before it is looked
        // up.
        KeyboardOnEditor.idle();
        // Returns the recognizer created most recently, so after the screen reopens openVoice must
        // be called again to get the new one, as the error test does.
        return shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer());
    }

    /**
     * Builds a results bundle in the recognizer's format; the first argument is the top result and
     * any further ones are the alternatives.
     */
    public static Bundle heard(String... alternatives) {
        Bundle results = new Bundle();
        results.putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, new ArrayList<>(Arrays.asList(alternatives)));
        return results;
    }

    public static boolean voiceShown(KeyboardOnEditor keyboard) {
        // Checks only the view's own visibility flag, unlike isShown, which also needs every
        // parent to be visible.
        return keyboard.inputView.findViewById(R.id.voice_input_view).getVisibility() == View.VISIBLE;
    }

    private static String title(KeyboardOnEditor keyboard) {
        return ((TextView) keyboard.inputView.findViewById(R.id.title_text)).getText().toString();
    }

    @Test
    public void theProbesAnswerSwitchesTheStripBetweenNoVoiceAndTheMic() throws Exception {
        KeyboardOnEditor keyboard = new KeyboardOnEditor();
        View mic = keyboard.inputView.findViewById(R.id.voice_action);
        View noVoice = keyboard.inputView.findViewById(R.id.voice_unavailable_action);
        // With no recognizer package installed, the probe gets no languages, so the strip shows
        // the no-voice button and hides the mic.
        assertTrue(noVoice.isShown());
        assertEquals(View.GONE, mic.getVisibility());

        // The no-voice button says so and asks again; now the recognizer answers for the language.
        installRecognizer("en-US", "vi-VN");
        // The click both shows the toast and probes again; this time the receiver answers, so the
        // mic replaces the no-voice button.
        noVoice.performClick();
        KeyboardOnEditor.idle();
        assertEquals(keyboard.ime.getString(R.string.voice_not_available), ShadowToast.getTextOfLatestToast());
        assertTrue(mic.isShown());
        assertEquals(View.GONE, noVoice.getVisibility());
    }

    @Test
    public void aResultReachesTheEditorWithTheSpokenPunctuationReplaced() throws Exception {
        allowVoice();
        KeyboardOnEditor keyboard = new KeyboardOnEditor();
        ShadowSpeechRecognizer recognizer = openVoice(keyboard);
        assertTrue(voiceShown(keyboard));
        assertEquals(View.GONE, keyboard.inputView.findViewById(R.id.keyboard_view).getVisibility());
        // The recognizer is asked for vi-VN, the only language that allowVoice's receiver lists.
        assertEquals("vi-VN", recognizer.getLastRecognizerIntent().getStringExtra(RecognizerIntent.EXTRA_LANGUAGE));

        // The spoken words "comma" and "question mark" become "," and "?" attached to the word
        // before them, so "hello comma how are you question mark" becomes "hello, how are you?".
        recognizer.triggerOnResults(heard("hello comma how are you question mark"));
        KeyboardOnEditor.idle();
        assertEquals("hello, how are you?", keyboard.text());
        // After a final result, the title goes back to the tap-to-speak prompt.
        assertEquals(keyboard.ime.getString(R.string.tap_to_speak_native), title(keyboard));
    }

    @Test
    public void partialResultsAreComposedUntilTheFinalOne() throws Exception {
        allowVoice();
        KeyboardOnEditor keyboard = new KeyboardOnEditor();
        ShadowSpeechRecognizer recognizer = openVoice(keyboard);
        recognizer.triggerOnPartialResults(heard("good morning"));
        KeyboardOnEditor.idle();
        assertEquals("good morning", keyboard.text());
        // A partial result is held as composing text starting at 0.
        assertEquals(0, BaseInputConnection.getComposingSpanStart(keyboard.editText.getText()));

        recognizer.triggerOnResults(heard("good morning all"));
        KeyboardOnEditor.idle();
        assertEquals("good morning all", keyboard.text());
        // The final result replaces the composing text and commits it; -1 means no composing span
        // is left.
        assertEquals(-1, BaseInputConnection.getComposingSpanStart(keyboard.editText.getText()));
    }

    @Test
    public void aRecognizerErrorShowsItsMessage() throws Exception {
        allowVoice();
        KeyboardOnEditor keyboard = new KeyboardOnEditor();
        ShadowSpeechRecognizer recognizer = openVoice(keyboard);
        recognizer.triggerOnError(SpeechRecognizer.ERROR_NETWORK);
        KeyboardOnEditor.idle();
        // A network error shows its own message in the title.
        assertEquals("Check network connection", title(keyboard));

        // Not recognised: the message, then after 2 s the screen offers to listen again.
        recognizer = openVoice(keyboard);
        recognizer.triggerOnError(SpeechRecognizer.ERROR_NO_MATCH);
        KeyboardOnEditor.idle();
        assertEquals(keyboard.ime.getString(R.string.could_not_recognise_native), title(keyboard));
        // Moving the clock forward by 2 s lets the delayed reset of the title run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(keyboard.ime.getString(R.string.tap_to_speak_native), title(keyboard));
    }

    @Test
    public void withoutTheMicrophonePermissionThePermissionPanelAsksForIt() throws Exception {
        installRecognizer("vi-VN");
        // The recognizer is present, so the mic is offered, but the keyboard itself is denied the
        // microphone. Tapping the mic then shows the permission panel in place of the main layout.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.RECORD_AUDIO);
        KeyboardOnEditor keyboard = new KeyboardOnEditor();
        keyboard.inputView.findViewById(R.id.voice_action).performClick();
        KeyboardOnEditor.idle();
        assertTrue(keyboard.inputView.findViewById(R.id.layout_voice).isShown());
        assertEquals(View.GONE, keyboard.inputView.findViewById(R.id.layout_main).getVisibility());

        keyboard.inputView.findViewById(R.id.go_to_permissions).performClick();
        // Takes the intent that the shadow application recorded when the permissions button
        // started an activity.
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(VoiceTypingExplainerActivity.class.getName(), started.getComponent().getClassName());
        assertTrue(started.getBooleanExtra("ask_permission", false));
    }

    @Test
    public void theScreensKeysActOnTheEditor() throws Exception {
        allowVoice();
        // The editor's action is GO; the assertion below expects Enter to fire it once.
        KeyboardOnEditor keyboard = new KeyboardOnEditor(null, EditorInfo.IME_ACTION_GO);
        List<Integer> actions = new ArrayList<>();
        // Every editor action is recorded. The lambda returns add's result, true, so the action
        // counts as handled.
        keyboard.editText.setOnEditorActionListener((view, action, event) -> actions.add(action));
        openVoice(keyboard).triggerOnResults(heard("ok"));
        KeyboardOnEditor.idle();
        // Traced in order: comma gives "ok,", space "ok, ", period "ok, .", question mark "ok,
        // .?". Enter adds no text and only fires the GO action.
        for (int id : new int[]{R.id.keyboard_comma, R.id.keyboard_space, R.id.keyboard_period,
                R.id.symbol_question_mark, R.id.keyboard_enter}) {
            keyboard.inputView.findViewById(id).performClick();
        }
        KeyboardOnEditor.idle();
        assertEquals("ok, .?", keyboard.text());
        assertEquals(Arrays.asList(EditorInfo.IME_ACTION_GO), actions);

        // Backspace deletes at once and, held, again every 200 ms until released.
        View backspace = keyboard.inputView.findViewById(R.id.keyboard_backspace);
        // Pressing down deletes "?" at once, before any repeat.
        backspace.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        assertEquals("ok, .", keyboard.text());
        // Holding for 500 ms repeats at 200 and 400 ms, removing "." and " " to leave "ok,".
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        backspace.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        // A further second after release deletes nothing, which shows that releasing stops the
        // repeats.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("ok,", keyboard.text());

        // The emoji button leaves the voice screen for the emoji screen.
        keyboard.inputView.findViewById(R.id.btn_emoji).performClick();
        KeyboardOnEditor.idle();
        assertTrue(!voiceShown(keyboard) && keyboard.inputView.findViewById(R.id.emoji_screen).isShown());
    }
}
