/*
 * Drives the emoji panel through the KeyboardOnEditor harness under Robolectric with native
 * graphics. Each test builds a fresh keyboard, opens the panel with the emoji key, then clicks or
 * touches its views and checks the editor text, view visibility and stored state. The emoji helper
 * finds the group view for a code-point string on the pager's current page, laying the page out
 * first so that the group exists as a child view. Frecency counts and saved skin tones persist
 * across steps within a test, so a tap changes what the recents page or a group shows afterwards.
 * KeyboardOnEditor.idle runs after each action whose effect is posted to the main looper.
 */
package com.example.android.softkeyboard;

import static com.example.android.softkeyboard.zenrizo.CodePointCodec.decode;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import org.robolectric.RuntimeEnvironment;
import androidx.viewpager.widget.ViewPager;

import com.example.android.softkeyboard.stickers.FrecencyTracker;
import com.example.android.softkeyboard.zenrizo.EmojiGroupAdapter;
import com.example.android.softkeyboard.zenrizo.SkinToneManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

/** The emoji panel (with its GIF and sticker tabs) that the emoji key opens in the keys' place. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EmojiPanelTest {
    /**
     * Rebuilt before every test by setUp, so no view state carries over from an earlier test.
     */
    private KeyboardOnEditor keyboard;

    @Before
    public void setUp() throws Exception {
        keyboard = new KeyboardOnEditor();
    }

    private View find(int id) {
        return keyboard.inputView.findViewById(id);
    }

    /**
     * Idling after the key press lets the panel's posted layout and page setup finish before any
     * view lookup.
     */
    private void openPanel() {
        keyboard.press("☺");
        KeyboardOnEditor.idle();
    }

    /** The emoji group on the pager's current page that shows this emoji, scrolled into view. */
    private View emoji(String codes) {
        // Returns null when no group on the current page shows the emoji, so callers that click
        // the result fail with a NullPointerException.
        ViewPager pager = (ViewPager) find(R.id.pager);
        for (int i = 0; i < pager.getChildCount(); i++) {
            View page = pager.getChildAt(i);
            // Only the page whose left edge equals the pager's scroll offset is on screen;
            // neighbouring pages the pager keeps attached are skipped, as are pages that are not
            // lists.
            if (page.getLeft() != pager.getScrollX() || !(page instanceof RecyclerView)) continue;
            EmojiGroupAdapter groups = (EmojiGroupAdapter) ((RecyclerView) page).getAdapter();
            for (int position = 0; position < groups.getItemCount(); position++) {
                // The loop checks every adapter position, so if several groups share the title,
                // the last match decides where the list scrolls.
                if (decode(codes).equals(groups.groupTitle(position))) ((RecyclerView) page).scrollToPosition(position);
            }
            // scrollToPosition only requests a scroll; measuring and laying out the page applies
            // it, so the matching group is bound as a child before the search below.
            page.measure(View.MeasureSpec.makeMeasureSpec(page.getWidth(), View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(page.getHeight(), View.MeasureSpec.EXACTLY));
            page.layout(page.getLeft(), page.getTop(), page.getRight(), page.getBottom());
            for (int j = 0; j < ((ViewGroup) page).getChildCount(); j++) {
                View group = ((ViewGroup) page).getChildAt(j);
                // Titles are compared against the decoded string, so codes must be comma-joined
                // hex code points such as "1f44c,1f3fd".
                if (decode(codes).contentEquals(((TextView) group.findViewById(R.id.title)).getText())) return group;
            }
        }
        return null;
    }

    @Test
    public void emojiKeyOpensThePanelAndATapCommitsAndRecordsTheEmoji() {
        openPanel();
        assertEquals(View.VISIBLE, find(R.id.panel_container).getVisibility());
        assertEquals(View.GONE, find(R.id.keyboard_view).getVisibility());
        assertTrue(keyboard.ime.mKeyboardSwitcher.emojiPaletteView.isShown());
        for (int tab : new int[]{R.id.emoji_tab, R.id.gif_tab, R.id.sticker_tab}) assertTrue(find(tab) != null);
        // No recents yet: the people page opens.
        assertEquals(1, ((ViewPager) find(R.id.pager)).getCurrentItem());

        emoji("1f60d").performClick();
        KeyboardOnEditor.idle();
        assertEquals(decode("1f60d"), keyboard.text());
        // The tracker keeps the hex key form "1f60d", not the decoded text the editor receives.
        assertEquals(Arrays.asList("1f60d"), FrecencyTracker.getInstance(keyboard.ime).getTopKeys());

        // The category strip's first tab shows the recents with it.
        ((RecyclerView) find(R.id.category_list)).getChildAt(0).performClick();
        KeyboardOnEditor.idle();
        // The first category tab moves the pager to index 0, and the recents page now lists the
        // emoji that was just tapped.
        assertEquals(0, ((ViewPager) find(R.id.pager)).getCurrentItem());
        assertTrue(emoji("1f60d") != null);
    }

    @Test
    public void longPressChoosesASkinToneThatIsShownNextTime() {
        openPanel();
        // performLongClick returns true only when a long-click listener handled it; that listener
        // shows the skin tone dialog.
        assertTrue(emoji("1f44c").performLongClick());
        KeyboardOnEditor.idle();
        // Robolectric keeps the most recently created dialog, which here is the tone picker opened
        // by the long press.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((RecyclerView) dialog.findViewById(R.id.rvSkinTones)).getChildAt(2).performClick();
        KeyboardOnEditor.idle();
        assertFalse(dialog.isShowing());
        // The third tone in the picker, index 2, commits the base code point followed by "1f3fd".
        assertEquals(decode("1f44c,1f3fd"), keyboard.text());

        // Back to the keys and into the panel again: the group shows the chosen tone.
        find(R.id.keyboard_theme).performClick();
        // Reopening rebuilds the panel, so the group must show the tone read back from storage
        // rather than any leftover view state.
        openPanel();
        ((RecyclerView) find(R.id.category_list)).getChildAt(1).performClick();
        KeyboardOnEditor.idle();
        assertTrue(emoji("1f44c,1f3fd") != null);
    }

    @Test
    public void backspaceDeletesAndRepeatsWhileHeld() {
        keyboard.editText.setText("abcdefghij");
        keyboard.editText.setSelection(10);
        openPanel();
        View backspace = find(R.id.btn_backspace);
        // Both events use the real uptime as their base, so the Looper's fake clock lines up with
        // the event times.
        long now = SystemClock.uptimeMillis();
        // ACTION_DOWN deletes one character at once, before any repeat is scheduled.
        backspace.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 0, 0, 0));
        assertEquals("abcdefghi", keyboard.text());
        // Advancing the looper by 160 ms runs the repeat callbacks posted while the key is held.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(160));
        backspace.dispatchTouchEvent(MotionEvent.obtain(now, now + 160, MotionEvent.ACTION_UP, 0, 0, 0));
        String held = keyboard.text();
        // Fewer than nine characters left means at least one repeat deletion happened after the
        // first.
        assertTrue(held, held.length() < 9);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        // After ACTION_UP, another 500 ms must delete nothing, so the repeat has been cancelled.
        assertEquals(held, keyboard.text());
    }

    @Test
    public void backspaceDeletesAWholeEmojiWithItsSkinTone() {
        // Both code points lie above U+FFFF, so each copy takes four UTF-16 chars; a one-char
        // delete would split the sequence.
        String thumbsUp = decode("1f44d,1f3fd");
        keyboard.editText.setText("a" + thumbsUp + thumbsUp);
        keyboard.editText.setSelection(keyboard.text().length());
        // The key backspace removes the whole four-char sequence, leaving one copy.
        keyboard.press("⌫");
        assertEquals("a" + thumbsUp, keyboard.text());
        openPanel();
        // The panel's own backspace button removes a whole sequence the same way.
        find(R.id.btn_backspace).performClick();
        assertEquals("a", keyboard.text());
    }

    @Test
    public void abcKeyReturnsToTheKeysAndTheMoreButtonReopensThePanel() {
        // (The GIF tab is not opened here: its sources reach the GIF servers, whose stand-in comes
        // with the GIF issue.)
        openPanel();
        // keyboard_theme acts as the panel's return-to-keys button.
        find(R.id.keyboard_theme).performClick();
        KeyboardOnEditor.idle();
        assertEquals(View.GONE, find(R.id.panel_container).getVisibility());
        assertEquals(View.VISIBLE, find(R.id.keyboard_view).getVisibility());
        keyboard.press("a");
        // Only the first character is checked, so any text that follows does not affect the
        // assertion.
        assertEquals("a", keyboard.text().substring(0, 1));

        // The emoji row's more button opens the panel too.
        find(R.id.emojiRowMoreButton).performClick();
        KeyboardOnEditor.idle();
        // The row's more button opens the panel on its emoji screen.
        assertEquals(View.VISIBLE, find(R.id.emoji_screen).getVisibility());
    }

    @Test
    public void skinToneGroupsShowTheSavedTone() {
        // SkinToneManager is a singleton and must be initialised with a context before it can read
        // or save tones.
        SkinToneManager.INSTANCE.init(RuntimeEnvironment.getApplication());
        // Variants are separated by "|", and the code points of one variant by ",".
        String okHand = "1f44c|1f44c,1f3fb|1f44c,1f3fc|1f44c,1f3fd|1f44c,1f3fe|1f44c,1f3ff";
        ArrayList<String> list = new ArrayList<>(Arrays.asList("1f600", okHand));
        // Each pair's first is the variant to display and its second is the group's list of
        // variants: one for a plain emoji, six for a toned one.
        assertEquals("1f600", SkinToneManager.INSTANCE.groupEmojis(list).get(0).first);
        assertEquals(1, SkinToneManager.INSTANCE.groupEmojis(list).get(0).second.size());
        assertEquals("1f44c", SkinToneManager.INSTANCE.groupEmojis(list).get(1).first);
        assertEquals(6, SkinToneManager.INSTANCE.groupEmojis(list).get(1).second.size());

        // After saving a tone for the base key, the same group shows that variant first.
        SkinToneManager.INSTANCE.saveSkinTone("1f44c", "1f44c,1f3fe");
        assertEquals("1f44c,1f3fe", SkinToneManager.INSTANCE.groupEmojis(list).get(1).first);
    }
}
