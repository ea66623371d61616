/*
 * Runs the keyboard's top strip. The strip switches between a normal row of shortcut icons, a
 * typing row with word candidates, and a quick-paste overlay, and every tap in it becomes a call
 * on one TopViewListener. The constructor reads themed colors and drawable ids into fields, and
 * onFinishInflate later finds the child views and applies those values, so the view works only
 * once inflation has finished. setTopViewState is the hub: setSuggestions, showQuickPaste,
 * resetToNormal and animateShortcutIcons all end there, and its NORMAL branch also re-runs the
 * voice button logic. Voice support is cached in Settings; while it is unknown, an ordered
 * broadcast asks for it, the answer returns through onVoiceSupportResult, and that refreshes the
 * mic buttons.
 */
package com.example.android.softkeyboard.suggestionstrip;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.TypedArray;
import android.os.Build;
import android.speech.RecognizerIntent;
import android.text.Spanned;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import androidx.emoji.text.EmojiCompat;
import androidx.emoji.text.EmojiSpan;

import com.airbnb.lottie.LottieAnimationView;
import com.android.inputmethod.keyboard.KeyboardId;
import com.android.inputmethod.keyboard.KeyboardUtils;
import com.android.inputmethod.latin.SuggestedWords.SuggestedWordInfo;
import com.android.inputmethod.latin.settings.Settings;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.example.android.softkeyboard.Helpers.CacheableStringRequest;
import com.example.android.softkeyboard.Helpers.EmojiUtils;
import com.example.android.softkeyboard.Helpers.FirebaseEventLogger;
import com.example.android.softkeyboard.Helpers.VolleyQueue;
import com.example.android.softkeyboard.R;
import com.example.android.softkeyboard.Styleables;
import com.example.android.softkeyboard.promotion.Promotion;
import com.example.android.softkeyboard.promotion.PromotedItemManager;
import com.example.android.softkeyboard.promotion.PromotionBanner;
import com.example.android.softkeyboard.voice.VoiceSupportReceiver;
import com.example.android.softkeyboard.suggestionstrip.normal.LanguageTogglePromptView;
import com.example.android.softkeyboard.suggestionstrip.typing.CandidateView;
import com.example.android.softkeyboard.suggestionstrip.typing.TypingShortcutsView;
import com.example.android.softkeyboard.suggestionstrip.typing.TypingShortcutsListener;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import java.util.Arrays;
import java.util.List;

/**
 * Implements both listener interfaces so the voice support receiver and the typing shortcuts view
 * can report straight back to this view.
 */
public class TopView extends LinearLayout implements VoiceSupportReceiver.VoiceSupportListener, TypingShortcutsListener {

    /**
     * Sensitive clipboard text gets one bullet per character, so the mask keeps the original
     * length until truncation.
     */
    private static final String MASK_BULLET = "\u2022";

    /**
     * The platform's short animation duration in milliseconds, used for the scale-in of each
     * shortcut icon.
     */
    private final int shortAnimTime;
    private ConstraintLayout shortcutsLayout;
    private TextView quickPasteText;
    private ImageView clipboardIcon;
    private ImageView clipboardPasteIcon;
    private CandidateView candidateView;
    private TopViewListener listener;
    private ImageView keyboardIcon;
    private LinearLayout voiceButton;
    private LinearLayout noVoiceButton;
    private LinearLayout voiceIconContainer;
    private LanguageTogglePromptView languageTogglePrompt;
    private LinearLayout candidateHolder;
    private LinearLayout.LayoutParams candidateLayoutParams;
    private View textStickerButton;
    private View textStickerBadge;
    private ImageView textStickerPreviewIcon;
    private int stickerOffIconRes;
    private ImageView micIdleIcon;
    private ImageView micActiveIcon;
    /**
     * Handles to the infinite bounce animations, kept so stopBounceAnimations can end them; each
     * stays null until its start method runs.
     */
    private YoYo.YoYoString clipboardBounce;
    private YoYo.YoYoString voiceBounce;
    private int clipboardIconRes;
    private int pasteIconRes;
    private int shortcutIconRes;
    private int quickPasteIconRes;
    private LinearLayout quickPasteLayout;
    private int stickerAnimationRes;
    private LottieAnimationView textStickerAnimation;
    private int secondShortcutIconRes;
    private int textColor;
    private View quickPasteOverlay;
    /**
     * The last id passed to setKeyboardId; while it is null, setLanguageToggleVisibility always
     * hides the toggle.
     */
    private KeyboardId keyboardId;
    /**
     * Preview state for the text sticker button in this view, used only while useTypingShortcuts
     * is false; otherwise typingShortcuts holds it.
     */
    private boolean textStickerPreviewShown;
    private LottieAnimationView promotedAnimation;
    private int micIdleRes;
    private int micActiveRes;
    private LinearLayout normalStrip;
    private LinearLayout typingStrip;
    private LinearLayout shortcutIconsRowA;
    private LinearLayout shortcutIconsRowB;
    private TypingShortcutsView typingShortcuts;
    private int keyboardIconRes;
    private int badgeBackgroundRes;
    private int backgroundColor;
    // null means no divider color was set; falls back to the background color
    private Integer dividerColor = null;
    private int previewIconTint;
    private boolean textStickerAllowedFlag = false;
    private Context context;
    public boolean textStickerAnimationEnabled = false;
    /**
     * Stays false until updateTypingShortcutsFlag reads remote config. The two branches store text
     * sticker state in different places, so values set under one setting are not carried over when
     * it changes.
     */
    private boolean useTypingShortcuts = false;

    /**
     * The three layouts the strip can show; setTopViewState maps each one to a set of
     * visibilities.
     */
    public enum ViewState {
        NORMAL,
        TYPING,
        QUICK_PASTE
    }

    public TopView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;

        shortAnimTime = getResources().getInteger(android.R.integer.config_shortAnimTime);

        // Reads textColor with the KeyboardIcons style as the default, then recycles the array
        // before the variable is reused for the next attribute set.
        TypedArray attrsArray = context.obtainStyledAttributes(attrs, Styleables.Keyboard_Key, R.attr.quickPasteDefaultColor, R.style.KeyboardIcons);
        textColor = attrsArray.getColor(26, 0);
        attrsArray.recycle();

        attrsArray = context.obtainStyledAttributes(attrs, Styleables.TopView);
        // getIndexCount covers only the attributes actually present, so any attribute that isn't
        // set keeps its field default: 0 for resource ids and colors, null for dividerColor.
        int N = attrsArray.getIndexCount();
        for (int i = 0; i < N; i++) {
            int attr = attrsArray.getIndex(i);
            // Each index picks the field its value goes to; indices not listed here are ignored.
            switch (attr) {
                case 14:
                    backgroundColor = attrsArray.getColor(attr, 0);
                    break;
                case 11:
                    clipboardIconRes = attrsArray.getResourceId(attr, 0);
                    break;
                case 10:
                    pasteIconRes = attrsArray.getResourceId(attr, 0);
                    break;
                case 0:
                    shortcutIconRes = attrsArray.getResourceId(attr, 0);
                    break;
                case 8:
                    quickPasteIconRes = attrsArray.getResourceId(attr, 0);
                    break;
                case 2:
                    stickerAnimationRes = attrsArray.getResourceId(attr, 0);
                    break;
                case 12:
                    stickerOffIconRes = attrsArray.getResourceId(attr, 0);
                    break;
                case 3:
                    micActiveRes = attrsArray.getResourceId(attr, 0);
                    break;
                case 4:
                    micIdleRes = attrsArray.getResourceId(attr, 0);
                    break;
                case 6:
                    keyboardIconRes = attrsArray.getResourceId(attr, 0);
                    break;
                case 5:
                    badgeBackgroundRes = attrsArray.getResourceId(attr, 0);
                    break;
                case 9:
                    secondShortcutIconRes = attrsArray.getResourceId(attr, 0);
                    break;
                case 15:
                    dividerColor = attrsArray.getColor(attr, 0);
                    break;
                default:
                    break;
            }
        }
        attrsArray.recycle();

        // Only one attribute of this set is used: the tint for the eye icon while the text sticker
        // preview is on.
        attrsArray = context.obtainStyledAttributes(attrs, Styleables.Key);
        N = attrsArray.getIndexCount();
        for (int i = 0; i < N; i++) {
            int attr = attrsArray.getIndex(i);
            if (attr == 7) {
                previewIconTint = attrsArray.getColor(attr, 0);
            }
        }
        attrsArray.recycle();
        if (dividerColor == null) {
            dividerColor = backgroundColor;
        }
    }

    /**
     * Sends an ordered broadcast to the voice recognizer package asking for its language details,
     * with RESULT_OK as the initial code. This view is passed to the receiver as its listener so
     * the outcome can return through onVoiceSupportResult. Called by refreshVoiceState while no
     * check has completed, and on every tap of the no-voice button.
     */
    private void requestVoiceLanguageDetails() {
        Intent voiceIntent = new Intent(RecognizerIntent.ACTION_GET_LANGUAGE_DETAILS);
        voiceIntent.setPackage("com.google.android.googlequicksearchbox");
        this.getContext().sendOrderedBroadcast(
                voiceIntent, null, new VoiceSupportReceiver(this, "vi-VN"), null,
                Activity.RESULT_OK, null, null);
    }

    /**
     * Clears any padding that refreshVoiceState may have added, then shows the mic button with
     * exactly one of its two icons: the active icon when highlight is true, the idle icon
     * otherwise.
     */
    private void showVoiceButton(boolean highlight) {
        voiceIconContainer.setPadding(0, 0, 0, 0);
        noVoiceButton.setVisibility(GONE);
        voiceButton.setVisibility(VISIBLE);
        micIdleIcon.setVisibility(highlight ? GONE : VISIBLE);
        micActiveIcon.setVisibility(highlight ? VISIBLE : GONE);
    }

    /**
     * Shows the no-voice placeholder instead of the mic button and hides both mic icons too.
     */
    private void showNoVoiceButton() {
        voiceIconContainer.setPadding(0, 0, 0, 0);
        voiceButton.setVisibility(GONE);
        micIdleIcon.setVisibility(GONE);
        micActiveIcon.setVisibility(GONE);
        noVoiceButton.setVisibility(VISIBLE);
    }

    /**
     * Truncates large strings before displaying them in the quick paste button.
     *
     * @param text The original text to truncate
     * @return The truncated text with three dots appended to the end if truncation occurred.
     */
    private String truncateForDisplay(String text) {
        // Strings of 15 characters or fewer pass through unchanged; longer ones are cut near index
        // 15. Example: a 20-character plain text becomes its first 15 characters plus three dots,
        // 18 characters in all.
        if (text.length() > 15) {

            // Special handling only needed if we're trimming something which has an emoji.
            if (EmojiUtils.isEmojiChar(text.charAt(15)) && EmojiCompat.get().getLoadState() == EmojiCompat.LOAD_STATE_SUCCEEDED) {
                CharSequence displayText = EmojiCompat.get().process(text);
                if (displayText instanceof Spanned) {
                    Spanned spannedText = (Spanned) displayText;
                    int position = 0;

                    // Iterate through the spans one and a time to make sure they don't extend beyond
                    // this point.
                    while (position < 15) {
                        // nextSpanTransition gives the next index where an EmojiSpan starts or
                        // ends, or the text length if there is none. Example: with a span over 14
                        // to 16, the first step gives 14, which is below the cutoff, and the
                        // second gives 16. If 14 to 16 holds an emoji glyph, the result is the
                        // first 16 characters plus three dots, so the emoji stays whole.
                        int next = spannedText.nextSpanTransition(position, spannedText.length(),
                                EmojiSpan.class);

                        // If any span starts before then ends after the cutoff point, then don't
                        // split, or the span would look broken.
                        if (next >= 15 && EmojiCompat.get().hasEmojiGlyph(text.subSequence(position, next)))
                            return text.substring(0, next) + "...";

                        position = next;
                    }
                }
            }

            // Fallback used when there is no emoji at the cutoff, no loaded emoji library, no spanned
            // text, or no span crossing index 15.
            return text.substring(0, 15) + "...";
        }
        return text;
    }

    /**
     * Showing the icons switches to NORMAL and scales six views from zero to full size over
     * shortAnimTime. Hiding only switches to TYPING, with no exit animation.
     */
    private void animateShortcutIcons(boolean showIcons) {
        if (showIcons) { //Only animate entrance.
            setTopViewState(ViewState.NORMAL);

            if (textStickerAnimationEnabled)
                textStickerAnimation.playAnimation();

            List<View> children = Arrays.asList(
                    clipboardIcon,
                    clipboardPasteIcon,
                    shortcutsLayout.findViewById(R.id.settings_icon_shortcut),
                    languageTogglePrompt,
                    shortcutsLayout.findViewById(R.id.shortcut_icon_2),
                    shortcutsLayout.findViewById(R.id.text_sticker_animation)
            );
            for (int i = 0; i < children.size(); i++) {
                View child = children.get(i);
                child.setScaleX(0F);
                child.setScaleY(0F);
                // setListener(null) removes any listener left on the view's shared animator by an
                // earlier animation.
                child.animate()
                        .scaleX(1F)
                        .scaleY(1F)
                        .setDuration(shortAnimTime)
                        .setListener(null);
            }
        } else {
            setTopViewState(ViewState.TYPING);

        }
    }

    /**
     * Clears the candidates before switching, so the candidate view holds no stale words the next
     * time TYPING is shown.
     */
    public void resetToNormal() {
        dismissCandidates();
        setTopViewState(ViewState.NORMAL);
    }

    /**
     * When enabled, plays the sticker animation once from its resource; otherwise hides the view.
     * resetTextStickerAnimation rewinds it to the first frame.
     */
    public void startTextStickerAnimation() {
        if (textStickerAnimationEnabled) {
            textStickerAnimation.setVisibility(View.VISIBLE);
            textStickerAnimation.setAnimation(stickerAnimationRes);
            textStickerAnimation.loop(false);
            textStickerAnimation.playAnimation();
        } else {
            textStickerAnimation.setVisibility(View.GONE);
        }
    }

    /**
     * Candidates are forwarded even when the list is empty, but only a non-empty list changes
     * state: it hides the quick-paste overlay and switches to TYPING. An empty list leaves the
     * current state as it is.
     */
    public void setSuggestions(final List<SuggestedWordInfo> suggestions, boolean isSoftKeyboardShown) {
        if (candidateView != null) {
            candidateView.setSuggestions(suggestions, isSoftKeyboardShown);
        }
        if (suggestions.size() > 0) {
            hideQuickPasteOverlay();
            setTopViewState(ViewState.TYPING);
        }
    }

    /**
     * The click listener captures the unmasked data, so a tap pastes the real text even when the
     * label shows bullets.
     */
    public void showQuickPaste(final String data, boolean sensitive, boolean voiceButtonShown) {
        quickPasteLayout.setOnClickListener(view -> listener.onQuickPasteClicked(data));
        String displayText = data;
        // Example: a sensitive five-character string shows as five bullets; a 20-character one
        // becomes 15 bullets and three dots after truncation.
        if (sensitive) {
            displayText = "";
            for (int i = 0; i < data.length(); i++) {
                displayText += MASK_BULLET;
            }
        }
        displayText = truncateForDisplay(displayText);
        quickPasteText.setTextColor(textColor);
        quickPasteText.setText(displayText);
        // Both voice buttons are hidden here; the next refreshVoiceState, run from
        // hideQuickPasteOverlay, decides again which one to show.
        if (voiceButtonShown) {
            voiceButton.setVisibility(GONE);
            noVoiceButton.setVisibility(GONE);
        }
        setTopViewState(ViewState.QUICK_PASTE);
    }

    /**
     * The two icons exclude each other: hasContent shows the paste icon, otherwise the plain
     * clipboard icon shows.
     */
    public void setClipboardIconState(boolean hasContent) {
        clipboardIcon.setVisibility(hasContent ? GONE : VISIBLE);
        clipboardPasteIcon.setVisibility(hasContent ? VISIBLE : GONE);
    }

    /**
     * Either handle may be null if that bounce was never started.
     */
    public void stopBounceAnimations() {
        if (clipboardBounce != null)
            clipboardBounce.stop();

        if (voiceBounce != null)
            voiceBounce.stop();
    }

    public void setStripVisible(boolean visible) {
        this.setVisibility(visible ? VISIBLE : GONE);
    }

    @Override
    public void onToggleShortcuts() {
        // The field is read once into a local, so the null check and the call use the same
        // reference; the next two callbacks do the same.
        TopViewListener listener = this.listener;
        if (listener != null) {
            listener.onTypingShortcutClicked();
        }
    }

    @Override
    public void onTextStickerClicked() {
        TopViewListener listener = this.listener;
        if (listener != null) {
            listener.onTextStickerClicked();
        }
    }

    /**
     * Tells the listener about the clipboard tap first and about the shortcut toggle second.
     */
    @Override
    public void onClipboardClicked() {
        TopViewListener listener = this.listener;
        if (listener != null) {
            listener.onClipboardClicked();
            listener.onTypingShortcutClicked();
        }
    }

    /**
     * Stores the answer in Settings before refreshing so refreshVoiceState can act on it.
     * refreshVoiceState sends a new request only while hasVoiceCheckCompleted is false.
     */
    @Override
    public void onVoiceSupportResult(boolean supported) {
        Settings.getInstance().setVoiceSupportAvailable(supported);
        refreshVoiceState();
    }

    /**
     * Handles taps on the shortcut layout's children, which are wired up in onFinishInflate.
     * Haptic feedback fires for every tap, but only the four listed ids reach the listener; any
     * other id does nothing more.
     */
    public void iconClicked(View view) {
        Settings.getInstance().generateAudioHapticFeedback(0, view);
        switch (view.getId()) {
            case R.id.clipboard_frame:
                if (listener != null)
                    listener.onClipboardClicked();
                break;
            case R.id.voice_button:
                if (listener != null)
                    listener.onVoiceButtonClicked();

                break;

            case R.id.shortcut_icons_row_a:
                if (listener != null)
                    listener.onShortcutIconsRowClicked();
                break;

            case R.id.text_sticker_animation:
                if (listener != null)
                    listener.onTextStickerAnimationClicked();
                break;

        }
    }

    /**
     * Bounces whichever clipboard icon is shown, 1200 ms per cycle, until stopBounceAnimations.
     * isShown also requires every ancestor to be visible; when the plain icon fails that test, the
     * paste icon is used.
     */
    public void startClipboardBounce() {
        View viewToAnimate = clipboardIcon.isShown() ? clipboardIcon : clipboardPasteIcon;
        clipboardBounce = YoYo.with(Techniques.Bounce).duration(1200).repeat(YoYo.INFINITE).playOn(viewToAnimate);
    }

    /**
     * The same infinite bounce as the clipboard one, always on the voice button.
     */
    public void startVoiceBounce() {
        voiceBounce = YoYo.with(Techniques.Bounce).duration(1200).repeat(YoYo.INFINITE).playOn(voiceButton);
    }

    public void dismissCandidates() {
        if (candidateView != null) {
            candidateView.clearSuggestions();
        }
    }

    /**
     * Hiding the overlay also re-evaluates the voice buttons, which showQuickPaste may have
     * hidden.
     */
    public void hideQuickPasteOverlay() {
        quickPasteOverlay.setVisibility(View.GONE);
        refreshVoiceState();
    }

    @Override
    protected void onFinishInflate() {
        // Child views exist only from this point, so the drawable ids read in the constructor are
        // applied here rather than there.
        super.onFinishInflate();
        shortcutsLayout = findViewById(R.id.static_suggestion_layout);

        clipboardPasteIcon = shortcutsLayout.findViewById(R.id.clipboard_paste_icon);
        clipboardIcon = shortcutsLayout.findViewById(R.id.clipboard_icon);

        shortcutIconsRowA = shortcutsLayout.findViewById(R.id.shortcut_icons_row_a);

        clipboardIcon.setImageResource(clipboardIconRes);
        final ImageView settingsIcon = shortcutsLayout.findViewById(R.id.settings_icon_shortcut);
        settingsIcon.setImageResource(shortcutIconRes);
        clipboardPasteIcon.setImageResource(pasteIconRes);
        final ImageView swipeIcon = shortcutsLayout.findViewById(R.id.shortcut_icon_2);
        swipeIcon.setImageResource(secondShortcutIconRes);
        voiceIconContainer = shortcutsLayout.findViewById(R.id.voice_button);
        promotedAnimation = findViewById(R.id.icon);

        micIdleIcon = findViewById(R.id.mic_icon);
        micIdleIcon.setImageResource(micIdleRes);
        micActiveIcon = findViewById(R.id.mic_icon_active);
        micActiveIcon.setImageResource(micActiveRes);
        voiceButton = findViewById(R.id.voice_action);
        shortcutIconsRowB = findViewById(R.id.shortcut_icons_row_b);
        noVoiceButton = findViewById(R.id.voice_unavailable_action);
        keyboardIcon = findViewById(R.id.keyboard_icon);
        keyboardIcon.setImageResource(keyboardIconRes);

        candidateView = findViewById(R.id.candidate_view);
        languageTogglePrompt = findViewById(R.id.sk_software_keyboard_label);
        textStickerPreviewIcon = findViewById(R.id.text_sticker_preview_icon);
        textStickerButton = findViewById(R.id.text_sticker_toggle_button);
        textStickerBadge = findViewById(R.id.text_sticker_new_badge);
        textStickerBadge.setBackgroundResource(badgeBackgroundRes);

        quickPasteText = findViewById(R.id.quick_paste_text);
        ImageView quickPasteIcon = findViewById(R.id.quick_paste_icon);
        quickPasteIcon.setImageResource(quickPasteIconRes);
        quickPasteLayout = findViewById(R.id.quick_paste_layout);
        quickPasteOverlay = findViewById(R.id.quick_paste_overlay);

        ImageView keyboardClosedIcon = findViewById(R.id.keyboard_closed_icon);
        // The arrow points down when the keyboard is expanded and up otherwise; it is set only
        // once, here.
        keyboardClosedIcon.setImageResource(KeyboardUtils.isKeyboardExpanded(context) ?
                R.drawable.ic_round_keyboard_arrow_down_24px :
                R.drawable.ic_round_keyboard_arrow_up_24px);
        keyboardClosedIcon.setOnClickListener(view -> listener.onKeyboardArrowClicked());

        typingShortcuts = findViewById(R.id.typing_shortcuts);
        typingShortcuts.setClickListener(this);

        // Hide the clipboard shortcut if the remote config flag disables it
        shortcutsLayout.findViewById(R.id.clipboard_frame).setVisibility(
                FirebaseRemoteConfig.getInstance().getBoolean("enable_clipboard") ? VISIBLE : GONE);

        /*
         * The text sticker "new" flag expires 30 days after the text sticker
         * was first shown.
         */
        if (Settings.getInstance().getShowTextStickerNew()) {
            long firstShownTime = Settings.getInstance().getTextStickerFirstShown();
            //If no time has been recorded yet, record it now.
            if (-1 == firstShownTime) {
                Settings.getInstance().setTextStickerFirstShown(System.currentTimeMillis());
            } else {
                // One day is 86,400,000 ms. Example: a first showing 31 days ago gives 31 and
                // turns the flag off. Integer division makes 30 days and 23 hours count as 30, so
                // the flag stays on.
                long daysSinceFirstShown = (System.currentTimeMillis() - firstShownTime) / (24 * 3600 * 1000L);
                Settings.getInstance().setShowTextStickerNew(daysSinceFirstShown <= 30);
            }
        }

        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
            quickPasteLayout.setBackgroundResource(R.drawable.selector_background_dark);
        }

        textStickerAnimation = findViewById(R.id.text_sticker_animation);

        // The badge follows the flag after the expiry check above, so this step must come after
        // it.
        if (Settings.getInstance().getShowTextStickerNew()) {
            textStickerBadge.setVisibility(VISIBLE);
        } else {
            textStickerBadge.setVisibility(GONE);
        }
        candidateView.setListener(new CandidateView.SuggestionListener() {
            @Override
            public void onSuggestionPicked(SuggestedWordInfo suggestion) {
                if (listener != null) {
                    // Feedback fires only when a listener is set.
                    Settings.getInstance().generateAudioHapticFeedback(0, candidateView);
                    listener.onSuggestionPicked(suggestion);
                }
            }

            @Override
            public void onSuggestionLongPress(SuggestedWordInfo suggestion, int suggestionId) {
                if (listener != null) {
                    listener.onSuggestionLongPressed(suggestion, suggestionId);
                }
            }

            @Override
            public void onFooterClicked() {
                if (listener != null) {
                    listener.onCandidateFooterClicked();
                }
            }

        });
        candidateHolder = findViewById(R.id.candidates);
        normalStrip = findViewById(R.id.normal_strip);
        typingStrip = findViewById(R.id.typing_strip);

        // The candidate holder's height is fixed to the candidate view's desired height, measured
        // once at inflation.
        candidateLayoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                candidateView.getDesiredHeight());
        candidateHolder.setLayoutParams(candidateLayoutParams);
        candidateHolder.setBackgroundColor(backgroundColor);

        // dividerColor cannot be null here, because the constructor set it to backgroundColor when
        // no divider color was given.
        findViewById(R.id.divider).setBackgroundColor(dividerColor);
        // Until the user has tapped a sticker, the paste variant of the clipboard icon is shown.
        if (!Settings.getInstance().hasClickedSticker()) {
            setClipboardIconState(true);
        }

        // Only direct children of the shortcut layout get this listener, and all of them route
        // through iconClicked.
        for (int i = 0; i < shortcutsLayout.getChildCount(); i++) {
            shortcutsLayout.getChildAt(i).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    iconClicked(v);
                }
            });
        }

        View.OnClickListener voiceClickListener = new OnClickListener() {
            @Override
            public void onClick(View view) {
                // With no listener the tap does nothing, not even feedback; otherwise the mic
                // switches to its idle icon after the listener is told.
                if (listener != null) {
                    listener.onMicClicked();
                    showVoiceButton(false);
                    Settings.getInstance().generateAudioHapticFeedback(0, view);
                }
            }
        };
        voiceButton.setOnClickListener(voiceClickListener);

        View.OnClickListener noVoiceClickListener = new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Logging and the new voice query run on every tap, even with no listener; only
                // the notification and the feedback need one.
                FirebaseEventLogger.logEvent(getContext(), "no_voice_clicked");
                requestVoiceLanguageDetails();
                if (listener != null) {
                    listener.onNoVoiceClicked();
                    Settings.getInstance().generateAudioHapticFeedback(0, view);
                }
            }
        };
        noVoiceButton.setOnClickListener(noVoiceClickListener);
        textStickerButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                FirebaseEventLogger.logEventWithCustomLog(getContext(), "text_sticker_icon_clicked");
                if (listener != null) {
                    listener.onTextStickerClicked();
                }
                Settings.getInstance().generateAudioHapticFeedback(0, view);
                // The badge is hidden only once the settings flag has turned off; during the
                // 30-day window it stays visible.
                if (!Settings.getInstance().getShowTextStickerNew()) {
                    textStickerBadge.setVisibility(GONE);
                }
            }
        });
        languageTogglePrompt.setListener(nativeLanguage -> {
            if (listener != null) {
                listener.onLanguageToggled(nativeLanguage);
            }
        });
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
    }

    /**
     * Reads from typingShortcuts or from the local field, matching where setShowTextStickerPreview
     * stored the value.
     */
    public boolean isTextStickerPreviewShown() {
        if (useTypingShortcuts) {
            return typingShortcuts.getShowTextStickerPreview();
        } else {
            return textStickerPreviewShown;
        }
    }

    /**
     * True if either clipboard icon, and every one of its ancestors, is visible.
     */
    public boolean isClipboardShown() {
        return clipboardIcon.isShown() || clipboardPasteIcon.isShown();
    }

    public boolean isTextStickerAllowed() {
        if (useTypingShortcuts) {
            return typingShortcuts.getTextStickerAllowed();
        } else {
            return textStickerAllowedFlag;
        }
    }

    public boolean isVoiceButtonShown() {
        return voiceButton.isShown();
    }

    /**
     * The id is also kept for setLanguageToggleVisibility, which hides the toggle until an id has
     * been set here.
     */
    public void setKeyboardId(KeyboardId id) {
        this.keyboardId = id;
        if (id.hidesShortcutIcons()) {
            shortcutIconsRowA.setVisibility(GONE);
            shortcutIconsRowB.setVisibility(GONE);
        } else {
            shortcutIconsRowA.setVisibility(VISIBLE);
            shortcutIconsRowB.setVisibility(VISIBLE);
        }
    }

    public void setLanguageMode(boolean nativeLanguage) {
        languageTogglePrompt.setButton(nativeLanguage);
    }

    /**
     * Forces GONE when no id is set or the id doesn't support a toggle, whatever visibility the
     * caller passes.
     */
    public void setLanguageToggleVisibility(int visibility) {
        if (keyboardId == null || !keyboardId.supportsLanguageToggle()) {
            visibility = GONE;
        }
        languageTogglePrompt.setVisibility(visibility);
    }

    public void setListener(TopViewListener listener) {
        this.listener = listener;
    }

    /**
     * Returns early only when asked to show icons that are already visible, so the entrance
     * animation doesn't restart. A request to hide always runs. The promoted animation plays on
     * every call that gets past this check.
     */
    public void setShowShortcutIcons(boolean showIcons) {
        if (showIcons && shortcutsLayout.getVisibility() == VISIBLE) {
            return;
        }
        animateShortcutIcons(showIcons);
        promotedAnimation.playAnimation();
    }

    /**
     * In the local branch, off shows the off icon with no tint, and on shows the eye icon tinted
     * with previewIconTint.
     */
    public void setShowTextStickerPreview(boolean showText) {
        if (useTypingShortcuts) {
            typingShortcuts.setShowTextStickerPreview(showText);
        } else {
            textStickerPreviewShown = showText;
            if (!textStickerPreviewShown) {
                textStickerPreviewIcon.clearColorFilter();
                textStickerPreviewIcon.setImageResource(stickerOffIconRes);
            } else {
                textStickerPreviewIcon.setImageResource(R.drawable.ic_eye);
                textStickerPreviewIcon.setColorFilter(previewIconTint);
            }
        }
    }

    public void setSuggestionsLoading(boolean loading) {
        if (candidateView != null) {
            candidateView.setIsLoading(loading);
        }
    }

    public void setTextStickerAllowed(boolean textStickerAllowed) {
        if (useTypingShortcuts) {
            typingShortcuts.setTextStickerAllowed(textStickerAllowed);
        } else {
            textStickerAllowedFlag = textStickerAllowed;
        }
    }

    /**
     * NORMAL shows the icon row, turns the preview off, hides the typing shortcuts and the
     * overlay, and re-runs the voice logic. TYPING shows candidates and shortcuts but leaves the
     * overlay as it was. QUICK_PASTE is like TYPING without candidates: it shows the overlay and
     * also makes the whole strip visible.
     */
    public void setTopViewState(ViewState state) {
        switch (state) {
            case NORMAL:
                normalStrip.setVisibility(VISIBLE);
                typingStrip.setVisibility(GONE);
                candidateView.setVisibility(GONE);
                shortcutsLayout.setVisibility(VISIBLE);
                setShowTextStickerPreview(false);
                setTypingShortcutVisibility(GONE);
                hideQuickPasteOverlay();
                break;
            case TYPING:
                normalStrip.setVisibility(GONE);
                typingStrip.setVisibility(VISIBLE);
                shortcutsLayout.setVisibility(GONE);
                setTypingShortcutVisibility(VISIBLE);
                candidateView.setVisibility(VISIBLE);
                break;
            case QUICK_PASTE:
                normalStrip.setVisibility(GONE);
                typingStrip.setVisibility(VISIBLE);
                shortcutsLayout.setVisibility(GONE);
                setTypingShortcutVisibility(VISIBLE);
                candidateView.setVisibility(GONE);
                quickPasteOverlay.setVisibility(VISIBLE);
                setStripVisible(true);
                break;
        }
    }

    /**
     * In the local branch, the text sticker button stays GONE while stickers aren't allowed,
     * whatever visibility is passed.
     */
    public void setTypingShortcutVisibility(int visibility) {
        if (useTypingShortcuts) {
            typingShortcuts.setVisibility(visibility);
        } else {
            textStickerButton.setVisibility(!isTextStickerAllowed() ? GONE : visibility);
        }
    }

    public void resetTextStickerAnimation() {
        if (textStickerAnimationEnabled)
            textStickerAnimation.setProgress(0);
    }

    /**
     * Picks one of four outcomes, in this order. If voice typing is off, it hides every voice
     * control and pads the container's right edge. If the check hasn't completed, it sends the
     * query and changes nothing else. If support is missing, or the recognizer package lacks the
     * record-audio permission, it shows the no-voice button. Otherwise it shows the mic,
     * highlighted if Settings says so.
     */
    public void refreshVoiceState() {
        if (!Settings.getInstance().shouldSupportVoiceTyping()) {
            voiceIconContainer.setPadding(
                    0,
                    0,
                    getResources().getDimensionPixelSize(R.dimen.double_guide_line),
                    0);
            voiceButton.setVisibility(GONE);
            micIdleIcon.setVisibility(GONE);
            micActiveIcon.setVisibility(GONE);
            noVoiceButton.setVisibility(GONE);
            // The toggle prompt gets extra padding only while the voice controls are hidden.
            languageTogglePrompt.setExtraPaddingRequired(true);
            return;
        } else {
            languageTogglePrompt.setExtraPaddingRequired(false);
        }
        if (!Settings.getInstance().hasVoiceCheckCompleted()) {
            requestVoiceLanguageDetails();
        } else if (!Settings.getInstance().isVoiceSupportAvailable() ||
                getContext().getPackageManager().checkPermission(
                        Manifest.permission.RECORD_AUDIO,
                        "com.google.android.googlequicksearchbox") != PackageManager.PERMISSION_GRANTED) {
            showNoVoiceButton();
        } else {
            showVoiceButton(Settings.getInstance().hasMicHighlighted());
        }
    }

    /**
     * Starts from the default: the promoted animation hidden and the language toggle shown,
     * subject to setLanguageToggleVisibility's rules. Only a promotion with an animation URL
     * triggers a request.
     */
    public void loadPromotedContent(EditorInfo editorInfo, PromotionBanner promotionBanner) {
        promotedAnimation.setVisibility(View.GONE);
        setLanguageToggleVisibility(View.VISIBLE);
        Promotion promotion = PromotedItemManager.getInstance(getContext()).findPromotedItem(editorInfo);
        if (promotion != null && promotion.getAnimationUrl() != null) {
            CacheableStringRequest promotionRequest = new CacheableStringRequest(
                    Request.Method.GET,
                    promotion.getAnimationUrl(),
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            // A successful download swaps the toggle for the promoted animation
                            // and loads the logo into the banner if there is one. It reports the
                            // promotion as shown before the animation plays.
                            promotedAnimation.setVisibility(View.VISIBLE);
                            setLanguageToggleVisibility(View.GONE);
                            if (promotion.getLogoUrl() != null) {
                                promotionBanner.loadImage(promotion.getLogoUrl());
                            }
                            PromotedItemManager.getInstance(getContext()).reportShown(promotion);
                            promotedAnimation.setAnimationFromJson(response);
                            promotedAnimation.loop(promotion.isIconLoop());
                            promotedAnimation.playAnimation();
                            promotedAnimation.setOnClickListener(new OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    // The click is reported to PromotedItemManager even when no
                                    // listener is set.
                                    PromotedItemManager.getInstance(getContext()).reportIconClicked(promotion);
                                    if (listener != null) {
                                        listener.onPromotionClicked(promotion);
                                    }
                                }
                            });
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // On failure the error is only logged, so the default state set at the start
                    // remains.
                    Log.d("Promoted Api Error", error.toString());
                }
            }
            );
            VolleyQueue.getInstance(getContext()).addRequest(promotionRequest);
        }
    }

    /**
     * Reads the remote config value at the moment of the call, so it must run before the text
     * sticker methods for the setting to take effect.
     */
    public void updateTypingShortcutsFlag() {
        useTypingShortcuts = FirebaseRemoteConfig.getInstance().getBoolean("enable_typing_shortcuts");
    }

    /**
     * Callbacks for the user actions the strip reports; the click listeners and candidate
     * callbacks set up in onFinishInflate deliver them.
     */
    public interface TopViewListener {
        void onTypingShortcutClicked();

        void onCandidateFooterClicked();

        void onChange(Object change);

        void onTextStickerAnimationClicked();

        void onVoiceButtonClicked();

        void onQuickPasteClicked(String data);

        void onShortcutIconsRowClicked();

        void onKeyboardArrowClicked();

        void onClipboardClicked();

        void onLanguageToggled(boolean nativeLanguage);

        void onSuggestionPicked(SuggestedWordInfo suggestedWordInfo);

        void onSuggestionLongPressed(SuggestedWordInfo suggestedWordInfo, int index);

        void onMicClicked();

        void onTextStickerClicked();

        void onNoVoiceClicked();

        void onPromotionClicked(Promotion promotion);
    }
}
