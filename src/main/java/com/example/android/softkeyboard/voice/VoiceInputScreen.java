/*
 * Runs the voice-typing panel of the keyboard: it starts a platform SpeechRecognizer, shows its
 * progress, and writes the recognised speech into the current editor. Partial hypotheses are shown
 * as composing text. When the final hypotheses arrive, the top one is committed, either as plain
 * text or, if several hypotheses differ, as text with SuggestionSpans that offer the other
 * wordings. setupViews must run first, since every other view-touching method uses the fields it
 * assigns. After that, show or a mic tap starts listening, and the recognizer callbacks move the
 * panel through its states until commitResults and resetVoiceInput return it to idle. All timers
 * share one Handler, and every reset re-arms a delayed close of the whole panel.
 */
package com.example.android.softkeyboard.voice;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.speech.RecognitionListener;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;
import android.text.InputType;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.BackgroundColorSpan;
import android.text.style.SuggestionSpan;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputConnection;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;

import app.voice.VoiceRecorder;

import com.airbnb.lottie.LottieAnimationView;
import com.android.inputmethod.keyboard.KeyboardSwitcher;
import com.android.inputmethod.keyboard.MainKeyboardView;
import com.android.inputmethod.latin.settings.Settings;
import com.android.inputmethod.latin.settings.SettingsValues;
import com.example.android.softkeyboard.Activities.VoiceTypingExplainerActivity;
import com.example.android.softkeyboard.Helpers.FirebaseEventLogger;
import com.example.android.softkeyboard.R;
import com.example.android.softkeyboard.SoftKeyboard;
import com.example.android.softkeyboard.zenrizo.ZenrizoPanel;
import com.example.android.softkeyboard.zenrizo.RepeatTimer;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class VoiceInputScreen implements RecognitionListener {
    /**
     * Editors whose package name appears here get the plain top hypothesis only, with no
     * suggestion spans; isExcludedApp checks the current editor's package against this list.
     */
    private static final String[] EXCLUDED_PACKAGES = {
            "com.samsung.android.app.notes",
            "com.google.android.keep"
    };
    private Context context;
    private KeyboardSwitcher keyboard;
    /**
     * The no-argument Handler binds to the looper of the thread that builds this object, so the
     * auto-close and restart tasks run on that thread.
     */
    private Handler mainHandler = new Handler();
    private Settings settings;
    /**
     * Maps each source pattern to its replacement text, and applyReplacements runs every entry
     * over every hypothesis; it is filled once in the constructor from two index-paired string
     * arrays.
     */
    private HashMap<String, String> replacements;
    private ConstraintLayout voiceLayout;
    private View fallbackView;
    private ImageView micIcon;
    private TextView hintText;
    /**
     * True when the text before the cursor does not start with a space, so recognised text must be
     * prefixed with one; it is recomputed on every startListening.
     */
    private boolean needsLeadingSpace = false;
    /**
     * Set by updateAutoSpace from the last symbol key pressed, and cleared after each final
     * result; formatResult drops the leading space of final text while it is true.
     */
    private boolean wasAutoSpace = false;
    private ImageView photoIcon, primaryIcon, secondaryIcon, tertiaryIcon, quaternaryIcon, closeIcon, languageIcon, micImage;
    RepeatTimer backspaceRepeater;
    private SpeechRecognizer speechRecognizer;
    /**
     * Gates the recognizer callbacks and commitResults: partial or final results that arrive while
     * it is false are ignored. startListening sets it, and error handling or a reset clears it.
     */
    private boolean listening = false;
    /**
     * Latest hypotheses from the recognizer, best first; it is replaced wholesale by each partial
     * or final result and emptied on every reset.
     */
    ArrayList<String> results = new ArrayList<>();
    /**
     * Mic drawable chosen by applyTheme; showState reapplies it, so a theme change shows on the
     * next state update.
     */
    private int micImageRes = R.drawable.mic_default;
    private AudioManager audioManager;
    private TextView titleText, shortcutText, questionMarkText, commaText, periodText;
    private TextView messageText, headerText, subtitleText, promptText;
    private Button actionButton;
    private View accentBar;
    private LottieAnimationView animationView;
    private View rootView;
    /**
     * True only when muteStreamIfSafe really silenced the notification stream; it is passed to the
     * recorder with each transcript.
     */
    private boolean deviceMuted;
    /**
     * Notification volume saved before muting, with -1 meaning nothing is saved; restoreVolume
     * only writes a volume back when this is not -1, then resets it to -1.
     */
    private int savedVolume = -1;
    /**
     * Set when speech begins, and used in commitResults to measure how long the session took.
     */
    private long startTime;
    private int textColor;
    private VoiceRecorder voiceRecorder;
    /**
     * Whether the first letter of the inserted text is upper-cased; startListening computes it,
     * and formatResult and buildSuggestionSpans apply it.
     */
    private boolean capitalizeFirst = false;
    /**
     * Captured once, when this object is built, and used only for the auto-space character test.
     */
    private SettingsValues currentSettings = Settings.getInstance().getCurrent();

    /**
     * Posted by scheduleAutoClose, so an idle panel closes itself 20 seconds after the last reset
     * or error.
     */
    private Runnable autoCloseTask = () -> closeVoiceInput();

    /**
     * One highlighted range of the built suggestion string: start is inclusive and end exclusive,
     * both offsets into that string, and subs holds the alternative wordings offered for it.
     */
    class SpanData {
        int start;
        int end;
        List<String> subs;

        public SpanData(int start, int end, List<String> subs) {
            this.start = start;
            this.end = end;
            this.subs = subs;
        }

        @Override
        public String toString() {
            return "SpanData{" +
                    "start=" + start +
                    ", end=" + end +
                    ", subs=" + subs +
                    '}';
        }
    }

    /**
     * Display states of the title line; getStateText maps each one to an English or a native
     * string resource, depending on the current voice language.
     */
    private enum VoiceState {
        PREPARING,
        FETCHING,
        LISTENING,
        READY_FOR_SPEECH,
        TAP_TO_SPEAK,
        DIDNT_RECOGNIZE
    }

    /**
     * Builds the replacement table and the recorder; no views exist yet, so setupViews must follow
     * before anything is shown.
     */
    public VoiceInputScreen(KeyboardSwitcher keyboard, Context context) {
        this.keyboard = keyboard;
        this.context = context;
        settings = Settings.getInstance();
        String[] fromArray = keyboard.getLatinIme().getResources().getStringArray(R.array.english_vietnamese_from);
        String[] toArray = keyboard.getLatinIme().getResources().getStringArray(R.array.english_vietnamese_to);
        replacements = new HashMap<>();
        // Pairs the two arrays by index, so the to-array must be at least as long as the
        // from-array; a duplicate source pattern keeps its last replacement.
        for (int i = 0; i < fromArray.length; i++) {
            replacements.put(fromArray[i], toArray[i]);
        }
        voiceRecorder = new VoiceRecorder(this.keyboard.getLatinIme());

        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
    }

    /**
     * Folds one pairwise alignment into the running one. Only the differing ranges of the new
     * alignment, the two-element entries, are used: if a running entry already holds that range's
     * first text, the second text is appended unless it is already there. Common-word entries are
     * skipped. Example: running [["like","liked"],["red"]] and next [["like","lake"],["red"]] give
     * [["like","liked","lake"],["red"]]. On the first call the running value is null, and the new
     * alignment is returned as it is.
     */
    private ArrayList<ArrayList<String>> mergeResults(ArrayList<ArrayList<String>> alternativesTotal, ArrayList<ArrayList<String>> alternativesNext) {
        if (alternativesTotal == null) {
            return alternativesNext;
        }
        for (ArrayList<String> matchNext : alternativesNext) {
            // A differing range whose first text matches no running entry is dropped, so the first
            // hypothesis's word split stays the frame for every suggestion.
            if (matchNext.size() == 2) {
                for (ArrayList<String> matchTotal : alternativesTotal) {
                    if (matchTotal.contains(matchNext.get(0)) && !matchTotal.contains(matchNext.get(1))) {
                        matchTotal.add(matchNext.get(1));
                    }
                }
            }
        }
        return alternativesTotal;
    }

    /**
     * Silences the notification stream for the recording session, but only when the recorder
     * reports recording is available and the setting allows muting.
     */
    private void muteStreamIfSafe() {
        deviceMuted = false;
        if (!voiceRecorder.isRecordingAvailable()) {
            return;
        }
        if (Settings.getInstance().getSafeToMuteDevice()) {
            try {
                savedVolume = audioManager.getStreamVolume(AudioManager.STREAM_NOTIFICATION);
                audioManager.setStreamVolume(AudioManager.STREAM_NOTIFICATION, 0, 0);
                deviceMuted = true;
            } catch (SecurityException error) {
                Settings.getInstance().setSafeToMuteDevice(false);
                deviceMuted = false;
                savedVolume = -1;
                error.printStackTrace();
            }
        }
    }

    /**
     * Returns the mic area to idle: static image shown, animation hidden and rewound, and the
     * keep-screen-on flag set in startListening cleared.
     */
    private void resetMicUi() {
        animationView.setVisibility(View.INVISIBLE);
        micImage.setVisibility(View.VISIBLE);
        animationView.setProgress(0);
        rootView.setKeepScreenOn(false);
    }

    /**
     * Recolours every view of the panel for the current keyboard theme and stores the mic drawable
     * for later state updates. It needs every view field set, so it runs last in setupViews.
     */
    private void applyTheme() {
        boolean darkTheme = keyboard.isDarkTheme();
        boolean gifEnabled = keyboard.isGifEnabled();
        keyboard.refreshTheme();
        int bgColor = keyboard.getKeyboardBackgroundColor();
        // Priority for the mic and photo drawables: photo keyboard first, then dark theme, then
        // GIF theme, then light.
        micImageRes = Settings.getInstance().isPhotoKeyboardEnabled() ? R.drawable.mic_photo : (darkTheme ? R.drawable.mic_dark
                : (gifEnabled ? R.drawable.mic_gif : R.drawable.mic_light));
        animationView.setAnimation(darkTheme ? R.raw.keyboard_listening_dark : R.raw.keyboard_listening_light);
        closeIcon.setImageResource(darkTheme ? R.drawable.close_dark : R.drawable.close_light);
        photoIcon.setImageResource(Settings.getInstance().isPhotoKeyboardEnabled() ? R.drawable.photo_photo : (darkTheme ? R.drawable.photo_dark
                : (gifEnabled ? R.drawable.photo_gif : R.drawable.photo_light)));
        primaryIcon.setImageResource(darkTheme ? R.drawable.ic_zenrizo_icon_dark : R.drawable.ic_zenrizo_icon_light);
        secondaryIcon.setImageResource(darkTheme ? R.drawable.expression_dark : R.drawable.expression_light);
        tertiaryIcon.setImageResource(darkTheme ? R.drawable.favorite_dark : R.drawable.favorite_light);
        quaternaryIcon.setImageResource(darkTheme ? R.drawable.close_dark : R.drawable.close_light);

        languageIcon.setImageResource(darkTheme ? R.drawable.icon_translate_en : R.drawable.icon_translate_vi);
        textColor = ContextCompat.getColor(context, darkTheme ? R.color.interactive_dark : R.color.interactive_light);
        titleText.setTextColor(textColor);
        shortcutText.setTextColor(textColor);
        questionMarkText.setTextColor(textColor);
        commaText.setTextColor(textColor);
        periodText.setTextColor(textColor);
        messageText.setTextColor(textColor);
        promptText.setTextColor(textColor);
        subtitleText.setTextColor(textColor);
        accentBar.setBackgroundColor(textColor);
        // The action button text is white except under the GIF theme, where it takes the keyboard
        // background colour against the enable_button_gif background chosen below.
        if (Settings.getInstance().isPhotoKeyboardEnabled()) {
            actionButton.setTextColor(Color.WHITE);
        } else if (gifEnabled) {
            actionButton.setTextColor(bgColor);
        } else {
            actionButton.setTextColor(Color.WHITE);
        }
        headerText.setTextColor(ContextCompat.getColor(context, darkTheme ? android.R.color.black : android.R.color.white));
        hintText.setTextColor(ContextCompat.getColor(context, darkTheme ? android.R.color.black: android.R.color.white));
        actionButton.setBackgroundResource(gifEnabled ? R.drawable.enable_button_gif :  R.drawable.enable_button);
        rootView.findViewById(R.id.gifsearch_toolbar).setBackgroundColor(bgColor);
        rootView.setBackgroundColor(bgColor);
        int tabColor = ZenrizoPanel.resolveTabColor(context, bgColor, darkTheme);
        rootView.findViewById(R.id.zenrizo_toolbar_tabs).setBackgroundColor(tabColor);
    }

    /**
     * Leaving listening false makes any later result callback a no-op, and rewiring the mic lets
     * the next tap start a fresh session.
     */
    private void showErrorMessage(String error) {
        micImage.setOnClickListener(micClickListener);
        titleText.setText(error);
        listening = false;
    }

    /**
     * Under TAP_TO_SPEAK, tapping the title starts listening; in every other state it stops and
     * commits.
     */
    private void showState(VoiceState state) {
        titleText.setText(getStateText(state));
        titleText.setOnClickListener(state == VoiceState.TAP_TO_SPEAK ? micClickListener : stopClickListener);
        micImage.setImageResource(micImageRes);
    }

    private void updateLanguageLabels() {
        if (Settings.getInstance().isEnglishVoiceEnabled()) {
            micIcon.setImageDrawable(keyboard.getLatinIme().getResources().getDrawable(R.drawable.icon_voice_english));
            hintText.setText(keyboard.getLatinIme().getString(R.string.english_mode_hint_text));
        } else {
            micIcon.setImageDrawable(keyboard.getLatinIme().getResources().getDrawable(R.drawable.microphone_icon_new));
            hintText.setText(keyboard.getLatinIme().getString(R.string.native_mode_hint_text));
        }
    }

    /**
     * True shows voiceLayout, which holds actionButton and the permission texts, and hides
     * fallbackView; false does the reverse.
     */
    private void showPermissionPanel(boolean shown) {
        voiceLayout.setVisibility(shown ? View.VISIBLE : View.GONE);
        fallbackView.setVisibility(shown ? View.GONE : View.VISIBLE);
    }

    /**
     * Cancelling first keeps only one pending close, so each call restarts the 20-second
     * countdown.
     */
    private void scheduleAutoClose() {
        cancelAutoClose();
        mainHandler.postDelayed(autoCloseTask, 20000);
    }

    private Runnable restartTask = () -> resetVoiceInput();

    /**
     * Runs after a no-match error: two seconds later, resetVoiceInput brings the panel back to
     * tap-to-speak.
     */
    private void scheduleRestartHint() {
        cancelRestartHint();
        mainHandler.postDelayed(restartTask, 2000);
    }

    /**
     * Writes the saved volume back once and resets it to -1, so repeated calls from
     * destroyRecognizer, onError and cleanup restore it only once. A failure disables muting for
     * later sessions.
     */
    private void restoreVolume() {
        if (-1 != savedVolume && Settings.getInstance().getSafeToMuteDevice()) {
            try {
                audioManager.setStreamVolume(AudioManager.STREAM_NOTIFICATION, savedVolume, 0);
            } catch (Exception e) {
                Settings.getInstance().setSafeToMuteDevice(false);
                e.printStackTrace();
            }
            savedVolume = -1;
        }
    }

    /**
     * Each key goes to String.replaceAll, so keys are regular expressions and values are
     * replacement strings in which $ and \ are special; entries run in HashMap iteration order,
     * which is unspecified.
     */
    private String applyReplacements(String input) {
        if (input == null) {
            return null;
        }
        for (Map.Entry<String, String> entry : replacements.entrySet()) {
            input = input.replaceAll(entry.getKey(), entry.getValue());
        }
        return input;
    }

    private void cancelAutoClose() {
        mainHandler.removeCallbacks(autoCloseTask);
    }

    private void cancelRestartHint() {
        mainHandler.removeCallbacks(restartTask);
    }

    /**
     * Writes the session's final text and ends the session; it does nothing unless listening. With
     * no hypotheses, it only finishes the recording with an empty transcript. Otherwise it applies
     * the replacements, builds suggestion spans when two or more hypotheses exist (except for
     * excluded editors), falls back to committing the top hypothesis, ends composition and passes
     * the top hypothesis to the recorder. resetVoiceInput always follows, so a second call in a
     * row does nothing.
     */
    private void commitResults() {
        if (listening) {
            if (results.isEmpty()) {
                voiceRecorder.finishRecording("", deviceMuted);
            } else {
                if (!TextUtils.isEmpty(results.get(0))) {
                    settings.setHasCompletedAtleastOneVoice();
                    long timeTaken = System.currentTimeMillis() - startTime;
                    // Only durations over zero and under five minutes are logged; the startTime of
                    // an earlier session, or one never set, would otherwise skew the event.
                    if (timeTaken < TimeUnit.MINUTES.toMillis(5) && timeTaken > 0) {
                        FirebaseEventLogger.logLongVariantCategoryEvent(keyboard.getLatinIme(), "voice_complete", Settings.getInstance().isEnglishVoiceEnabled() ? "english" : "native", timeTaken);
                    }
                }
                // Replacements run on every hypothesis before alignment, so suggestions show the
                // replaced wording too.
                for (int i = 0; i < results.size(); i++) {
                    results.set(i, applyReplacements(results.get(i)));
                }
                ArrayList<ArrayList<String>> alternatives;
                if (isExcludedApp()) {
                    alternatives = null;
                } else {
                    alternatives = computeAlternatives(results);
                }
                // The spanned text replaces the composing text from the partial results; if the
                // top hypothesis is empty and there are no alternatives, nothing new is committed.
                if (alternatives != null) {
                    SpannableString highlighted = buildSuggestionSpans(alternatives, needsLeadingSpace);
                    this.keyboard.getLatinIme().setComposingSpan(highlighted);
                } else if (!TextUtils.isEmpty(results.get(0))) {
                    this.keyboard.getLatinIme().commitText(formatResult(results.get(0), false));
                }
                this.keyboard.getLatinIme().finishComposingText();
                voiceRecorder.finishRecording(results.get(0), deviceMuted);
                results = new ArrayList<>();
            }
            resetVoiceInput();
        }
    }

    private String capitalize(String s) {
        if (s.length() > 0) {
            return String.valueOf(s.charAt(0)).toUpperCase() + s.substring(1);
        }
        return s;
    }

    /**
     * Final text calls with addLeadingSpace false and partial text with true, so the space is
     * dropped only for final text typed right after an auto-space key. Example: with
     * needsLeadingSpace and wasAutoSpace both true, the partial "hi" is composed as " hi" but
     * committed as "hi".
     */
    private String formatResult(String value, boolean addLeadingSpace) {
        return ((needsLeadingSpace && (addLeadingSpace || !wasAutoSpace)) ? " " : "") + (capitalizeFirst ? capitalize(value) : value);
    }

    /**
     * Turns a SpeechRecognizer error code into title text; a no-match gets the localised state
     * text, and codes not listed get a generic retry message.
     */
    private String errorMessageFor(int error) {
        switch (error) {
            case SpeechRecognizer.ERROR_AUDIO:
                return "Error recording";
            case SpeechRecognizer.ERROR_CLIENT:
                return "An error occurred";
            case SpeechRecognizer.ERROR_INSUFFICIENT_PERMISSIONS:
                return "Insufficient permissions";
            case SpeechRecognizer.ERROR_NETWORK:
                return "Check network connection";
            case SpeechRecognizer.ERROR_NETWORK_TIMEOUT:
                return "Slow internet";
            case SpeechRecognizer.ERROR_NO_MATCH:
                return getStateText(VoiceState.DIDNT_RECOGNIZE);
            case SpeechRecognizer.ERROR_RECOGNIZER_BUSY:
                return "Wait & Try again";
            case SpeechRecognizer.ERROR_SERVER:
                return "Check internet connection";
            case SpeechRecognizer.ERROR_SPEECH_TIMEOUT:
                return "Could not hear you";
            default:
                return "Please try again";
        }
    }

    // Splits both word arrays into differing ranges and the common words between them
    private ArrayList<ArrayList<String>> buildAlignment(ArrayList<Integer> correspondent, String[] sub1, String[] sub2) {
        // correspondent is a flat list of index pairs: first-array index, then second-array index.
        // The result alternates two-element entries for differing stretches with one-element
        // entries for each matched word.
        ArrayList<ArrayList<String>> alignment = new ArrayList<>();

        int index1 = 0;
        int index2 = 0;
        for (int counter = 0; counter <= correspondent.size(); counter += 2) {
            int end1 = counter == correspondent.size() ? sub1.length : correspondent.get(counter);
            int end2 = counter == correspondent.size() ? sub2.length : correspondent.get(counter + 1);

            String build1 = "";
            while (index1 < end1) {
                build1 = build1.concat(sub1[index1]).concat(" ");
                index1++;
            }
            String build2 = "";
            while (index2 < end2) {
                build2 = build2.concat(sub2[index2]).concat(" ");
                index2++;
            }
            // One side may be empty when only one hypothesis has words in this stretch, for
            // example ["","very"]; buildSuggestionSpans later skips entries whose first text is
            // blank.
            if (!build1.equals("") || !build2.equals("")) {
                ArrayList<String> range = new ArrayList<>();
                range.add(build1.trim());
                range.add(build2.trim());
                alignment.add(range);
            }
            if (counter != correspondent.size()) {
                ArrayList<String> common = new ArrayList<>();
                common.add(sub1[end1]);
                alignment.add(common);
                // After the while loops the indexes equal end1 and end2, so stepping once more
                // moves both past the matched word.
                index1++;
                index2++;
            }
        }

        return alignment;
    }

    /**
     * Fills a (length1+1) by (length2+1) table in which each cell holds the longest common word
     * subsequence of the two prefixes, as flat index pairs. Every cell is a fresh copy, so the
     * cells never share a list. It costs time and memory in proportion to the product of the word
     * counts.
     */
    private ArrayList<Integer> computeLcsTable(String[] sub1, String[] sub2, int length1, int length2) {
        ArrayList<Integer>[][] table = new ArrayList[length1 + 1][length2 + 1]; //Table that holds the lcs of the substrings
        for (int i = 0; i <= length1; i++)
            for (int j = 0; j <= length2; j++) {
                if (i == 0 || j == 0) //first row and first column are empty
                    table[i][j] = new ArrayList<>();
                else if (sub1[i - 1].equals(sub2[j - 1])) {//matching words extend the lcs of table[i-1][j-1] with both indexes
                    ArrayList<Integer> extended = new ArrayList<>(table[i - 1][j - 1]);
                    extended.add(i - 1);
                    extended.add(j - 1);
                    table[i][j] = new ArrayList<>(extended);
                } else {
                    // On a tie the cell to the left wins, since only a strictly longer upper cell
                    // is taken.
                    table[i][j] = table[i - 1][j].size() > table[i][j - 1].size() ?
                            new ArrayList<>(table[i - 1][j]) :
                            new ArrayList<>(table[i][j - 1]);
                }
            }
        return table[length1][length2];
    }

    /**
     * Aligns the top hypothesis with each of the others in turn and merges the alignments, so all
     * hypotheses are measured against the first one. Fewer than two hypotheses gives null, which
     * makes the caller commit plain text.
     */
    private ArrayList<ArrayList<String>> computeAlternatives(ArrayList<String> results) {
        ArrayList<String> copy = new ArrayList<>(results);
        if (copy.size() < 2) {
            return null;
        }
        String first = copy.remove(0);
        ArrayList<ArrayList<String>> alternatives = null;
        for (String second : copy) {
            String[] sub1 = first.split(" ");
            String[] sub2 = second.split(" ");
            ArrayList<Integer> correspondent = computeLcsTable(sub1, sub2, sub1.length, sub2.length);
            ArrayList<ArrayList<String>> matches = buildAlignment(correspondent, sub1, sub2);
            alternatives = mergeResults(alternatives, matches);
        }
        return alternatives;
    }

    private SpannableString buildSuggestionSpans(ArrayList<ArrayList<String>> alternatives, boolean needsLeadingSpace) {
        String workingString = needsLeadingSpace ? " " : "";
        ArrayList<SpanData> rangeData = new ArrayList<>(); //start, end and alternative words of each range that has alternatives
        for ( List<String> alternative : alternatives) {
            // Entries whose first text is blank are words only another hypothesis had; they are
            // not inserted and offer no suggestion.
            if (alternative.isEmpty() || alternative.get(0).trim().isEmpty()) {
                continue;
            }
            ArrayList<String> subStrings = new ArrayList<>();
            for (String sub : alternative) {
                if (!sub.trim().isEmpty()) {
                    subStrings.add(sub.trim());
                }
            }
            if (subStrings.isEmpty()) {
                continue;
            }
            // The first non-blank text is inserted, and any further ones become suggestions for
            // that range.
            String match = subStrings.get(0);
            //begin and end index of the string
            if (subStrings.size() > 1) {
                rangeData.add(new SpanData(workingString.length(), workingString.length() + match.length(), subStrings.subList(1, subStrings.size())));
            }
            workingString += match + " ";
        }
        // Trimming removes the leading space too, and it is added back below, so offsets that
        // counted that space still line up.
        workingString = workingString.trim();

        workingString = capitalizeFirst ? capitalize(workingString) : workingString;

        workingString = (needsLeadingSpace ? " " : "") + workingString;
        // The trailing space separates the inserted text from what is typed next; the offsets are
        // clamped to the final length before the spans are set.
        SpannableString spannable = new SpannableString(workingString + " ");
        for ( SpanData spanData : rangeData) {
            int start = Math.min(spanData.start, spannable.length());
            int end = Math.min(spanData.end, spannable.length());
            spannable.setSpan(
                    new SuggestionSpan(context, spanData.subs.toArray(new String[0]), SuggestionSpan.FLAG_EASY_CORRECT),
                    start,
                    end,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannable.setSpan(
                    new BackgroundColorSpan(Color.parseColor("#44FFFF00")),
                    start,
                    end,
                    Spanned.SPAN_INTERMEDIATE);

        }
        return spannable;
    }

    private String getStringRes(int id) {
        return keyboard.getLatinIme().getString(id);
    }

    /**
     * Reads the language setting on every call, so the title follows a language toggle at once.
     */
    private String getStateText(VoiceState state) {
        boolean isEnglishVoiceEnabled = Settings.getInstance().isEnglishVoiceEnabled();
        switch (state) {
            case PREPARING:
                return getStringRes(isEnglishVoiceEnabled ? R.string.preparing : R.string.preparing_native);
            case FETCHING:
                return getStringRes(isEnglishVoiceEnabled ? R.string.fetching : R.string.fetching_native);
            case LISTENING:
                return getStringRes(isEnglishVoiceEnabled ? R.string.listening : R.string.listening_native);
            case READY_FOR_SPEECH:
                return getStringRes(isEnglishVoiceEnabled ? R.string.listening_start : R.string.listening_start_native);
            case TAP_TO_SPEAK:
                return getStringRes(isEnglishVoiceEnabled ? R.string.tap_to_speak : R.string.tap_to_speak_native);
            case DIDNT_RECOGNIZE:
                return getStringRes(isEnglishVoiceEnabled ? R.string.could_not_recognise : R.string.could_not_recognise_native);
            default:
                return "";
        }
    }

    /**
     * Builds the recognition request: free-form model, up to ten hypotheses, partial results on,
     * and the platform's silence and minimum-length extras each set to 5000 ms.
     */
    private Intent createRecognizerIntent() {
        Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
        intent.putExtra(RecognizerIntent.EXTRA_MAX_RESULTS, 10);
        intent.putExtra(RecognizerIntent.EXTRA_PARTIAL_RESULTS, true);
        intent.putExtra("android.speech.extras.SPEECH_INPUT_COMPLETE_SILENCE_LENGTH_MILLIS", 5000);
        intent.putExtra("android.speech.extras.SPEECH_INPUT_POSSIBLY_COMPLETE_SILENCE_LENGTH_MILLIS", 5000);
        intent.putExtra("android.speech.extras.SPEECH_INPUT_MINIMUM_LENGTH_MILLIS", 5000);
        // English mode asks for US English; any other setting asks for Vietnamese.
        if (Settings.getInstance().isEnglishVoiceEnabled()) {
            intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, "en-US");
        } else {
            intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, "vi-VN");
        }
        intent.putExtra("android.speech.extra.EXTRA_ADDITIONAL_LANGUAGES", new String[]{});
        return intent;
    }

    /**
     * Compares the current editor's package name with each entry of EXCLUDED_PACKAGES.
     */
    private boolean isExcludedApp() {
        for (int i = 0; i < EXCLUDED_PACKAGES.length; i++) {
            if (EXCLUDED_PACKAGES[i].equals(keyboard.getLatinIme().getCurrentInputEditorInfo().packageName)) {
                return true;
            }
        }
        return false;
    }

    public void hideSuggestions() {
        voiceRecorder.markCorrected();
    }

    /**
     * Stores whether the pressed key code counts as an auto-space character; a code of -18 leaves
     * the flag as it is.
     */
    public void updateAutoSpace(int code) {
        if (code == -18) {
            return;
        }
        wasAutoSpace = currentSettings.isAutoSpaceChar(code);
    }

    /**
     * Destroy failures are recorded rather than thrown. The volume is restored even when no
     * recognizer exists.
     */
    public void destroyRecognizer() {
        if (speechRecognizer != null) {
            try {
                speechRecognizer.destroy();
            } catch (Exception e) {
                FirebaseCrashlytics.getInstance().recordException(e);
            }
            Log.i("VoiceInputScreen", "destroy");
        }
        restoreVolume();
    }

    /**
     * resetVoiceInput arms a new auto-close, so all callbacks are removed after it, which keeps a
     * released screen from closing itself later.
     */
    public void release() {
        resetVoiceInput();
        mainHandler.removeCallbacksAndMessages(null);
        cleanup();
    }

    /**
     * Returns to idle: it stops the backspace repeat, tears down the recognizer, clears the
     * session state, and, once views exist, shows tap-to-speak and restarts the 20-second
     * auto-close.
     */
    public void resetVoiceInput() {
        if (backspaceRepeater != null)
            backspaceRepeater.stop();
        if (speechRecognizer != null) {
            speechRecognizer.stopListening();
            speechRecognizer.cancel();
            destroyRecognizer();
            speechRecognizer = null;
        }
        listening = false;
        results = new ArrayList<>();
        // Before setupViews has run there are no views to update, so only the non-view state is
        // reset.
        if (micImage == null) {
            return;
        }
        micImage.setOnClickListener(micClickListener);
        showState(VoiceState.TAP_TO_SPEAK);
        resetMicUi();
        scheduleAutoClose();
    }

    /**
     * Resetting first drops any earlier recognizer and results before the new session starts.
     */
    public void show() {
        resetVoiceInput();
        rootView.setVisibility(View.VISIBLE);
        startListening();
    }

    /**
     * Starts a recognition session. Without the microphone permission, it shows the permission
     * panel instead and returns. With the permission, it mutes notifications, works out the
     * leading space and capitalisation from the editor, switches the UI to preparing, and creates
     * the recognizer with this object as its listener.
     */
    public void startListening() {
        if (ContextCompat.checkSelfPermission(keyboard.getLatinIme(), Manifest.permission.RECORD_AUDIO) !=
                PackageManager.PERMISSION_GRANTED) {
            showPermissionPanel(true);
            // Opens VoiceTypingExplainerActivity with the ask_permission extra; NEW_TASK is needed
            // because an activity is started from a non-activity context.
            View.OnClickListener listener = view -> {
                        Intent launcher = new Intent(keyboard.getLatinIme(), VoiceTypingExplainerActivity.class);
                        launcher.putExtra("ask_permission", true);
                        launcher.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        keyboard.getLatinIme().startActivity(launcher);
                    }
            ;
            actionButton.setOnClickListener(listener);
            return;
        }
        // A new session cancels any pending close or restart, so neither can cut it short.
        cancelAutoClose();
        cancelRestartHint();
        muteStreamIfSafe();
        showPermissionPanel(false);
        CharSequence beforeCursor = keyboard.getLatinIme().getTextBeforeCursor();
        // Example: if the text before the cursor starts with "d", the result is inserted as "
        // hello"; if it starts with a space, or there is no text, no space is added.
        needsLeadingSpace = beforeCursor != null && beforeCursor.length() > 0 && beforeCursor.charAt(0) != ' ';
        listening = true;
        results = new ArrayList<>();
        InputConnection connection = keyboard.getLatinIme().getCurrentInputConnection();
        if (connection == null) {
            return;
        }
        // The && terms bind first, so English mode needs a typed editor whose cursor caps mode is
        // non-zero. The punctuation test stands alone and applies in either language: it checks
        // the first character before the cursor against the punctuation_symbols resource.
        capitalizeFirst = Settings.getInstance().isEnglishVoiceEnabled()
                && keyboard.getLatinIme() != null && keyboard.getLatinIme().getCurrentInputEditorInfo().inputType != InputType.TYPE_NULL
                && connection.getCursorCapsMode(keyboard.getLatinIme().getCurrentInputEditorInfo().inputType) != 0
                || (beforeCursor != null && beforeCursor.length() > 0
                && context.getString(R.string.punctuation_symbols).contains(String.valueOf(beforeCursor.charAt(0))));
        micImage.setOnClickListener(stopClickListener);
        animationView.playAnimation();
        animationView.setVisibility(View.VISIBLE);
        animationView.setOnClickListener(stopClickListener);
        micImage.setVisibility(View.INVISIBLE);
        showState(VoiceState.PREPARING);
        FirebaseEventLogger.logEvent(keyboard.getLatinIme(), "voice_starting");

        try {
            speechRecognizer = SpeechRecognizer.createSpeechRecognizer(this.keyboard.getLatinIme());
            // The listener is set before startListening so that no callback of this session is
            // missed.
            speechRecognizer.setRecognitionListener(this);
            speechRecognizer.startListening(createRecognizerIntent());
            rootView.setKeepScreenOn(true);
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            Toast.makeText(keyboard.getLatinIme(), "Voice typing is not installed in this device", Toast.LENGTH_SHORT).show();
            resetVoiceInput();
        }
    }

    /**
     * Commits whatever was recognised, hides the panel, and leaves voice mode. Callbacks are
     * removed last because resetVoiceInput has just armed a new auto-close.
     */
    public void closeVoiceInput() {
        commitResults();
        rootView.setVisibility(View.GONE);
        keyboard.getLatinIme().exitVoiceMode();
        resetVoiceInput();
        cleanup();
        mainHandler.removeCallbacksAndMessages(null);
    }

    /**
     * Restores the notification volume and finishes the recorder.
     */
    public void cleanup() {
        restoreVolume();
        voiceRecorder.finish();
    }

    /**
     * Starts the duration clock and shows the listening state; the label changes only while a
     * session is active.
     */
    @Override
    public void onBeginningOfSpeech() {
        startTime = System.currentTimeMillis();
        FirebaseEventLogger.logEvent(keyboard.getLatinIme(), "voice_listening");
        Log.i("VoiceInputScreen", "onBeginningOfSpeech");
        if (listening) {
            showState(VoiceState.LISTENING);
        }
    }

    @Override
    public void onBufferReceived(byte[] buffer) {
        Log.i("VoiceInputScreen", "onBufferReceived: " + buffer);
    }

    /**
     * Speech has ended and the recognizer is fetching results, so the title switches to the
     * fetching text.
     */
    @Override
    public void onEndOfSpeech() {
        Log.i("VoiceInputScreen", "onEndOfSpeech");
        showState(VoiceState.FETCHING);
    }

    /**
     * Restores the volume, shows the mapped message, stops the session and returns the mic to
     * idle. The panel closes itself 20 seconds later unless restarted, and a no-match also
     * schedules a reset to tap-to-speak after two seconds.
     */
    @Override
    public void onError(int errorCode) {
        restoreVolume();
        String error = errorMessageFor(errorCode);
        FirebaseEventLogger.logVariantEvent(keyboard.getLatinIme(), "voice_error", Integer.toString(errorCode));
        Log.d("VoiceInputScreen", "FAILED " + error);
        showErrorMessage(error);
        resetMicUi();
        scheduleAutoClose();
        if (errorCode == SpeechRecognizer.ERROR_NO_MATCH) {
            scheduleRestartHint();
        }
    }

    @Override
    public void onEvent(int eventType, Bundle bundle) {
        Log.i("VoiceInputScreen", "onEvent");
    }

    /**
     * Shows the top partial hypothesis, with replacements applied and a leading space if needed,
     * as composing text; commitResults later replaces it with the final text.
     */
    @Override
    public void onPartialResults(Bundle bundle) {
        Log.i("VoiceInputScreen", "onPartialResults");
        if (!listening) {
            return;
        }
        results = bundle.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION);
        if (results.isEmpty()) return;
        String insertText = formatResult(applyReplacements(results.get(0)), true);
        // A lone space means the top hypothesis was empty while a leading space was needed; it is
        // not composed.
        if (!insertText.equals(" ")) {
            this.keyboard.getLatinIme().setComposingText(insertText);
            voiceRecorder.createVoiceData(insertText, deviceMuted);
        }
    }

    /**
     * Recording to the voice recorder starts only if the session is still listening when the
     * recognizer is ready.
     */
    @Override
    public void onReadyForSpeech(Bundle bundle) {
        Log.i("VoiceInputScreen", "onReadyForSpeech");
        FirebaseEventLogger.logEvent(keyboard.getLatinIme(), "voice_ready_for_speech");
        if (listening) {
            showState(VoiceState.READY_FOR_SPEECH);
            voiceRecorder.startRecording(Settings.getInstance().isEnglishVoiceEnabled());
        }
    }

    /**
     * Commits the final hypotheses and ends the session. wasAutoSpace is cleared afterwards so the
     * next session's text gets its leading space again.
     */
    @Override
    public void onResults(Bundle bundle) {
        Log.i("VoiceInputScreen", "onResults");
        if (!listening) {
            return;
        }
        results = bundle.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION);
        Log.i("VoiceInputScreen", "Speech text : " + results);
        commitResults();
        wasAutoSpace = false;
        voiceRecorder.markCompleted();
    }

    @Override
    public void onRmsChanged(float rmsdB) {
        Log.i("VoiceInputScreen", "onRmsChanged: " + rmsdB);
    }

    /**
     * Starts a new session when the mic image, or the title in tap-to-speak, is tapped.
     */
    private View.OnClickListener micClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            FirebaseEventLogger.logEvent(keyboard.getLatinIme(), "voice_button_start");
            VoiceInputScreen.this.startListening();
            Settings.getInstance().generateAudioHapticFeedback(0, view);
        }
    };

    /**
     * Stops early and commits the hypotheses received so far, then resets.
     */
    private View.OnClickListener stopClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            FirebaseEventLogger.logEvent(keyboard.getLatinIme(), "voice_button_stop");
            VoiceInputScreen.this.commitResults();
            Settings.getInstance().generateAudioHapticFeedback(0, view);
        }
    };

    /**
     * Must run before show or applyTheme, because it assigns every view field. It ends by
     * resetting to idle and applying the theme.
     */
    public void setupViews(View sheetView) {
        this.rootView = sheetView;

        voiceLayout = sheetView.findViewById(R.id.layout_voice);
        fallbackView = sheetView.findViewById(R.id.layout_main);
        micIcon = sheetView.findViewById(R.id.speechtotext_language);
        hintText = sheetView.findViewById(R.id.speechtotext_hint);

        // A long press anywhere on the panel closes voice input; returning false lets the view
        // handle the long press further.
        this.rootView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                closeVoiceInput();
                return false;
            }
        });

        // Toggles the voice language and updates the labels. It commits any text from the current
        // session and resets, so the next tap starts in the new language.
        micIcon.setOnClickListener(view -> {
            Settings.getInstance().setEnglishVoiceMode(!Settings.getInstance().isEnglishVoiceEnabled());
            updateLanguageLabels();
            commitResults();
            resetVoiceInput();
            FirebaseEventLogger.logEvent(keyboard.getLatinIme(), "voice_toggle_button_clicked");
        });

        // Reads the voice_share_display remote-config value as JSON into PromoContent; parse
        // failures are recorded and ignored.
        PromoContent promoContent;
        try {
            String shareDisplay = FirebaseRemoteConfig.getInstance().getString("voice_share_display");
            promoContent = new Gson()
                    .fromJson(shareDisplay, PromoContent.class);
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
        shortcutText = rootView.findViewById(R.id.shortcut_text);
        questionMarkText = rootView.findViewById(R.id.symbol_question_mark);
        commaText = rootView.findViewById(R.id.keyboard_comma);
        periodText = rootView.findViewById(R.id.keyboard_period);
        photoIcon = rootView.findViewById(R.id.btn_gif_smiley);
        primaryIcon = rootView.findViewById(R.id.btn_gif_gif);
        secondaryIcon = rootView.findViewById(R.id.btn_gif_sticker);
        tertiaryIcon = rootView.findViewById(R.id.btn_gif_lyric);
        quaternaryIcon = rootView.findViewById(R.id.btn_gif_delete);
        messageText = voiceLayout.findViewById(R.id.microphone_permissions_text);
        headerText = voiceLayout.findViewById(R.id.go_to_permissions_text);
        actionButton = voiceLayout.findViewById(R.id.go_to_permissions);
        languageIcon = voiceLayout.findViewById(R.id.microphone_permissions_image);
        closeIcon = voiceLayout.findViewById(R.id.microphone_permissions_close);
        accentBar = voiceLayout.findViewById(R.id.view);
        subtitleText = voiceLayout.findViewById(R.id.microphone_permissions_e);
        promptText = voiceLayout.findViewById(R.id.go_to_permissions_settings);
        // Fixed texts of the permission panel, built from string resources.
        promptText.setText("\"" + getStringRes(R.string.apply_spell_check) + "...\"");
        subtitleText.setText(context.getString(R.string.microphone_listening, getStringRes(R.string.microphone_touch)));

        this.shortcutText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                VoiceInputScreen.this.closeVoiceInput();
                FirebaseEventLogger.logEvent(VoiceInputScreen.this.keyboard.getLatinIme(), "keyboard_shortcut_from_voice");
                VoiceInputScreen.this.keyboard.getLatinIme().onCodeInput(SoftKeyboard.CODE_ALPHA_FROM_PANEL, -1, -1, false);
                Settings.getInstance().generateAudioHapticFeedback(0, view);
            }
        });
        micImage = sheetView.findViewById(R.id.microphone);
        micImage.setOnClickListener(micClickListener);
        // Shared by the symbol keys: it commits pending voice text first so the symbol lands after
        // it, records the auto-space state, then sends the character code held in the key's tag.
        View.OnClickListener symbolKeyClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                VoiceInputScreen.this.commitResults();
                final int code = Integer.parseInt(view.getTag().toString());
                updateAutoSpace(code);
                VoiceInputScreen.this.keyboard.getLatinIme().onCodeInput(code, -1, -1, false);
                Settings.getInstance().generateAudioHapticFeedback(code, view);
            }
        };

        // The repeater is created only once and reused if setupViews runs again. Its start sends
        // one delete and marks the transcript as corrected; each tick then repeats backspace.
        if (this.backspaceRepeater == null)
            this.backspaceRepeater = new RepeatTimer(new RepeatTimer.TickListener() {
                @Override
                public void onTick() {
                    VoiceInputScreen.this.keyboard.getLatinIme().onRepeatBackspace();
                }

                @Override
                public void onStart() {
                    voiceRecorder.markCorrected();
                    VoiceInputScreen.this.keyboard.getLatinIme().onCodeInput(MainKeyboardView.CODE_DELETE, -1, -1, false);
                }
            }, 200);

        // Pressing backspace commits pending voice text first, so deletion acts on committed text.
        // The key repeats until the finger lifts or the gesture is cancelled.
        rootView.findViewById(R.id.keyboard_backspace).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                switch (motionEvent.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        view.setPressed(true);
                        FirebaseEventLogger.logEvent(VoiceInputScreen.this.keyboard.getLatinIme(), "voice_backspace");
                        VoiceInputScreen.this.commitResults();
                        VoiceInputScreen.this.backspaceRepeater.start(false);
                        Settings.getInstance().generateAudioHapticFeedback(MainKeyboardView.CODE_DELETE, view);
                        // Returning true for the down event keeps the following move, up and
                        // cancel events coming to this listener.
                        return true;
                    case MotionEvent.ACTION_MOVE:
                        return true;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        VoiceInputScreen.this.backspaceRepeater.stop();
                        view.setPressed(false);
                        return true;
                    default:
                        return true;
                }
            }
        });

        // The tags are the character codes sent by symbolKeyClickListener: 32 space, 44 comma, 46
        // period, 63 question mark and 10 newline.
        rootView.findViewById(R.id.keyboard_space).setTag(32);
        rootView.findViewById(R.id.keyboard_comma).setTag(44);
        rootView.findViewById(R.id.keyboard_period).setTag(46);
        rootView.findViewById(R.id.symbol_question_mark).setTag(63);
        rootView.findViewById(R.id.keyboard_enter).setTag(10);

        rootView.findViewById(R.id.keyboard_space).setOnClickListener(symbolKeyClickListener);
        rootView.findViewById(R.id.keyboard_comma).setOnClickListener(symbolKeyClickListener);
        rootView.findViewById(R.id.keyboard_period).setOnClickListener(symbolKeyClickListener);
        rootView.findViewById(R.id.symbol_question_mark).setOnClickListener(symbolKeyClickListener);
        rootView.findViewById(R.id.keyboard_enter).setOnClickListener(symbolKeyClickListener);

        // Closes voice input, then opens the emoji page of the panel.
        rootView.findViewById(R.id.btn_emoji).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                VoiceInputScreen.this.closeVoiceInput();
                FirebaseEventLogger.logEvent(VoiceInputScreen.this.keyboard.getLatinIme(), "emoji_shortcut_from_voice");
                VoiceInputScreen.this.keyboard.zenrizoPanel.showPage(ZenrizoPanel.Page.EMOJI);
                Settings.getInstance().generateAudioHapticFeedback(0, view);
            }
        });
        rootView.findViewById(R.id.keyboard_voice_mic_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                VoiceInputScreen.this.closeVoiceInput();
                FirebaseEventLogger.logEvent(VoiceInputScreen.this.keyboard.getLatinIme(), "voice_input_closed");
                VoiceInputScreen.this.keyboard.getLatinIme().onCodeInput(SoftKeyboard.CODE_ALPHA_FROM_PANEL, -1, -1, false);
                Settings.getInstance().generateAudioHapticFeedback(0, view);
            }
        });

        // The close icon on the permission panel closes voice input and switches back to the
        // letter keyboard.
        View.OnClickListener listener = view -> {
            closeVoiceInput();
            FirebaseEventLogger.logEvent(keyboard.getLatinIme(), "voice_input_closed_from_permission_view");
            keyboard.getLatinIme().onCodeInput(SoftKeyboard.CODE_ALPHA_FROM_PANEL, -1, -1, false);
            Settings.getInstance().generateAudioHapticFeedback(0, view);
        };
        closeIcon.setOnClickListener(listener);
        // The title and animation are assigned here, before the calls below that use them.
        titleText = sheetView.findViewById(R.id.title_text);
        animationView = sheetView.findViewById(R.id.side_loading_animation);
        // resetVoiceInput needs micImage, titleText and animationView, and applyTheme needs every
        // view, so these three calls come last and in this order.
        updateLanguageLabels();
        resetVoiceInput();
        applyTheme();
    }

}
