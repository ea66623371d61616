package com.example.android.softkeyboard;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipDescription;
import android.content.ClipboardManager;
import android.content.Intent;
import android.os.Build;
import android.os.PersistableBundle;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.ViewConfiguration;
import android.view.ContextThemeWrapper;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.Toast;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;

import com.android.inputmethod.ManglishSuggester;
import com.android.inputmethod.SuggestionListener;
import com.android.inputmethod.keyboard.KeyboardActionSender;
import com.android.inputmethod.keyboard.KeyboardSwitcher;
import com.android.inputmethod.keyboard.MainKeyboardView;
import com.android.inputmethod.latin.DictionaryFacilitator;
import com.android.inputmethod.latin.LatinIMEInterface;
import com.android.inputmethod.latin.LatinIMEPresenter;
import com.android.inputmethod.latin.RichInputMethodManager;
import com.android.inputmethod.latin.SuggestMalayalam;
import com.android.inputmethod.latin.SuggestedWords;
import com.android.inputmethod.latin.SuggestedWords.SuggestedWordInfo;
import com.android.inputmethod.latin.base.BaseInputMethod;
import com.android.inputmethod.latin.data.local.DBHelper;
import com.android.inputmethod.latin.inputlogic.InputLogic;
import com.android.inputmethod.latin.manglish.models.Prediction;
import com.android.inputmethod.latin.settings.Settings;
import com.android.inputmethod.latin.utils.InputTypeUtils;
import com.android.volley.toolbox.Volley;
import com.example.android.softkeyboard.Activities.HomeActivity;
import com.example.android.softkeyboard.Activities.PrivacyDialogActivity;
import com.example.android.softkeyboard.Helpers.FeatureFlags;
import com.example.android.softkeyboard.clipboard.ClipboardItem;
import com.example.android.softkeyboard.clipboard.ClipboardTextListener;
import com.example.android.softkeyboard.hint.HintController;
import com.example.android.softkeyboard.Helpers.FirebaseEventLogger;
import com.example.android.softkeyboard.promotion.PromotedItemManager;
import com.example.android.softkeyboard.promotion.Promotion;
import com.example.android.softkeyboard.stickers.FrecencyTracker;
import com.example.android.softkeyboard.stickers.textsticker.TextStickerSuggestionView;
import com.example.android.softkeyboard.suggestionstrip.TopView;
import com.example.android.softkeyboard.usernativewords.UserNativeWordEntryActivity;
import com.example.android.softkeyboard.zenrizo.EmojiGroupAdapter;
import com.example.android.softkeyboard.zenrizo.SkinToneManager;
import com.example.android.softkeyboard.zenrizo.ZenrizoItem;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import com.example.android.softkeyboard.zenrizo.GifCommitter;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import com.example.android.softkeyboard.zenrizo.ZenrizoPanel;
import com.garvilor.PredictionHelper;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.gson.Gson;
import com.marisa.MarisaPredictor;

import java.util.ArrayList;
import java.util.List;

/**
 * The keyboard: Latin letters typed in native mode are composed into a word whose Malayalam
 * candidates show on the strip; space or a tap commits one. In English mode letters are committed
 * as they are typed.
 */
public class SoftKeyboard extends BaseInputMethod implements SuggestionListener,
        TopView.TopViewListener, LatinIMEInterface, KeyboardActionSender, ClipboardTextListener,
        RemoteConfigDialog.DismissListener, ZenrizoPanel.OnZenrizoItemSelectionListener,
        EmojiGroupAdapter.OnEmojiGroupClickListener {

    /** Hears the clip that the clip dialog saved. */
    public interface ClipEditListener {
        void onClipSaved(ClipboardItem clip);
    }


    /** Sent by a panel (clipboard, emoji, voice) to go back to the keys. */
    public static final int CODE_ALPHA_FROM_PANEL = -14;
    /** How much of the text before the cursor the affiliate cards' keywords are looked for in. */
    private static final int AFFILIATE_TEXT_LENGTH = 100;
    /** How much of the text before the cursor backspace reads to find the last character. */
    private static final int CHARACTER_LOOKBACK = 32;
    private static final int POORNA_VIRAM = '।';

    public KeyboardSwitcher mKeyboardSwitcher;
    public Settings mSettings;
    LatinIMEPresenter mPresenter;
    private ManglishSuggester mSuggester;
    private final StringBuilder mComposing = new StringBuilder();
    private SuggestedWords mSuggestedWords;
    public final InputLogic mInputLogic = new InputLogic(this);
    public RichInputMethodManager mRichImm;
    private KeyboardChooserDialog mKeyboardChooser;
    private boolean mRemoteConfigChecked;
    private ClipboardManager mClipboardManager;
    private final HintController mHintController = new HintController(this);
    private final EnterSendHintController mEnterSendHintController = new EnterSendHintController(this);
    private final PromptManager mPromptManager = new PromptManager(this);
    private final WhatsAppEmojiHandler mWhatsAppEmojiHandler = new WhatsAppEmojiHandler(this);
    private TextStickerSuggestionView mTextSticker;
    /** When the full stop key was tapped in Malayalam mode, while a second tap may follow; else 0. */
    private long mFullStopTap;
    /** The word as typed that space replaced with mReplacement, until the next key; else null. */
    private String mReplacedWord;
    /**
     * Read only while mReplacedWord is set. Backspace compares it with the editor's text before
     * reverting.
     */
    private String mReplacement;

    /** Text copied while the keyboard shows is offered on the strip; sensitive text masked. */
    private final ClipboardManager.OnPrimaryClipChangedListener mClipChanged = () -> {
        ClipData clip = mClipboardManager.getPrimaryClip();
        // Only clips whose first item carries text are offered, and only while the keyboard shows.
        if (!isInputViewShown() || clip == null || clip.getItemAt(0).getText() == null) return;
        PersistableBundle extras = clip.getDescription().getExtras();
        // Missing extras count as not sensitive.
        boolean sensitive = extras != null && extras.getBoolean(ClipDescription.EXTRA_IS_SENSITIVE);
        TopView topView = mKeyboardSwitcher.getTopView();
        topView.showQuickPaste(clip.getItemAt(0).getText().toString(), sensitive, topView.isVoiceButtonShown());
    };

    @Override
    public void onCreate() {
        // The theme is set before super.onCreate so that views built during creation use it.
        setTheme(R.style.KeyboardTheme);
        super.onCreate();
        // mPresenter is used a few lines down, so it must be bound by the time injection returns.
        serviceComponent().inject(this);
        mSettings = Settings.getInstance();
        SkinToneManager.INSTANCE.init(this);
        mKeyboardSwitcher = KeyboardSwitcher.getInstance();
        mKeyboardSwitcher.init(this);
        FeatureFlags flags = new FeatureFlags();
        // One DBHelper and one FeatureFlags are shared by the presenter, the suggester and the
        // predictor.
        DBHelper dbHelper = new DBHelper(this, flags);
        mPresenter.setDatabase(dbHelper);
        mSuggester = new ManglishSuggester(this, "ml-t-i0-und", Volley.newRequestQueue(this),
                new MarisaPredictor(), dbHelper, new DictionaryFacilitator(this),
                new PredictionHelper(this, flags), flags);
        // The URL is read once, from whatever Remote Config holds when the service is created.
        mSuggester.setRequestUrl(FirebaseRemoteConfig.getInstance().getString("transliteration_url"));
        mRichImm = new RichInputMethodManager(this);
        mKeyboardChooser = new KeyboardChooserDialog(this);
        mClipboardManager = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
        // Removed again in onDestroy. The listener refers to this service.
        mClipboardManager.addPrimaryClipChangedListener(mClipChanged);
    }

    @Override
    public void onDestroy() {
        mClipboardManager.removePrimaryClipChangedListener(mClipChanged);
        mPresenter.detachInterface();
        super.onDestroy();
    }

    @Override
    public View onCreateInputView() {
        View inputView = mKeyboardSwitcher.onCreateInputView();
        setUpStripPrompt(inputView);
        mTextSticker = inputView.findViewById(R.id.textStickerSuggestionsView);
        mTextSticker.setStickerClickListener(file -> {
            // Committing an empty string replaces the composing word with nothing, so the typed
            // word goes and the sticker takes its place.
            mComposing.setLength(0);
            getCurrentInputConnection().commitText("", 1);
            commitSticker(file, "text_sticker");
            mTextSticker.increment();
            updateSuggestions();
            updateTextSticker();
        });
        return inputView;
    }

    @Override
    public void onStartInputView(EditorInfo info, boolean restarting) {
        super.onStartInputView(info, restarting);
        // Reset for each editor, so a word composed in the last one does not carry over.
        mComposing.setLength(0);
        mSuggester.reset();
        mKeyboardSwitcher.setKeyboard(info);
        startTips(info);
        mKeyboardSwitcher.getTopView().setLanguageMode(mInputLogic.isInManglishMode);
        // On its first start the keyboard waits (for the versions listed) for Remote Config.
        if (!mRemoteConfigChecked) {
            // Set before the dialog is built, so the dialog shows at most once per service
            // instance, however often the view restarts.
            mRemoteConfigChecked = true;
            RemoteConfigDialog dialog = new RemoteConfigDialog(this,
                    mKeyboardSwitcher.getMainKeyboardView().getRootView().findViewById(R.id.remote_config_overlay), this);
            // Attached before show(): a service has no window token of its own.
            attachToKeys(dialog);
            dialog.show();
        }
        // Typed words go to the transliteration server: the user is asked first.
        if (mSettings.getNewConsent() == null) {
            // NEW_TASK is needed to start an activity from a service.
            startActivity(new Intent(this, PrivacyDialogActivity.class).putExtra("extra_from", "keyboard")
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }
        // Checked again for each editor, since it depends on the mime types the editor accepts.
        updateTextStickerAllowed();
        mTextSticker.hideSticker();
        FirebaseEventLogger.logKeyboardSession(this, mInputLogic.isInManglishMode, info.packageName);
        if (InputTypeUtils.isSearchField(info)) FirebaseEventLogger.logSearchKeyboardOpened(this, info.packageName);
    }

    @Override
    public void onFinishInputView(boolean finishingInput) {
        // The composed word is committed as typed before the view goes, so it is not lost.
        commitTyped();
        finishTips();
        mKeyboardSwitcher.dismissEmojiRowDialog();
        mKeyboardSwitcher.hideVoiceInput();
        super.onFinishInputView(finishingInput);
    }

    @Override
    public void onUpdateSelection(int oldSelStart, int oldSelEnd, int newSelStart, int newSelEnd,
            int candidatesStart, int candidatesEnd) {
        super.onUpdateSelection(oldSelStart, oldSelEnd, newSelStart, newSelEnd, candidatesStart, candidatesEnd);
        // The cursor left the word being composed: it stays as typed.
        if (mComposing.length() > 0 && (newSelStart != candidatesEnd || newSelEnd != candidatesEnd)) {
            mComposing.setLength(0);
            // The text stays in the editor. Only the composing span is dropped.
            getCurrentInputConnection().finishComposingText();
            updateSuggestions();
        }
        mWhatsAppEmojiHandler.onSelectionUpdated(oldSelStart, newSelStart, newSelEnd);
    }

    public boolean isNativeMode() {
        return mInputLogic.isInManglishMode;
    }

    /**
     * Each key passes through the poorna viram check, the tips, the editor, the sticker preview,
     * the prompts and the affiliate match, in that order.
     */
    @Override
    public void onCodeInput(int code, int x, int y, boolean isKeyRepeat) {
        // Runs first, as it may rewrite the code and remove the previous full stop before the key
        // is handled.
        code = toPoornaViram(code);
        // A full stop that a second tap may still turn into a poorna viram is told to the tips later.
        if (mFullStopTap == 0) mHintController.onCodeInput(code);
        handleKeyCode(code, 0, 0, isKeyRepeat);
        updateTextSticker();
        // Typed characters count toward the strip's sticker and voice prompts.
        if (code >= MainKeyboardView.CODE_SPACE) mPromptManager.maybeShowPrompt(true);
        InputConnection ic = getCurrentInputConnection();
        // Read after the key has been applied, so the keywords see the text as it now stands.
        if (ic != null) mKeyboardSwitcher.matchAffiliateSuggestion(ic.getTextBeforeCursor(AFFILIATE_TEXT_LENGTH, 0));
    }

    /**
     * In Malayalam mode the full stop key types the poorna viram: at one tap with Single-tap full
     * stop on, else at a second tap in a row, in place of the first tap's full stop.
     */
    private int toPoornaViram(int code) {
        long lastTap = mFullStopTap;
        // Cleared on every key, so only two full stops in direct succession form a poorna viram.
        // Any key in between breaks the pair.
        mFullStopTap = 0;
        boolean fullStop = code == '.' && isNativeMode();
        if (fullStop && mSettings.getSingleTapPoornaViramEnabled()) return POORNA_VIRAM;
        long now = SystemClock.uptimeMillis();
        // If the double-tap timeout were 300 ms, taps 250 ms apart would make a poorna viram, and
        // taps 350 ms apart would make two full stops.
        boolean secondTap = fullStop && lastTap != 0 && now - lastTap <= ViewConfiguration.getDoubleTapTimeout();
        // The earlier full stop, held back from the tips, is reported now that it stays a full
        // stop.
        if (lastTap != 0 && !secondTap) mHintController.onCodeInput('.');
        if (secondTap) {
            // The first tap's full stop is already in the editor and is removed before the poorna
            // viram goes in.
            getCurrentInputConnection().deleteSurroundingText(1, 0);
            return POORNA_VIRAM;
        }
        // Not set after a second tap, so a third tap starts a new pair instead of extending the
        // last one.
        if (fullStop) mFullStopTap = now;
        return code;
    }

    /** Caps lock turned on or off: the caps-lock tip hears the keys' new shift state. */
    public void onShiftLockChanged() {
        mHintController.onKeyboardSwitched();
    }

    /**
     * Applies one key to the editor. Without an input connection the key is dropped, and a pending
     * word revert is kept for the next key.
     */
    public void handleKeyCode(int code, int metaState, int eventFlags, boolean isRepeat) {
        InputConnection ic = getCurrentInputConnection();
        if (ic == null) return;
        // Read and then cleared, so a revert is offered only on the very next key after space
        // replaced a word.
        String replacedWord = mReplacedWord;
        mReplacedWord = null;
        switch (code) {
            case MainKeyboardView.CODE_DELETE:
                // Right after space replaced a word, backspace brings the word back as typed.
                if (replacedWord != null && mSettings.isRevertWord()
                        && TextUtils.equals(mReplacement + " ", ic.getTextBeforeCursor(mReplacement.length() + 1, 0))) {
                    // Removes the replacement and the space after it; the +1 is that space. A
                    // 5-unit replacement removes 6 units.
                    ic.deleteSurroundingText(mReplacement.length() + 1, 0);
                    // The typed word becomes the composing word again, so its candidates come
                    // back.
                    mComposing.append(replacedWord);
                    ic.setComposingText(mComposing, 1);
                    updateSuggestions();
                } else if (mComposing.length() > 0) {
                    mComposing.setLength(mComposing.length() - 1);
                    ic.setComposingText(mComposing, 1);
                    updateSuggestions();
                } else {
                    // With no composed word, backspace deletes one whole character before the
                    // cursor, which may take several units.
                    ic.deleteSurroundingText(lastCharacterLength(ic.getTextBeforeCursor(CHARACTER_LOOKBACK, 0)), 0);
                }
                break;
            case MainKeyboardView.CODE_SPACE:
                // A second space after a word and a space: a full stop in place of the first.
                if (mComposing.length() == 0 && mSettings.getDoubleSpacePeriodEnabled()
                        && followsWord(ic.getTextBeforeCursor(2, 0))) {
                    // "word " becomes "word. ": the first space is removed, and the full stop and
                    // a new space go in.
                    ic.deleteSurroundingText(1, 0);
                    ic.commitText(". ", 1);
                    break;
                }
                // Runs after mReplacedWord was cleared above, so a replacement made here lasts
                // until the next key.
                commitBest();
                ic.commitText(" ", 1);
                break;
            case MainKeyboardView.CODE_ENTER:
                // In WhatsApp's send fields the first Enter asks whether Enter should send.
                if (mEnterSendHintController.handleEnterKey(code, metaState, eventFlags, isRepeat)) break;
                commitTyped();
                // Editors with an action such as send, search or go get that action. Others get a
                // newline.
                if (!sendDefaultEditorAction(true)) sendKeyChar('\n');
                break;
            case MainKeyboardView.CODE_EMOJI:
                commitTyped();
                mKeyboardSwitcher.showEmojiPanel();
                break;
            case CODE_ALPHA_FROM_PANEL:
                mKeyboardSwitcher.showKeys();
                break;
            case MainKeyboardView.CODE_SHIFT:
                // The keys send the letters that follow in upper case.
                break;
            default:
                // Only letters compose in native mode. Digits and punctuation commit the word as
                // typed, then go in after it.
                if (mInputLogic.isInManglishMode && Character.isLetter(code)) {
                    mComposing.appendCodePoint(code);
                    ic.setComposingText(mComposing, 1);
                    updateSuggestions();
                } else {
                    commitTyped();
                    // toChars gives a surrogate pair for code points above U+FFFF.
                    ic.commitText(new String(Character.toChars(code)), 1);
                }
        }
    }

    /** The text ends with the end of a word (a letter, digit or vowel sign) and a space. */
    private static boolean followsWord(CharSequence before) {
        // Looks at exactly two characters: the second must be a space. "d " qualifies, while ". "
        // and "  " do not.
        if (before == null || before.length() < 2 || before.charAt(1) != ' ') return false;
        int type = Character.getType(before.charAt(0));
        // Vowel signs count, so words that end in one also get the double-space period.
        return Character.isLetterOrDigit(before.charAt(0)) || type == Character.NON_SPACING_MARK
                || type == Character.COMBINING_SPACING_MARK;
    }

    /**
     * How many UTF-16 units the character before the cursor takes: an emoji with its skin tone (or
     * joined with others) is one character.
     */
    private static int lastCharacterLength(CharSequence before) {
        // Gives 1 when nothing was read, so the delete still goes to the editor.
        if (before == null || before.length() == 0) return 1;
        String text = before.toString();
        // android.icu is only on API 24 and above, so older devices use the java.text iterator.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            java.text.BreakIterator characters = java.text.BreakIterator.getCharacterInstance();
            characters.setText(text);
            return text.length() - characters.preceding(text.length());
        }
        android.icu.text.BreakIterator characters = android.icu.text.BreakIterator.getCharacterInstance();
        characters.setText(text);
        // preceding(length) is where the last character starts. A character longer than the 32
        // units read is only partly removed.
        return text.length() - characters.preceding(text.length());
    }

    // Typing tips and the strip's prompts.
    private void startTips(EditorInfo info) {
        // Settings are loaded for the editor before the tips read them.
        mSettings.loadSettings(info);
        mHintController.onKeyboardSwitched();
    }

    private void finishTips() {
        mEnterSendHintController.dismissDialog();
        mPromptManager.hidePrompts();
    }

    /**
     * A tap on the prompt takes it up: it is not offered again; the sticker prompt's opens the
     * stickers.
     */
    private void setUpStripPrompt(View inputView) {
        mPromptManager.setRootView(inputView);
        inputView.findViewById(R.id.prompt_view).setOnClickListener(v -> {
            // Read before dismissal, which hides the prompt that was showing.
            boolean stickers = inputView.findViewById(R.id.sticker_prompt_image).isShown();
            mPromptManager.dismissStickerPrompt(true);
            mPromptManager.dismissVoicePrompt();
            if (stickers) showStickers();
        });
    }

    /** The sticker prompt takes the strip's place. */
    public void clearTopView() {
        TopView topView = mKeyboardSwitcher.getTopView();
        topView.findViewById(R.id.normal_strip).setVisibility(View.GONE);
        topView.findViewById(R.id.typing_strip).setVisibility(View.GONE);
    }

    /** The voice prompt shows below the candidates of the word being typed. */
    public void showTopViewSuggestions() {
        mKeyboardSwitcher.getTopView().setTopViewState(TopView.ViewState.TYPING);
    }

    /** The strip as the typing stands: candidates while a word is typed, else its icons. */
    public void resetTopView() {
        if (isTopViewPending()) showTopViewSuggestions();
        else mKeyboardSwitcher.getTopView().resetToNormal();
    }

    public boolean isTopViewVisible() {
        return mKeyboardSwitcher.getTopView().isShown();
    }

    /** A word is being typed: its candidates are due on the strip. */
    public boolean isTopViewPending() {
        return mComposing.length() > 0;
    }

    /**
     * Candidates arrive later through showSuggestions.
     */
    private void updateSuggestions() {
        // Cleared at once, so commitBest never uses an older word's candidates while new ones
        // load.
        mSuggestedWords = null;
        if (mComposing.length() == 0) {
            mSuggester.reset();
            mKeyboardSwitcher.getTopView().resetToNormal();
        } else {
            // The suggester answers through showSuggestions, which drops results if the word has
            // changed meanwhile.
            mSuggester.getSuggestions(mComposing.toString(), null);
        }
    }

    /** Commits the composed word as typed. */
    private void commitTyped() {
        if (mComposing.length() == 0) return;
        getCurrentInputConnection().commitText(mComposing, 1);
        mComposing.setLength(0);
        updateSuggestions();
    }

    /**
     * Commits the first candidate shown for the composed word (with auto replace on), or the word
     * as typed.
     */
    private void commitBest() {
        // With auto replace off, no results yet, or mWillAutoCorrect unset, the word stays as
        // typed.
        if (mSettings.isAutoReplace() && mSuggestedWords != null && mSuggestedWords.mWillAutoCorrect
                && !mSuggestedWords.mSuggestedWordInfoList.isEmpty()) {
            // Recorded before committing, which clears mComposing.
            mReplacedWord = mComposing.toString();
            mReplacement = mSuggestedWords.mSuggestedWordInfoList.get(0).mWord;
            // No space here: the space key's handler commits it afterwards.
            commitSuggestion(mSuggestedWords.mSuggestedWordInfoList.get(0), false);
        } else {
            commitTyped();
        }
    }

    private void commitSuggestion(SuggestedWordInfo info, boolean withSpace) {
        getCurrentInputConnection().commitText(withSpace ? info.mWord + " " : info.mWord, 1);
        mComposing.setLength(0);
        updateSuggestions();
    }

    // SuggestionListener: the suggester's results for the composed word.
    @Override
    public void showSuggestions(SuggestedWords suggestedWords, boolean isOnline) {
        // Results for a word that is no longer being composed are dropped.
        if (!suggestedWords.mTypedWordInfo.mWord.contentEquals(mComposing)) return;
        mSuggestedWords = suggestedWords;
        mKeyboardSwitcher.getTopView().setSuggestions(suggestedWords.mSuggestedWordInfoList, isInputViewShown());
    }

    @Override
    public void setLoading(boolean loading) {
        mKeyboardSwitcher.getTopView().setSuggestionsLoading(loading);
    }

    // LatinIMEInterface: lists the presenter hands over.
    @Override
    public void showSuggestedWords(ArrayList<SuggestedWordInfo> suggestedWordInfoList,
            SuggestMalayalam.OnGetSuggestedMalayalamWordsCallback suggestionCallback,
            SuggestedWordInfo typedWordInfo, boolean bSaveSessionOnAutoCorrection, int codesLength, int charCode) {
        mKeyboardSwitcher.getTopView().setSuggestions(suggestedWordInfoList, isInputViewShown());
    }

    @Override
    public void showLocalSuggestions(List<String> malayalamSuggestedWords,
            SuggestMalayalam.OnGetSuggestedMalayalamWordsCallback suggestionsCallback,
            ArrayList<SuggestedWordInfo> suggestionsList, SuggestedWordInfo typedWordinfo,
            boolean bSaveSessionOnAutoCorrection, int codesLength, int charCode) {
        mKeyboardSwitcher.getTopView().setSuggestions(suggestionsList, isInputViewShown());
    }

    // TopView.TopViewListener: taps on the strip.
    @Override
    public void onSuggestionPicked(SuggestedWordInfo suggestedWordInfo) {
        EditorInfo info = getCurrentInputEditorInfo();
        // Without a bound editor the package is logged as null.
        FirebaseEventLogger.logPredictionEvent(this, mInputLogic.isInManglishMode,
                suggestedWordInfo.mManglishPrediction.getType() == Prediction.PredictionType.ONLINE,
                suggestedWordInfo.indexOfSuggestion, info == null ? null : info.packageName);
        // Whether a space follows a picked word depends on the Insert space setting.
        commitSuggestion(suggestedWordInfo, mSettings.isInsertSpace());
    }

    @Override
    public void onSuggestionLongPressed(SuggestedWordInfo suggestedWordInfo, int index) {
    }

    /** The strip's footer: save the Malayalam word for the typed English one. */
    @Override
    public void onCandidateFooterClicked() {
        // The composed word is passed to the screen, not committed. It stays composing in the
        // editor.
        Intent intent = new Intent(this, UserNativeWordEntryActivity.class)
                .putExtra("en_word", mComposing.toString())
                .putExtra("is_from_keyboard", true)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    @Override
    public void onLanguageToggled(boolean nativeLanguage) {
        // The composed word is committed as typed before the mode changes.
        commitTyped();
        mInputLogic.isInManglishMode = nativeLanguage;
        mKeyboardSwitcher.getTopView().setLanguageMode(nativeLanguage);
    }

    /** Remote Config is in: what reads it is read again. */
    @Override
    public void onDismissed() {
        mSuggester.loadSettings();
        mKeyboardSwitcher.getTopView().updateTypingShortcutsFlag();
        updateTextStickerAllowed();
    }

    /**
     * The text sticker is offered where the editor takes WebP images, on the strip's button that
     * Remote Config chose (the strip keeps the choice per button).
     */
    private void updateTextStickerAllowed() {
        // Checked for each editor and again after Remote Config, since both the setting and the
        // editor's mime types can change.
        mKeyboardSwitcher.getTopView().setTextStickerAllowed(mSettings.getTextStickerEnabled()
                && GifCommitter.canCommit(this, getCurrentInputEditorInfo(), "image/webp",
                getCurrentInputConnection(), getCurrentInputBinding()));
    }

    /** The strip's keyboard icon: the keyboard chooser, or the system's picker. */
    public void openInputMethodPicker() {
        mKeyboardChooser.openInputMethodPicker();
    }

    @Override
    public void onKeyboardArrowClicked() {
        mKeyboardSwitcher.toggleKeyboardExpanded();
    }

    /** The settings shortcut opens the app on its Settings tab. */
    @Override
    public void onShortcutIconsRowClicked() {
        startActivity(new Intent(this, HomeActivity.class).putExtra("referring_screen", 1)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    @Override
    public void onTypingShortcutClicked() {
    }

    @Override
    public void onChange(Object change) {
    }

    @Override
    public void onTextStickerAnimationClicked() {
    }

    @Override
    public void onVoiceButtonClicked() {
        openVoiceInput();
    }

    /** The word being typed stays as typed, and the voice screen opens in the keys' place. */
    private void openVoiceInput() {
        commitTyped();
        mKeyboardSwitcher.showVoiceInput();
    }

    // The voice screen's edits of the editor.
    public void setComposingText(String text) {
        getCurrentInputConnection().setComposingText(text, 1);
    }

    /**
     * The heard text with its alternatives' suggestion spans takes the composed text's place; it is
     * committed, as finishComposingText would drop spans that are composed.
     */
    public void setComposingSpan(CharSequence text) {
        getCurrentInputConnection().commitText(text, 1);
    }

    public void commitText(String text) {
        getCurrentInputConnection().commitText(text, 1);
    }

    public void finishComposingText() {
        getCurrentInputConnection().finishComposingText();
    }

    /** The character before the cursor. */
    public CharSequence getTextBeforeCursor() {
        InputConnection ic = getCurrentInputConnection();
        // Null when no editor is connected.
        return ic == null ? null : ic.getTextBeforeCursor(1, 0);
    }

    /** The voice screen's backspace, held: one more character goes. */
    public void onRepeatBackspace() {
        // Goes through onCodeInput, so full stop tracking, the tips and the strip update as they
        // do for a key.
        onCodeInput(MainKeyboardView.CODE_DELETE, -1, -1, true);
    }

    /** The voice screen closed: the keys are back. */
    public void exitVoiceMode() {
        mKeyboardSwitcher.showKeys();
    }

    /** The offered clip is pasted and kept among the recent clips. */
    @Override
    public void onQuickPasteClicked(String data) {
        mKeyboardSwitcher.getClipboardView().addPrimaryClip();
        mKeyboardSwitcher.getTopView().resetToNormal();
    }

    @Override
    public void onClipboardClicked() {
        commitTyped();
        mKeyboardSwitcher.getClipboardView().show();
    }

    // ClipboardTextListener: the clipboard panel's clips.
    @Override
    public void onClipPasted(String text) {
        commitTyped();
        getCurrentInputConnection().commitText(text, 1);
    }

    @Override
    public void onClipRemoved(String text) {
        mKeyboardSwitcher.getTopView().hideQuickPasteOverlay();
    }

    /** The clipboard panel shows its clips afresh. */
    public void refreshKeyboard() {
        // Only when visible, so a refresh never opens the panel.
        if (mKeyboardSwitcher.getClipboardView().isShown()) mKeyboardSwitcher.getClipboardView().show();
    }

    /**
     * Asks for a clip's text: a new one is pinned, an edited one goes to the listener with its
     * time and shortcut kept.
     */
    public void showClipEditDialog(boolean isNew, ClipboardItem clip, ClipEditListener onSaved) {
        EditText field = new EditText(this);
        if (clip != null) field.setText(clip.getText());
        AlertDialog dialog = new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.ClipboardDeleteDialogTheme))
                .setView(field)
                .setPositiveButton(android.R.string.ok, (d, which) -> {
                    String text = field.getText().toString();
                    // Empty text closes the dialog and changes nothing.
                    if (text.isEmpty()) return;
                    if (isNew) {
                        ArrayList<ClipboardItem> pinned = mSettings.getPinnedClipboard();
                        // The newest pin goes first, stamped now, with no shortcut.
                        pinned.add(0, new ClipboardItem(text, System.currentTimeMillis(), null));
                        // The whole pinned list is saved again as JSON.
                        mSettings.savePinnedClipboard(new Gson().toJson(pinned));
                        refreshKeyboard();
                    } else {
                        onSaved.onClipSaved(new ClipboardItem(text, clip.getTime(), clip.getShortcut()));
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .create();
        attachToKeys(dialog);
        dialog.show();
    }

    /** An input method has no activity window: its dialogs are attached to the keys' window. */
    private void attachToKeys(Dialog dialog) {
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        // The token exists only while the keys' view is attached to a window.
        params.token = mKeyboardSwitcher.visibleKeyboardView.getWindowToken();
        params.type = WindowManager.LayoutParams.TYPE_APPLICATION_ATTACHED_DIALOG;
        dialog.getWindow().setAttributes(params);
    }

    /** An emoji from the emoji panel: it goes to the editor and its base counts for the recents. */
    @Override
    public void onGroupClicked(String code, String rawEmoji, String title) {
        onEmojiRowItemSelected(rawEmoji, title);
    }

    /**
     * A GIF picked in the panel: downloaded and committed as content where the editor takes GIFs,
     * else its link goes to the editor as text; either way it is logged. A sticker (a file on the
     * device) is committed as it is.
     */
    @Override
    public void onZenrizoSelected(final ZenrizoItem zenrizoItem) {
        if (zenrizoItem == null) return;
        commitTyped();
        final Uri uri = Uri.parse(zenrizoItem.url);
        // Stickers on the device are sent as WebP files and never downloaded.
        if ("file".equals(uri.getScheme())) {
            commitSticker(new File(uri.getPath()), zenrizoItem.name);
            return;
        }
        final EditorInfo editorInfo = getCurrentInputEditorInfo();
        final InputConnection connection = getCurrentInputConnection();
        if (!GifCommitter.canCommit(this, editorInfo, "image/gif", connection, getCurrentInputBinding())) {
            // Where GIFs cannot be committed, the link is typed in instead.
            connection.commitText(zenrizoItem.url, 1);
            FirebaseEventLogger.logGifSent(this, zenrizoItem, false, editorInfo == null ? null : editorInfo.packageName);
            return;
        }
        // Taken here on the main thread, since the commit has to run there.
        final Handler main = new Handler(Looper.getMainLooper());
        // One fixed cache file, so each download overwrites the last.
        final File file = new File(getCacheDir(), "gif_download");
        // Network reads cannot run on the main thread, so the download gets its own thread.
        new Thread(() -> {
            try (InputStream in = new URL(zenrizoItem.url).openStream(); OutputStream out = new FileOutputStream(file)) {
                byte[] buffer = new byte[8192];
                // read gives -1 at end of stream. It gives 0 only for an empty buffer, which this
                // never is.
                for (int read; (read = in.read(buffer)) > 0; ) out.write(buffer, 0, read);
            } catch (IOException e) {
                FirebaseCrashlytics.getInstance().recordException(e);
                // After a failed download nothing is committed or logged as sent.
                return;
            }
            // Commits to the editor and connection captured before the download, even if the user
            // has since moved on.
            main.post(() -> {
                GifCommitter.commitGif(this, connection, editorInfo, "image/gif", file,
                        uri.getLastPathSegment(), zenrizoItem.url);
                FirebaseEventLogger.logGifSent(this, zenrizoItem, true, editorInfo.packageName);
            });
        }).start();
    }

    public void onEmojiRowItemSelected(String emoji, String key) {
        commitTyped();
        getCurrentInputConnection().commitText(emoji, 1);
        // Recents count the key, not the emoji text.
        FrecencyTracker.getInstance(this).recordUsage(key);
    }

    @Override
    public void onMicClicked() {
        openVoiceInput();
    }

    /**
     * The strip's text sticker button turns the preview of the composed word on or off; with Send
     * stickers at once on, it sends the composed word's sticker as the preview's tap does.
     */
    @Override
    public void onTextStickerClicked() {
        if (mSettings.skipStickerPreview()) {
            // A word that showStickerText cannot show sends nothing.
            if (mComposing.length() > 0 && mTextSticker.showStickerText(mComposing.toString())) {
                mTextSticker.getTextStickerView().performClick();
            }
            return;
        }
        TopView topView = mKeyboardSwitcher.getTopView();
        topView.setShowTextStickerPreview(!topView.isTextStickerPreviewShown());
        updateTextSticker();
    }

    /** While the preview is on, the composed word shows as a sticker; a tap sends it. */
    private void updateTextSticker() {
        TopView topView = mKeyboardSwitcher.getTopView();
        if (topView.isTextStickerPreviewShown() && mComposing.length() > 0
                && mTextSticker.showStickerText(mComposing.toString())) {
            mTextSticker.showSticker(topView.getHeight());
        } else {
            mTextSticker.hideSticker();
        }
    }

    /** The sticker panel: the WhatsApp sticker packs on the device, recent ones first. */
    public void showStickers() {
        commitTyped();
        mKeyboardSwitcher.zenrizoPanel.showPage(ZenrizoPanel.Page.STICKER);
    }

    /** A sticker file goes to the editor as a WebP image, where the editor takes one. */
    private void commitSticker(File file, String pack) {
        EditorInfo editorInfo = getCurrentInputEditorInfo();
        InputConnection connection = getCurrentInputConnection();
        // Where the editor takes no WebP, nothing is committed or logged.
        if (!GifCommitter.canCommit(this, editorInfo, "image/webp", connection, getCurrentInputBinding())) return;
        GifCommitter.commitGif(this, connection, editorInfo, "image/webp", file, file.getName(), null);
        FirebaseEventLogger.logStickerSent(this, pack, file.getName(), true, false, editorInfo.packageName);
    }

    /** No recognizer answered for voice typing (the strip asks it again). */
    @Override
    public void onNoVoiceClicked() {
        Toast.makeText(this, R.string.voice_not_available, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onPromotionClicked(Promotion promotion) {
        PromotedItemManager.getInstance(this).handleAction(promotion);
    }
}
