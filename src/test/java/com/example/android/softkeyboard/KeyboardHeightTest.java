/*
 * Drives KeyboardHeightActivity's seek bars and reset buttons and checks the values stored in
 * Settings. It then builds new keyboards with KeyboardOnEditor to check the key height, bottom
 * padding and emoji panel height that follow from those values.
 */
package com.example.android.softkeyboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.view.View;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.SeekBar;

import com.android.inputmethod.latin.settings.Settings;
import com.example.android.softkeyboard.Activities.KeyboardHeightActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The keyboard height screen: its bars set the keyboard size and bottom padding; Reset restores them. */
@RunWith(RobolectricTestRunner.class)
public class KeyboardHeightTest {

    /** Moves the bar as a user does (through its accessibility action). */
    private static void slide(SeekBar bar, int value) {
        // The progress is set through the accessibility action, which a SeekBar applies with
        // fromUser true, as a drag does.
        Bundle args = new Bundle();
        args.putFloat(AccessibilityNodeInfo.ACTION_ARGUMENT_PROGRESS_VALUE, value);
        bar.performAccessibilityAction(android.R.id.accessibilityActionSetProgress, args);
    }

    @Test
    public void barsSetSizeAndPaddingAndResetRestoresTheDefaults() {
        Settings settings = Settings.getInstance();
        KeyboardHeightActivity screen = Robolectric.buildActivity(KeyboardHeightActivity.class).setup().get();
        SeekBar size = screen.findViewById(R.id.keyboard_size_bar);
        SeekBar padding = screen.findViewById(R.id.bottom_padding_bar);
        View resetSize = screen.findViewById(R.id.reset_keyboard_size_button);
        View resetPadding = screen.findViewById(R.id.reset_bottom_padding_button);
        // keyboard_size_default is 1 in the Remote Config defaults.
        assertEquals(1, size.getProgress());
        // A reset button stays hidden while its bar holds the default.
        assertEquals(View.GONE, resetSize.getVisibility());

        slide(size, 3);
        slide(padding, 12);
        assertEquals(3, settings.getKeyboardSize());
        assertEquals(12, settings.getBottomPadding());
        // Moving either bar away from its default shows that bar's reset button.
        assertEquals(View.VISIBLE, resetSize.getVisibility());
        assertEquals(View.VISIBLE, resetPadding.getVisibility());

        // Reset returns size to 1 and padding to 0, moves both bars there and hides both buttons
        // again.
        resetSize.performClick();
        resetPadding.performClick();
        assertEquals(1, settings.getKeyboardSize());
        assertEquals(0, settings.getBottomPadding());
        assertEquals(1, size.getProgress());
        assertEquals(0, padding.getProgress());
        assertEquals(View.GONE, resetSize.getVisibility());
        assertEquals(View.GONE, resetPadding.getVisibility());
    }

    /** The keys' height grows with the size level and the padding shows below them; the emoji panel takes their height. */
    @Test
    public void sizeAndPaddingShowOnTheNextKeyboard() throws Exception {
        KeyboardHeightActivity screen = Robolectric.buildActivity(KeyboardHeightActivity.class).setup().get();
        slide(screen.findViewById(R.id.keyboard_size_bar), 0);
        // Each keyboard is built after the bars are set, so it reads the current size and padding;
        // size 0 gives the base key height.
        int smallest = new KeyboardOnEditor().key("q").getLayoutParams().height;
        slide(screen.findViewById(R.id.keyboard_size_bar), 3);
        slide(screen.findViewById(R.id.bottom_padding_bar), 30);
        KeyboardOnEditor keyboard = new KeyboardOnEditor();
        View keys = keyboard.inputView.findViewById(R.id.keyboard_view);
        float density = screen.getResources().getDisplayMetrics().density;
        // Each size level adds 6 dp to a key: at density 1, level 3 makes q 18 px taller than at
        // level 0.
        assertEquals(smallest + Math.round(3 * 6 * density), keyboard.key("q").getLayoutParams().height);
        // Padding is in dp, so 30 at density 1 gives 30 px below the keys.
        assertEquals(Math.round(30 * density), keys.getPaddingBottom());

        int height = keys.getHeight();
        assertTrue(height > 0);
        // The ☺ key opens the emoji panel, whose container takes the keys' measured height.
        keyboard.press("☺");
        assertEquals(height, keyboard.inputView.findViewById(R.id.panel_container).getLayoutParams().height);
    }
}
