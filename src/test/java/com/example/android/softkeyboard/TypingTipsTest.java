/*
 * Checks the caps lock and poorna virama tips, toasts that appear once a pattern is typed three
 * times in a row. Input arrives three ways: codes fed to the service's onCodeInput, a
 * HintController driven directly, and presses on the keyboard's own keys. ShadowToast counts the
 * toasts across each test, while Settings holds whether the virama tip may still show and when the
 * caps lock tip last showed. The tests start in native mode and switch with onLanguageToggled,
 * where false is English mode, in which the virama tip stays off.
 */
package com.example.android.softkeyboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.android.inputmethod.latin.settings.Settings;
import com.example.android.softkeyboard.hint.HintController;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** The keyboard's typing tips: caps lock and poorna virama. */
@RunWith(RobolectricTestRunner.class)
public class TypingTipsTest {
    private static final String POORNA_VIRAMA_TIP =
            "Tip: turn on single-tap poorna virama in Settings to type । with one tap.";
    private KeyboardOnEditor keyboard;

    @Before
    public void setUp() throws Exception {
        keyboard = new KeyboardOnEditor();
    }

    /** Codes as the keys send them to the keyboard. */
    private void keys(int... codes) {
        for (int code : codes) keyboard.ime.onCodeInput(code, -1, -1, false);
        // One idle after all the codes, so posted toasts and text changes have run before the
        // checks.
        KeyboardOnEditor.idle();
    }

    @Test
    public void threeDandasTypedInNativeModeShowThePoornaViramaTip() {
        // Two dandas are one short of the three in a row the tip needs.
        keys('।', '।');
        assertEquals(0, ShadowToast.shownToastCount());
        keys('।');
        assertEquals(POORNA_VIRAMA_TIP, ShadowToast.getTextOfLatestToast());
        assertEquals("।।।", keyboard.text());
        // Showing the tip clears its flag in Settings, which keeps it to one showing.
        assertFalse(Settings.getInstance().getShowPoornaViramHint());
    }

    @Test
    public void tipsCountThreeAndShowDailyOrOnce() {
        // Caps lock: shift before each single capital, three times in a row; a lowercase letter
        // starts the count again.
        HintController hints = new HintController(keyboard.ime);
        // -1 is the shift code. A and B make two shifted capitals, c starts the count again, and D
        // and E bring it back to two.
        for (int code : new int[]{-1, 'A', -1, 'B', 'c', -1, 'D', -1, 'E'}) hints.onCodeInput(code);
        assertEquals(0, ShadowToast.shownToastCount());
        // The third shift in a row brings the tip.
        hints.onCodeInput(-1);
        assertEquals(keyboard.ime.getString(R.string.caps_lock_tooltip), ShadowToast.getTextOfLatestToast());
        // More shifts bring nothing new: the caps lock tip shows at most once a day.
        for (int code : new int[]{'F', -1, 'G', -1, 'H', -1}) hints.onCodeInput(code);
        assertEquals(1, ShadowToast.shownToastCount());
        // 25 hours back is more than a day, so the next three shifts show the tip again as the
        // second toast.
        Settings.getInstance().setCapsLockHintLastShown(System.currentTimeMillis() - 25 * 3600_000L);
        for (int code : new int[]{-1, 'I', -1, 'J', -1}) hints.onCodeInput(code);
        assertEquals(2, ShadowToast.shownToastCount());

        // Poorna virama: not in English mode; a full stop starts the count again; shown once.
        keyboard.ime.onLanguageToggled(false);
        // In English mode three dandas bring no tip, and the count stays at the two caps lock
        // toasts.
        keys('।', '।', '।');
        keyboard.ime.onLanguageToggled(true);
        // The full stop breaks the run, so this leaves two dandas in a row, not four.
        keys('।', '।', '.', '।', '।');
        assertEquals(2, ShadowToast.shownToastCount());
        keys('।');
        assertEquals(POORNA_VIRAMA_TIP, ShadowToast.getTextOfLatestToast());
        // Once shown, the tip stays off, so the count holds at 3.
        keys('।', '।', '।');
        assertEquals(3, ShadowToast.shownToastCount());
    }

    /** In Malayalam mode a second tap of the full stop key types ।, three times bring the tip; one tap does when set. */
    @Test
    public void fullStopKeyTypesThePoornaViramAtASecondTapOrOneTapWhenSet() {
        keyboard.press(".");
        // 400 ms with no second tap leaves the full stop as typed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        assertEquals(".", keyboard.text());
        // Each pair of presses turns the first tap's full stop into ।, so three pairs give three
        // dandas and the third brings the tip.
        for (int i = 0; i < 3; i++) {
            keyboard.press(".");
            keyboard.press(".");
        }
        assertEquals(".।।।", keyboard.text());
        assertEquals(POORNA_VIRAMA_TIP, ShadowToast.getTextOfLatestToast());

        // With single tap on, one press types । at once.
        Settings.getInstance().setSingleTapPoornaViramEnabled(true);
        keyboard.press(".");
        assertEquals(".।।।।", keyboard.text());
    }

    @Test
    public void threeShiftAndCapitalPressesOnTheKeysBringTheCapsLockTip() {
        keyboard.ime.onLanguageToggled(false);
        // The same pattern on the real keys: two shifted capitals, then a third shift.
        keyboard.press("⇧");
        keyboard.press("A");
        keyboard.press("⇧");
        keyboard.press("B");
        assertEquals(0, ShadowToast.shownToastCount());
        keyboard.press("⇧");
        assertEquals(keyboard.ime.getString(R.string.caps_lock_tooltip), ShadowToast.getTextOfLatestToast());
    }
}
