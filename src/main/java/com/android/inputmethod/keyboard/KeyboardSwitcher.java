package com.android.inputmethod.keyboard;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.preference.PreferenceManager;

import com.android.inputmethod.latin.settings.Settings;
import com.example.android.softkeyboard.R;
import com.example.android.softkeyboard.SoftKeyboard;
import com.example.android.softkeyboard.afflliate.AffiliateSuggestionsView;
import com.example.android.softkeyboard.appsuggestions.PromotedTilesView;
import com.android.inputmethod.keyboard.internal.InputModeSwitch;
import com.example.android.softkeyboard.clipboard.ClipboardView;
import com.example.android.softkeyboard.suggestionstrip.normal.LanguageTogglePromptKeyboardOverlay;
import com.example.android.softkeyboard.emojirow.EmojiRow;
import com.example.android.softkeyboard.promotion.PromotedItemManager;
import com.example.android.softkeyboard.promotion.Promotion;
import com.example.android.softkeyboard.suggestionstrip.TopView;
import com.example.android.softkeyboard.voice.VoiceInputScreen;
import com.example.android.softkeyboard.zenrizo.ZenrizoPanel;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import kotlin.Unit;

/**
 * Builds the keyboard's input view (the strip above the keys) and switches what it shows.
 */
public class KeyboardSwitcher {
    /**
     * One per process. init must run before the rest, and onCreateInputView before any method that
     * touches views.
     */
    private static final KeyboardSwitcher sInstance = new KeyboardSwitcher();

    private SoftKeyboard mLatinIme;
    private TopView mTopView;
    private ClipboardView mClipboardView;
    private LanguageTogglePromptKeyboardOverlay mLanguageOverlay;
    public MainKeyboardView visibleKeyboardView;
    private EmojiRow mEmojiRow;
    /** The emoji, GIF and sticker panel, in the keys' place while open. */
    public ZenrizoPanel zenrizoPanel;
    /** The panel's view (its panel_container), shown while the panel is open. */
    public View emojiPaletteView;
    /** The voice typing screen, in the keys' place while open. */
    public VoiceInputScreen voiceInputScreen;
    private View mVoiceView;
    private boolean mDarkTheme;
    private AffiliateSuggestionsView mAffiliateView;
    private PromotedTilesView mPromotedTilesView;
    /** The promotion's logo and its close button, in the strip's language toggle's place. */
    private View mPromotionView;

    public static KeyboardSwitcher getInstance() {
        return sInstance;
    }

    public void init(SoftKeyboard latinIme) {
        mLatinIme = latinIme;
    }

    public SoftKeyboard getLatinIme() {
        return mLatinIme;
    }

    public TopView getTopView() {
        return mTopView;
    }

    public ClipboardView getClipboardView() {
        return mClipboardView;
    }

    /** What the panels send their key codes and requests to: the keyboard service. */
    public SoftKeyboard getKeyboardActions() {
        return mLatinIme;
    }

    public Context getContext() {
        return mLatinIme;
    }

    /** Reads the selected theme again (dark or light keys). */
    public void updateThemeColors() {
        // Cached. isDarkTheme returns false until this first runs, and stays stale until it runs
        // again.
        mDarkTheme = KeyboardThemeHelper.isDarkTheme(mLatinIme);
    }

    /** The voice screen's name for updateThemeColors. */
    public void refreshTheme() {
        updateThemeColors();
    }

    /** Whether the keys have an animated (GIF) theme: none of this app's themes is one. */
    public boolean isGifEnabled() {
        return false;
    }

    public boolean isDarkTheme() {
        return mDarkTheme;
    }

    /** The panels' background: black behind dark keys, light grey behind light ones. */
    public int getKeyboardBackgroundColor() {
        // 0xFFECEFF1 is opaque and matches the "classic" palette's background in KeyboardTheme.
        return mDarkTheme ? Color.BLACK : 0xFFECEFF1;
    }

    /** A panel takes the keys' place: the keys, the clipboard and the emoji row hide. */
    public void prepareForPanel() {
        // Throws before onCreateInputView has set the views.
        mClipboardView.hide();
        visibleKeyboardView.setVisibility(View.GONE);
        mEmojiRow.setVisibility(View.GONE);
    }

    /** Opens the emoji panel (the emoji key, the emoji row's more button). */
    public void showEmojiPanel() {
        zenrizoPanel.showPage(ZenrizoPanel.Page.EMOJI);
    }

    public int getKeyboardHeight() {
        return visibleKeyboardView.getHeight();
    }

    /**
     * The caps mode of the keys (0 off, 1 shifted, 3 shift locked, 5 auto-shifted, 7 auto-shift
     * locked): the keys' shift is off, on or locked (they have no auto-shift).
     */
    public int getKeyboardShiftMode() {
        return visibleKeyboardView.getShiftMode();
    }

    /** The clipboard panel takes the keys' (or the emoji panel's) place. */
    public void onClipboardShown() {
        // Other panels close before the keys hide. The emoji row update comes last because it
        // reads the keys' visibility.
        hideZenrizoPanel();
        hideVoiceInput();
        visibleKeyboardView.setVisibility(View.GONE);
        updateEmojiRow();
    }

    public MainKeyboardView getMainKeyboardView() {
        return visibleKeyboardView;
    }

    /** Native (Manglish) input or English, the other one than now. */
    public void switchInputMode(InputModeSwitch.Source source) {
        // Flips whichever mode is on now.
        mLatinIme.onLanguageToggled(!mLatinIme.mInputLogic.isInManglishMode);
    }

    /** Back from a panel to the keys. */
    public void showKeys() {
        mClipboardView.hide();
        hideZenrizoPanel();
        visibleKeyboardView.setVisibility(View.VISIBLE);
        // After the keys' visibility, which updateEmojiRow reads.
        updateEmojiRow();
    }

    public View onCreateInputView() {
        View inputView = LayoutInflater.from(mLatinIme).inflate(R.layout.input_view, null);
        mTopView = inputView.findViewById(R.id.top_view);
        mTopView.setListener(mLatinIme);
        visibleKeyboardView = inputView.findViewById(R.id.keyboard_view);
        visibleKeyboardView.setKeyboardActionSender(mLatinIme);
        visibleKeyboardView.setShiftLockListener(mLatinIme::onShiftLockChanged);
        mClipboardView = inputView.findViewById(R.id.clipboard_panel);
        mClipboardView.setup(this, mLatinIme);
        // Opens the system input method picker.
        inputView.findViewById(R.id.keyboard_icon).setOnClickListener(v -> mLatinIme.openInputMethodPicker());
        mLanguageOverlay = inputView.findViewById(R.id.language_toggle_overlay);
        // The emoji row and the panel must be set up before setKeyboard or showKeys call
        // updateEmojiRow or hideZenrizoPanel.
        setUpEmojiRow(inputView);
        setUpZenrizoPanel(inputView);
        mVoiceView = inputView.findViewById(R.id.voice_input_view);
        // mVoiceView must be found first; showVoiceInput passes it to the screen.
        voiceInputScreen = new VoiceInputScreen(this, mLatinIme);
        mAffiliateView = inputView.findViewById(R.id.affiliateSuggestionView);
        mPromotedTilesView = inputView.findViewById(R.id.promotedTilesView);
        mPromotionView = inputView.findViewById(R.id.promoted_app_view);
        mPromotionView.findViewById(R.id.ivClose).setOnClickListener(v -> dismissPromotion());
        return inputView;
    }

    /** The voice screen takes the keys' place (the strip's mic and voice buttons) and listens. */
    public void showVoiceInput() {
        hideZenrizoPanel();
        // The keys' height is read before prepareForPanel hides them.
        mVoiceView.getLayoutParams().height = getKeyboardHeight();
        prepareForPanel();
        voiceInputScreen.setupViews(mVoiceView);
        voiceInputScreen.show();
    }

    /** The voice screen goes (another panel, editor or the keyboard's hiding): listening stops. */
    public void hideVoiceInput() {
        // Releases only while the screen shows, so repeated calls do nothing.
        if (mVoiceView.getVisibility() != View.VISIBLE) return;
        mVoiceView.setVisibility(View.GONE);
        voiceInputScreen.release();
    }

    /** The emoji, GIF and sticker panel: its picks and the ABC and backspace keys go to the service. */
    private void setUpZenrizoPanel(View inputView) {
        FrameLayout frame = inputView.findViewById(R.id.zenrizo_frame);
        LayoutInflater.from(mLatinIme).inflate(R.layout.zenrizo_panel, frame, true);
        zenrizoPanel = new ZenrizoPanel(this);
        // The service fills both listener roles.
        zenrizoPanel.setup(frame, mLatinIme, mLatinIme);
        zenrizoPanel.setActionSender(mLatinIme);
        emojiPaletteView = frame.findViewById(R.id.panel_container);
    }

    private void hideZenrizoPanel() {
        // The panel resets before it hides.
        zenrizoPanel.reset();
        emojiPaletteView.setVisibility(View.GONE);
    }

    /** Shows the keys, as the settings now stand, and the strip for this editor. */
    public void setKeyboard(EditorInfo editorInfo) {
        // Settings and theme are read before anything is shown.
        visibleKeyboardView.loadSettings();
        updateThemeColors();
        mTopView.setKeyboardId(new KeyboardId(editorInfo));
        mTopView.resetToNormal();
        mClipboardView.hide();
        hideZenrizoPanel();
        hideVoiceInput();
        mTopView.setLanguageToggleVisibility(View.VISIBLE);
        // While the strip offers the language toggle, the overlay marks the language key.
        boolean prompting = mTopView.findViewById(R.id.sk_software_keyboard_label).getVisibility() == View.VISIBLE;
        mLanguageOverlay.setHighlightKey(prompting ? visibleKeyboardView.getLanguageKey() : null);
        mLanguageOverlay.setVisibility(prompting ? View.VISIBLE : View.GONE);
        // Keys folded away by toggleKeyboardExpanded stay folded for the new editor.
        visibleKeyboardView.setVisibility(KeyboardUtils.isKeyboardExpanded(mLatinIme) ? View.VISIBLE : View.GONE);
        updateEmojiRow();
        // editorInfo must be non-null here. A missing package name is passed as "".
        mAffiliateView.setAppPackageName(editorInfo.packageName != null ? editorInfo.packageName : "");
        mAffiliateView.updateForEditor(editorInfo);
        mPromotedTilesView.updateForEditor(editorInfo);
        loadPromotion(editorInfo);
    }

    /** The text before the cursor changed: an affiliate card whose keyword it holds slides up. */
    public void matchAffiliateSuggestion(CharSequence textBeforeCursor) {
        mAffiliateView.matchSuggestion(textBeforeCursor);
    }

    /** The strip's promoted icon for this editor; its logo shows once loaded. */
    private void loadPromotion(EditorInfo editorInfo) {
        // Hidden until the logo loads; a failed load keeps it hidden. Picasso drops an earlier
        // pending load into the same ImageView.
        mPromotionView.setVisibility(View.GONE);
        ImageView logo = mPromotionView.findViewById(R.id.promotionImage);
        mTopView.loadPromotedContent(editorInfo, url -> Picasso.get().load(url).into(logo, new Callback() {
            @Override
            public void onSuccess() {
                mPromotionView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onError(Exception e) {
                mPromotionView.setVisibility(View.GONE);
            }
        }));
    }

    /** The logo's close: the promotion shown for this editor is not shown again. */
    private void dismissPromotion() {
        EditorInfo editorInfo = mLatinIme.getCurrentInputEditorInfo();
        PromotedItemManager manager = PromotedItemManager.getInstance(mLatinIme);
        // Looked up again for the current editor rather than kept from loadPromotion.
        Promotion shown = manager.findPromotedItem(editorInfo);
        if (shown != null) {
            manager.reportCloseClicked(shown);
            manager.markDismissed(shown);
        }
        // Reloads so the next promotion, if any, takes its place.
        loadPromotion(editorInfo);
    }

    /** Folds the keys away below the strip, or shows them again. */
    public void toggleKeyboardExpanded() {
        boolean expanded = !KeyboardUtils.isKeyboardExpanded(mLatinIme);
        // Stored in default preferences; apply() writes in the background.
        PreferenceManager.getDefaultSharedPreferences(mLatinIme).edit()
                .putBoolean(KeyboardUtils.PREF_KEYBOARD_EXPANDED, expanded).apply();
        visibleKeyboardView.setVisibility(expanded ? View.VISIBLE : View.GONE);
        updateEmojiRow();
    }

    /** The emoji row: a tapped emoji goes to the keyboard; its "more" button is the emoji key. */
    private void setUpEmojiRow(View inputView) {
        mEmojiRow = inputView.findViewById(R.id.emoji_row);
        mEmojiRow.setUp((categoryId, title, variant) -> mLatinIme.onEmojiRowItemSelected(title, variant), () -> {
            // Acts as an emoji key press at (0, 0), not a repeat. Unit.INSTANCE is the Kotlin
            // callback's return.
            mLatinIme.handleKeyCode(MainKeyboardView.CODE_EMOJI, 0, 0, false);
            return Unit.INSTANCE;
        });
    }

    /**
     * The emoji row shows above the keys, with the recent emojis first, while the keys show and
     * the row is on (the remote flag lets the user switch it in Settings).
     */
    private void updateEmojiRow() {
        // All three must hold: the remote flag, the user's setting and keys showing.
        boolean shown = FirebaseRemoteConfig.getInstance().getBoolean("enable_emoji_row")
                && Settings.getInstance().getEmojiRowEnabled() && visibleKeyboardView.getVisibility() == View.VISIBLE;
        // Reset even when hidden, so a skin tone picker never stays open. Emojis refresh only when
        // the row shows.
        mEmojiRow.resetSelection();
        if (shown) mEmojiRow.refreshEmojis();
        mEmojiRow.setVisibility(shown ? View.VISIBLE : View.GONE);
    }

    /** The keyboard hides: the emoji row's skin tone picker closes with it. */
    public void dismissEmojiRowDialog() {
        // Null-checked because the keyboard can hide before onCreateInputView has run.
        if (mEmojiRow != null) mEmojiRow.resetSelection();
    }
}
