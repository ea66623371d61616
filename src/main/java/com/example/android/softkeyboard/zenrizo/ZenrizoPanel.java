/*
 * Controls the panel that replaces the key area with sticker, GIF and emoji screens, switched by
 * tabs. setup must run first: it finds the panel views in the given frame, applies theme colours
 * and icons, hides the GIF tab unless remote config enables it, hides the sticker tab and wires up
 * the tab, keyboard and backspace buttons. showPage and the tab clicks then size the panel to the
 * keyboard height, call prepareForPanel and show exactly one screen with its tab indicator.
 * setActionSender routes key codes from the ABC and backspace buttons, and reset tidies the
 * screens.
 */
package com.example.android.softkeyboard.zenrizo;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;

import com.android.inputmethod.keyboard.KeyboardActionSender;
import com.android.inputmethod.keyboard.KeyboardSwitcher;
import com.android.inputmethod.latin.settings.Settings;
import com.example.android.softkeyboard.Helpers.FirebaseEventLogger;
import com.example.android.softkeyboard.KeyTouchListener;
import com.example.android.softkeyboard.R;
import com.example.android.softkeyboard.SoftKeyboard;
import com.example.android.softkeyboard.stickers.SwipeableStickerScreen;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

public class ZenrizoPanel {
    private FrameLayout container;
    private EmojiScreen emojiScreen;
    private LinearLayout emojiTab;
    private ImageView emojiTabIcon;
    private GifsScreen gifScreen;
    private LinearLayout gifTab;
    private ImageView gifTabIcon;
    private KeyboardSwitcher keyboard;
    /**
     * Starts as the EMPTY sender so the ABC button does nothing until setActionSender is called.
     */
    private KeyboardActionSender actionSender = KeyboardActionSender.EMPTY;
    private LinearLayout panelLayout;
    private SwipeableStickerScreen stickerScreen;
    private LinearLayout stickerTab;
    private ImageView stickerTabIcon;
    /**
     * Serves as both the touch and the click listener for backspace. It receives the same action
     * sender as the panel in setActionSender, and reset calls its cancelRepeat.
     */
    private final KeyTouchListener touchHelper;

    public interface OnZenrizoItemSelectionListener {
        void onZenrizoSelected(ZenrizoItem zenrizoItem);
    }

    public enum Page {
        STICKER,
        GIF,
        EMOJI,
        EMOJI_MORE
    }

    public ZenrizoPanel(KeyboardSwitcher keyboardSwitcher) {
        this.keyboard = keyboardSwitcher;
        this.touchHelper = new KeyTouchListener();
    }

    private void switchToKeys() {
        // Sends SoftKeyboard.CODE_ALPHA_FROM_PANEL through the current action sender, with the
        // repeat argument false.
        this.actionSender.onCodeInput(SoftKeyboard.CODE_ALPHA_FROM_PANEL, -1, -1, false);
    }

    /**
     * Picks one of three tab-bar colours. A pure black background gets colour 1 whatever the
     * theme, other dark themes get colour 2, and everything else gets colour 3. A dark theme on
     * 0xFF000000 still gets colour 1, because the black check comes first.
     */
    public static int resolveTabColor(Context context, int backgroundColor, boolean darkTheme) {
        int colorRes = R.color.zenrizo_tab_color_3;
        if (backgroundColor == Color.BLACK) {
            colorRes = R.color.zenrizo_tab_color_1;
        } else if (darkTheme) {
            colorRes = R.color.zenrizo_tab_color_2;
        }
        return ContextCompat.getColor(context, colorRes);
    }

    /**
     * firstPage selects which emoji page opens first; EMOJI_MORE passes true.
     */
    private void showEmojiScreen(boolean firstPage) {
        this.emojiScreen.setFirstPage(firstPage);
        // The height is read from the keyboard on every show, before the panel becomes visible, so
        // a keyboard height change since the last show is picked up.
        this.panelLayout.getLayoutParams().height = this.keyboard.getKeyboardHeight();
        this.keyboard.prepareForPanel();
        this.panelLayout.setVisibility(View.VISIBLE);
        this.stickerScreen.setVisibility(View.GONE);
        this.gifScreen.setVisibility(View.GONE);
        this.emojiScreen.setVisibility(View.VISIBLE);
        // The indicators of unselected tabs are INVISIBLE rather than GONE, so each tab keeps its
        // layout.
        this.gifTabIcon.setVisibility(View.INVISIBLE);
        this.stickerTabIcon.setVisibility(View.INVISIBLE);
        this.emojiTabIcon.setVisibility(View.VISIBLE);
    }

    private void showGifScreen() {
        this.panelLayout.getLayoutParams().height = this.keyboard.getKeyboardHeight();
        this.keyboard.prepareForPanel();
        this.panelLayout.setVisibility(View.VISIBLE);
        this.stickerScreen.setVisibility(View.GONE);
        this.gifScreen.setVisibility(View.VISIBLE);
        this.emojiScreen.setVisibility(View.GONE);
        this.gifTabIcon.setVisibility(View.VISIBLE);
        this.emojiTabIcon.setVisibility(View.INVISIBLE);
        this.stickerTabIcon.setVisibility(View.INVISIBLE);
        // The default GIF category is loaded again on every show, after the GIF screen is made
        // visible.
        this.gifScreen.loadDefaultCategory();
    }

    private void showStickerScreen() {
        this.panelLayout.getLayoutParams().height = this.keyboard.getKeyboardHeight();
        this.keyboard.prepareForPanel();
        this.panelLayout.setVisibility(View.VISIBLE);
        this.stickerScreen.setVisibility(View.VISIBLE);
        // The sticker screen refreshes on every show.
        this.stickerScreen.refresh();
        this.gifScreen.setVisibility(View.GONE);
        this.emojiScreen.setVisibility(View.GONE);
        this.gifTabIcon.setVisibility(View.INVISIBLE);
        this.emojiTabIcon.setVisibility(View.INVISIBLE);
        this.stickerTabIcon.setVisibility(View.VISIBLE);
    }

    public void clearScreens() {
        this.stickerScreen.dismissDialogs();
        this.emojiScreen.refresh();
    }

    public void setup(FrameLayout frameLayout, final OnZenrizoItemSelectionListener onZenrizoItemSelectionListener, EmojiGroupAdapter.OnEmojiGroupClickListener onEmojiGroupClickListener) {
        this.container = frameLayout;
        this.panelLayout = frameLayout.findViewById(R.id.panel_container);
        // The panel starts hidden; only showPage or a tab click makes it visible.
        this.panelLayout.setVisibility(View.GONE);
        // Theme colours are updated before they are read for the panel and tab-bar backgrounds.
        this.keyboard.updateThemeColors();
        this.panelLayout.setBackgroundColor(this.keyboard.getKeyboardBackgroundColor());
        this.panelLayout.findViewById(R.id.tabs_layout).setBackgroundColor(resolveTabColor(frameLayout.getContext(), this.keyboard.getKeyboardBackgroundColor(), this.keyboard.isDarkTheme()));
        this.gifScreen = (GifsScreen) this.panelLayout.findViewById(R.id.gif_screen);
        this.gifScreen.setOnZenrizoItemSelectionListener(onZenrizoItemSelectionListener);
        this.gifScreen.setHardwareAcceleratedDrawingEnabled(false);
        this.stickerScreen = (SwipeableStickerScreen) this.panelLayout.findViewById(R.id.sticker_screen);
        this.stickerScreen.setSelectionListener(onZenrizoItemSelectionListener);
        this.stickerScreen.setVisibility(View.GONE);
        this.stickerScreen.setOnZenrizoItemSelectionListener(onZenrizoItemSelectionListener);
        this.emojiScreen = (EmojiScreen) this.panelLayout.findViewById(R.id.emoji_screen);
        this.emojiScreen.setOnEmojiClickedListener(onEmojiGroupClickListener);
        this.emojiScreen.setVisibility(View.GONE);
        this.gifTab = this.panelLayout.findViewById(R.id.gif_tab);
        // The GIF tab stays visible only when tenor_enable is true and either the device runs API
        // 21 or later or gifksey_enable_low_api is also true. On API 19 with tenor_enable true and
        // the low-API flag false, the tab is hidden.
        if (FirebaseRemoteConfig.getInstance().getBoolean("tenor_enable")) {
            if (Build.VERSION.SDK_INT < 21 && !FirebaseRemoteConfig.getInstance().getBoolean("gifksey_enable_low_api")) {
                this.gifTab.setVisibility(View.GONE);
            }
        } else {
            this.gifTab.setVisibility(View.GONE);
        }
        this.stickerTab = this.panelLayout.findViewById(R.id.sticker_tab);
        // The sticker tab is hidden here unconditionally, yet its indicator and click handler are
        // still set up, so showPage(STICKER) can still open the sticker screen.
        this.stickerTab.setVisibility(View.GONE);
        ImageView gifTabImage = this.panelLayout.findViewById(R.id.img_gif);
        ImageView stickerTabImage = this.panelLayout.findViewById(R.id.img_sticker);
        ImageView emojiTabImage = this.panelLayout.findViewById(R.id.img_emoji);
        ImageView recentTabImage = this.panelLayout.findViewById(R.id.img_recent);
        ImageView closeImage = this.panelLayout.findViewById(R.id.img_close);
        // Dark themes get the plain tab icons and a white close icon; light themes get the _light
        // icons and a black close icon.
        if (this.keyboard.isDarkTheme()) {
            gifTabImage.setImageResource(R.drawable.ic_tab_gif);
            stickerTabImage.setImageResource(R.drawable.ic_tab_sticker);
            emojiTabImage.setImageResource(R.drawable.ic_tab_emoji);
            recentTabImage.setImageResource(R.drawable.ic_tab_recent);
            closeImage.setImageResource(R.drawable.ic_close_white_24dp);
        } else {
            gifTabImage.setImageResource(R.drawable.ic_tab_gif_light);
            stickerTabImage.setImageResource(R.drawable.ic_tab_sticker_light);
            emojiTabImage.setImageResource(R.drawable.ic_tab_emoji_light);
            recentTabImage.setImageResource(R.drawable.ic_tab_recent_light);
            closeImage.setImageResource(R.drawable.ic_close_black_24dp);
        }
        this.emojiTab = this.panelLayout.findViewById(R.id.emoji_tab);
        // Each tab layout has its own child with the id indicator; these three views are the ones
        // the show methods toggle.
        this.gifTabIcon = this.gifTab.findViewById(R.id.indicator);
        this.stickerTabIcon = this.stickerTab.findViewById(R.id.indicator);
        this.emojiTabIcon = this.emojiTab.findViewById(R.id.indicator);
        // Each tab click gives audio and haptic feedback, logs an analytics event and then shows
        // its screen; showPage does the showing without feedback or logging.
        this.gifTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Settings.getInstance().generateAudioHapticFeedback(0, view);
                FirebaseEventLogger.logEvent(ZenrizoPanel.this.keyboard.getContext(), "gif_tab_selected");
                ZenrizoPanel.this.showGifScreen();
            }
        });
        this.stickerTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Settings.getInstance().generateAudioHapticFeedback(0, view);
                FirebaseEventLogger.logEvent(ZenrizoPanel.this.keyboard.getContext(), "sticker_tab_selected");
                ZenrizoPanel.this.showStickerScreen();
            }
        });
        this.emojiTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Settings.getInstance().generateAudioHapticFeedback(0, view);
                FirebaseEventLogger.logEvent(ZenrizoPanel.this.keyboard.getContext(), "emoji_tab_selected");
                ZenrizoPanel.this.showEmojiScreen(false);
            }
        });
        // The keyboard_theme button returns to the letter keys through switchToKeys.
        this.panelLayout.findViewById(R.id.keyboard_theme).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Settings.getInstance().generateAudioHapticFeedback(0, view);
                ZenrizoPanel.this.switchToKeys();
            }
        });
        // Backspace uses the same helper for touch and click events, and it sends through
        // whichever sender setActionSender gave it.
        this.panelLayout.findViewById(R.id.btn_backspace).setOnTouchListener(this.touchHelper);
        this.panelLayout.findViewById(R.id.btn_backspace).setOnClickListener(this.touchHelper);
    }

    public void showGif() {
        showPage(Page.GIF);
    }

    public void showPage(Page page) {
        // Calls made before setup are ignored, because the panel views have not been found yet.
        if (this.panelLayout == null) {
            return;
        }
        switch (page) {
            case STICKER:
                showStickerScreen();
                return;
            case GIF:
                showGifScreen();
                return;
            case EMOJI:
                showEmojiScreen(false);
                return;
            case EMOJI_MORE:
                showEmojiScreen(true);
                return;
            default:
                return;
        }
    }

    /**
     * Before setup only the touch helper is reset; clearScreens runs only once the panel views
     * exist.
     */
    public void reset() {
        if (this.touchHelper != null) {
            this.touchHelper.cancelRepeat();
        }
        if (this.panelLayout != null) {
            clearScreens();
        }
    }

    public void setActionSender(KeyboardActionSender keyboardActionSender) {
        // The touch helper gets the same sender, so backspace and the ABC button send through one
        // sender.
        this.actionSender = keyboardActionSender;
        this.touchHelper.setKeyboard(keyboardActionSender);
    }
}
