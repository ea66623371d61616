package com.android.inputmethod.keyboard;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.SystemClock;
import android.text.SpannableString;
import android.text.style.RelativeSizeSpan;
import android.text.style.SuperscriptSpan;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.android.inputmethod.latin.settings.Settings;
import com.example.android.softkeyboard.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The keys: rows of the Latin letters with shift and backspace, and the emoji, space and enter
 * keys, with a row of digits above them when the number row is on. Each key sends its code to the
 * KeyboardActionSender; held, a letter sends its symbol when long press for symbols is on. Their
 * colours, borders, height, bottom padding, press popup and symbols follow the settings as they
 * stand when the keyboard starts on an editor (loadSettings, which builds them).
 */
public class MainKeyboardView extends LinearLayout {
    /**
     * Negative codes are keys that type no character; enter and space are their characters' code
     * points (newline 10, space 32).
     */
    public static final int CODE_SHIFT = -1;
    public static final int CODE_DELETE = -5;
    public static final int CODE_EMOJI = -11;
    public static final int CODE_ENTER = 10;
    public static final int CODE_SPACE = 32;

    /** The shift states, numbered as the caps modes that KeyboardSwitcher reports. */
    public static final int SHIFT_OFF = 0;
    public static final int SHIFT_ON = 1;
    public static final int SHIFT_LOCKED = 3;

    /** The space key, which carries the input language. */
    private static final Key SPACE = new Key(CODE_SPACE, "space");
    /**
     * Its label is the off state; setShiftMode relabels the button, never this Key.
     */
    private static final Key SHIFT = new Key(CODE_SHIFT, "⇧");
    /**
     * No symbols, so a digit has no long click and its label stays bare.
     */
    private static final Key[] NUMBERS = keys("1234567890", null);
    /** The letter rows, each letter with the symbol that holding it types. */
    private static final Key[][] ROWS = {
            keys("qwertyuiop", "1234567890"),
            keys("asdfghjkl", "@#₹_&-+()"),
            concat(concat(new Key[]{SHIFT}, keys("zxcvbnm", "*\"':;!?")), new Key[]{new Key(CODE_DELETE, "⌫")}),
            {new Key(CODE_EMOJI, "☺"), new Key(',', ","), SPACE, new Key('.', "."), new Key(CODE_ENTER, "⏎")},
    };

    /**
     * Starts as EMPTY, so a key press before setKeyboardActionSender never meets a null sender.
     */
    private KeyboardActionSender sender = KeyboardActionSender.EMPTY;
    /** Hears caps lock turning on or off. */
    private Runnable shiftLockListener = () -> { };
    /**
     * Only the letter buttons, each tagged with its Key, so setShiftMode can relabel them; emptied
     * on each loadSettings.
     */
    private final List<Button> letterKeys = new ArrayList<>();
    /**
     * The shift button of the current build, replaced on each loadSettings.
     */
    private Button shiftKey;
    private int shiftMode = SHIFT_OFF;
    /** Whether the letters show and type their symbols when held (long press for symbols). */
    private boolean longPressSymbols;
    /**
     * Uptime of the last shift tap, for telling the quick second tap that locks capitals.
     */
    private long lastShiftTap;
    /** The pressed key's label, larger, above it (when the popup setting is on). */
    private final PopupWindow preview;
    private final TextView previewText;

    public MainKeyboardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Rows stack top to bottom in the order loadSettings adds them.
        setOrientation(VERTICAL);
        // The preview is made once and reused for every key; loadSettings only restyles it.
        previewText = new TextView(context);
        previewText.setGravity(Gravity.CENTER);
        // In sp, so the preview also scales with the user's font size.
        previewText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 32);
        preview = new PopupWindow(previewText);
        // Unclipped, so the popup is not pushed back onto the screen when it sits above the top
        // row.
        preview.setClippingEnabled(false);
        // Untouchable, so the finger's events stay with the key underneath.
        preview.setTouchable(false);
    }

    /**
     * One Key per letter with the symbol at the same index, e.g. 'q' with '1'; symbols must be at
     * least as long as letters, or null for none.
     */
    private static Key[] keys(String letters, String symbols) {
        Key[] keys = new Key[letters.length()];
        for (int i = 0; i < keys.length; i++) {
            keys[i] = new Key(letters.charAt(i), String.valueOf(letters.charAt(i)),
                    symbols == null ? null : String.valueOf(symbols.charAt(i)));
        }
        return keys;
    }

    /**
     * The keys of the first array, then those of the second; neither array is changed.
     */
    private static Key[] concat(Key[] keys, Key[] more) {
        Key[] all = java.util.Arrays.copyOf(keys, keys.length + more.length);
        System.arraycopy(more, 0, all, keys.length, more.length);
        return all;
    }

    /**
     * Density-independent pixels to pixels, rounded: 2 at density 2.75 is 5.5, which becomes 6.
     */
    private int dp(float value) {
        return Math.round(value * getResources().getDisplayMetrics().density);
    }

    /**
     * Builds the keys as the settings stand: the theme's colours or picture, key borders, the
     * keys' height by the keyboard size, the bottom padding, the number row and the press popup.
     * Shift starts off.
     */
    public void loadSettings() {
        Settings settings = Settings.getInstance();
        KeyboardTheme theme = KeyboardTheme.getKeyboardTheme(getContext());
        // Clearing first lets this run on every editor start without stacking a second set of
        // rows.
        removeAllViews();
        letterKeys.clear();
        // Every label below is built in lower case, so the mode has to go back to off with them.
        shiftMode = SHIFT_OFF;
        setBackground(theme.getBackground(getContext()));
        // The stored padding is in dp.
        setPadding(0, 0, 0, dp(settings.getBottomPadding()));
        // One step of height per keyboard size level: size 2 gives key_height plus two
        // key_height_step.
        int keyHeight = getResources().getDimensionPixelSize(R.dimen.key_height)
                + settings.getKeyboardSize() * getResources().getDimensionPixelSize(R.dimen.key_height_step);
        previewText.setTextColor(theme.textColor);
        // The preview always gets a border, whatever the key border setting.
        previewText.setBackground(keyFace(theme.keyColor, theme, true));
        boolean borders = settings.isKeyBordersEnabled();
        boolean popup = settings.getKeyPopupEnabled();
        // Read before any key is built, since newKey and label use it for long clicks and the
        // small symbol.
        longPressSymbols = settings.isLongPressForSymbolsEnabled();
        List<Key[]> rows = new ArrayList<>();
        // The digits go on top; NUMBERS and ROWS are shared and never modified.
        if (settings.isNumberRowEnabled()) rows.add(NUMBERS);
        for (Key[] row : ROWS) rows.add(row);
        for (Key[] row : rows) {
            LinearLayout rowView = new LinearLayout(getContext());
            rowView.setGravity(Gravity.CENTER);
            for (Key key : row) {
                Button button = newKey(key, theme, borders, popup);
                // Space takes 4 shares of the row and every other key 1, so in the bottom row
                // space gets 4 of 8, half the width.
                LayoutParams params = new LayoutParams(0, keyHeight, key.code == CODE_SPACE ? 4 : 1);
                // 2dp on every side, so neighbouring keys are 4dp apart.
                params.setMargins(dp(2), dp(2), dp(2), dp(2));
                rowView.addView(button, params);
            }
            // Each row fills the width and its keys split it by weight.
            addView(rowView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        }
    }

    /** A key's face: its colour, with the border around it when borders are on. */
    private Drawable keyFace(int color, KeyboardTheme theme, boolean border) {
        // A new drawable on each call, with 4dp corners and, when asked, a 1dp border.
        GradientDrawable face = new GradientDrawable();
        face.setColor(color);
        face.setCornerRadius(dp(4));
        if (border) face.setStroke(dp(1), theme.getBorderColor());
        return face;
    }

    /**
     * Builds one key's button and records letter and shift buttons for setShiftMode.
     */
    @SuppressLint("ClickableViewAccessibility")
    private Button newKey(Key key, KeyboardTheme theme, boolean borders, boolean popup) {
        Button button = new Button(getContext());
        // Lower case at first, matching the shift mode that loadSettings resets to off.
        button.setText(label(key, false));
        // Button may show its text in capitals by default, and the label's case has to follow
        // shift.
        button.setAllCaps(false);
        button.setTextColor(theme.textColor);
        // TextView and View each keep their own minimum size; both are zeroed so only the weight
        // and keyHeight size the key.
        button.setPadding(0, 0, 0, 0);
        button.setMinWidth(0);
        button.setMinimumWidth(0);
        button.setMinHeight(0);
        button.setMinimumHeight(0);
        // With borders a key shows its face and border; without, only its label (and its face
        // while pressed).
        StateListDrawable background = new StateListDrawable();
        background.addState(new int[]{android.R.attr.state_pressed}, keyFace(theme.keyColor, theme, borders));
        // An empty state set matches any state, and the first matching state wins, so it must come
        // after the pressed one.
        if (borders) background.addState(new int[0], keyFace(theme.keyColor, theme, true));
        button.setBackground(background);
        // Character.isLetter is false for the negative codes of shift, delete and emoji, and for
        // digits and punctuation.
        if (Character.isLetter(key.code)) {
            letterKeys.add(button);
            // The tag lets setShiftMode rebuild the label from the Key.
            button.setTag(key);
        }
        if (key.code == CODE_SHIFT) shiftKey = button;
        // Codes above space are the printable keys; shift, delete, emoji, enter (10) and space
        // (32) get no preview.
        if (popup && key.code > CODE_SPACE) {
            button.setOnTouchListener((v, event) -> {
                if (event.getActionMasked() == MotionEvent.ACTION_DOWN) showPreview(button, key);
                if (event.getActionMasked() == MotionEvent.ACTION_UP
                        || event.getActionMasked() == MotionEvent.ACTION_CANCEL) preview.dismiss();
                // Returning false leaves the event to the button, so clicks and long clicks still
                // happen.
                return false;
            });
        }
        button.setOnClickListener(v -> {
            // Feedback comes on click only, so a long press that types a symbol gives none.
            Settings.getInstance().generateAudioHapticFeedback(key.code, button);
            onKey(key);
        });
        // Without this listener, holding a key simply types it once on release.
        if (longPressSymbols && key.symbol != null) {
            button.setOnLongClickListener(v -> {
                // The symbol goes in as it is; shift does not change it.
                sender.onCodeInput(key.symbol.charAt(0), -1, -1, false);
                // True consumes the long press, so the click that would type the letter does not
                // follow.
                return true;
            });
        }
        return button;
    }

    /** A key's label, in upper case while shifted, and its symbol small after it when held keys type it. */
    private CharSequence label(Key key, boolean upper) {
        // Locale.ROOT makes the case change the same under every device language, e.g. 'i' turns
        // into 'I' even on a Turkish device.
        String label = upper ? key.label.toUpperCase(Locale.ROOT) : key.label;
        if (!longPressSymbols || key.symbol == null) return label;
        // The symbol follows the label in one string, e.g. "q1", with the "1" raised and at half
        // size.
        SpannableString text = new SpannableString(label + key.symbol);
        text.setSpan(new SuperscriptSpan(), label.length(), text.length(), 0);
        text.setSpan(new RelativeSizeSpan(0.5f), label.length(), text.length(), 0);
        return text;
    }

    /** The pressed key's label (without its symbol) above it. */
    private void showPreview(Button key, Key shown) {
        // Cut at the label's length to drop the symbol while keeping the shown case: "Q" from "Q1"
        // while shifted.
        previewText.setText(key.getText().subSequence(0, shown.label.length()));
        int[] location = new int[2];
        key.getLocationInWindow(location);
        preview.setWidth(key.getWidth());
        preview.setHeight(key.getHeight());
        // One key height above the key's top-left corner, in window coordinates.
        preview.showAtLocation(this, Gravity.NO_GRAVITY, location[0], location[1] - key.getHeight());
    }

    /**
     * Shift: a tap shifts the next letter, a second tap in a row locks capitals, a tap while
     * shifted or locked turns it off. A letter goes in upper case while shifted.
     */
    private void onKey(Key key) {
        if (key.code == CODE_SHIFT) {
            long now = SystemClock.uptimeMillis();
            // A second tap counts only from SHIFT_ON and within the system's double-tap timeout.
            boolean secondTap = shiftMode == SHIFT_ON && now - lastShiftTap <= ViewConfiguration.getDoubleTapTimeout();
            lastShiftTap = now;
            // Off goes to on; on goes to locked after a quick second tap, else to off; locked goes
            // to off.
            setShiftMode(shiftMode == SHIFT_OFF ? SHIFT_ON : secondTap ? SHIFT_LOCKED : SHIFT_OFF);
            // The shift code is sent after the state changes, on every shift tap.
            sender.onCodeInput(CODE_SHIFT, -1, -1, false);
        } else if (Character.isLetter(key.code) && shiftMode != SHIFT_OFF) {
            // A single shift lasts for one letter; a lock stays until shift is tapped again.
            if (shiftMode == SHIFT_ON) setShiftMode(SHIFT_OFF);
            sender.onCodeInput(Character.toUpperCase(key.code), -1, -1, false);
        } else {
            // Everything else goes as its own code, letters in lower case while unshifted.
            sender.onCodeInput(key.code, -1, -1, false);
        }
    }

    /** The letters' labels follow the shift state; caps lock turning on or off is told. */
    private void setShiftMode(int mode) {
        // Worked out before shiftMode is overwritten; only changes into or out of the lock are
        // heard, not off to on.
        boolean lockChanged = (mode == SHIFT_LOCKED) != (shiftMode == SHIFT_LOCKED);
        shiftMode = mode;
        for (Button letter : letterKeys) letter.setText(label((Key) letter.getTag(), mode != SHIFT_OFF));
        // The shift key shows the state: ⇧ off, ⬆ on, ⇪ locked.
        shiftKey.setText(mode == SHIFT_OFF ? "⇧" : mode == SHIFT_ON ? "⬆" : "⇪");
        if (lockChanged) shiftLockListener.run();
    }

    /** The shift state: SHIFT_OFF, SHIFT_ON or SHIFT_LOCKED. */
    public int getShiftMode() {
        return shiftMode;
    }

    /**
     * Replaces the earlier listener; it must not be null, since setShiftMode runs it whenever the
     * lock changes.
     */
    public void setShiftLockListener(Runnable listener) {
        shiftLockListener = listener;
    }

    /**
     * The shared space Key, the same object as in the bottom row.
     */
    public Key getLanguageKey() {
        return SPACE;
    }

    /**
     * Used from the next key press on; must not be null.
     */
    public void setKeyboardActionSender(KeyboardActionSender sender) {
        this.sender = sender;
    }
}
