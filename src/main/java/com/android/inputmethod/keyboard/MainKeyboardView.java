package com.android.inputmethod.keyboard;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.Button;
import android.widget.LinearLayout;

import com.example.android.softkeyboard.R;
import com.example.android.softkeyboard.Styleables;

/**
 * The keys: rows of the Latin letters, backspace, and the emoji, space and enter keys. Each key
 * sends its code to the KeyboardActionSender.
 */
public class MainKeyboardView extends LinearLayout {
    public static final int CODE_DELETE = -5;
    public static final int CODE_EMOJI = -11;
    public static final int CODE_ENTER = 10;
    public static final int CODE_SPACE = 32;

    /** The space key, which carries the input language. */
    private static final Key SPACE = new Key(CODE_SPACE, "space");
    private static final Key[][] ROWS = {
            keys("qwertyuiop"),
            keys("asdfghjkl"),
            concat(keys("zxcvbnm"), new Key(CODE_DELETE, "⌫")),
            {new Key(CODE_EMOJI, "☺"), new Key(',', ","), SPACE, new Key('.', "."), new Key(CODE_ENTER, "⏎")},
    };

    private KeyboardActionSender sender = KeyboardActionSender.EMPTY;

    public MainKeyboardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        TypedArray colors = context.obtainStyledAttributes(attrs, Styleables.Keyboard_Key,
                R.attr.keyboardStyle, R.style.Keyboard);
        setBackgroundColor(colors.getColor(5, 0));
        int textColor = colors.getColor(26, 0);
        colors.recycle();
        int keyHeight = getResources().getDimensionPixelSize(R.dimen.key_height);
        for (Key[] row : ROWS) {
            LinearLayout rowView = new LinearLayout(context);
            rowView.setGravity(Gravity.CENTER);
            for (Key key : row) {
                Button button = new Button(context);
                button.setText(key.label);
                button.setAllCaps(false);
                button.setTextColor(textColor);
                button.setPadding(0, 0, 0, 0);
                button.setMinWidth(0);
                button.setMinimumWidth(0);
                button.setOnClickListener(v -> sender.onCodeInput(key.code, -1, -1, false));
                rowView.addView(button, new LayoutParams(0, keyHeight, key.code == CODE_SPACE ? 4 : 1));
            }
            addView(rowView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        }
    }

    private static Key[] keys(String letters) {
        Key[] keys = new Key[letters.length()];
        for (int i = 0; i < keys.length; i++) keys[i] = new Key(letters.charAt(i), String.valueOf(letters.charAt(i)));
        return keys;
    }

    private static Key[] concat(Key[] keys, Key last) {
        Key[] all = java.util.Arrays.copyOf(keys, keys.length + 1);
        all[keys.length] = last;
        return all;
    }

    public Key getLanguageKey() {
        return SPACE;
    }

    public void setKeyboardActionSender(KeyboardActionSender sender) {
        this.sender = sender;
    }
}
