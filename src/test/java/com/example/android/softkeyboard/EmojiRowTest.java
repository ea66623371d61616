/*
 * Checks the emoji row above the keys through the KeyboardOnEditor harness: its default order, its
 * reordering after a tap, its setting switch, its tone dialog and its pickup of emojis inserted
 * outside the keyboard. The row and reopen helpers read the row's visible titles and cycle the
 * input view, because the row is rebuilt only when input starts. Frecency records and saved tones
 * written in one step decide the order read after the next reopen.
 */
package com.example.android.softkeyboard;

import static com.example.android.softkeyboard.zenrizo.CodePointCodec.decode;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.inputmethod.latin.settings.Settings;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The emoji row above the keys, its skin tones, and emojis that WhatsApp's own panel inserts. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EmojiRowTest {
    private KeyboardOnEditor keyboard;

    @Before
    public void setUp() throws Exception {
        keyboard = new KeyboardOnEditor();
    }

    /**
     * Each call looks the list up again, so it always sees the current input view.
     */
    private RecyclerView rowList() {
        return keyboard.inputView.findViewById(R.id.rvEmojiRow);
    }

    /**
     * Reads only attached children, so the result covers the items laid out on screen, not the
     * whole adapter.
     */
    private List<String> row() {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < rowList().getChildCount(); i++) {
            texts.add(((TextView) rowList().getChildAt(i).findViewById(R.id.title)).getText().toString());
        }
        return texts;
    }

    /** The keyboard closes and opens again on the same editor. */
    private void reopen() {
        // Finishing and then restarting the input view on the same EditorInfo makes the row reload
        // from the recorded emojis.
        keyboard.ime.onFinishInputView(true);
        keyboard.ime.onStartInputView(keyboard.ime.getCurrentInputEditorInfo(), false);
        KeyboardOnEditor.idle();
    }

    @Test
    public void rowShowsTopEmojisAndTheTappedOneFirstNextTime() {
        assertEquals(View.VISIBLE, keyboard.inputView.findViewById(R.id.emoji_row).getVisibility());
        // Before any tap, the first three entries follow the built-in default order.
        assertEquals(Arrays.asList(decode("1f602"), decode("2764,fe0f"), decode("1f60d")), row().subList(0, 3));

        rowList().getChildAt(2).performClick();
        assertEquals(decode("1f60d"), keyboard.text());

        reopen();
        // The tapped emoji moves to the front and the two before it shift one place right.
        assertEquals(Arrays.asList(decode("1f60d"), decode("1f602"), decode("2764,fe0f")), row().subList(0, 3));

        // Switched off in Settings, the row no longer shows.
        Settings.getInstance().setEmojiRowEnabled(false);
        // The setting is read when input starts, so the row hides only after a reopen.
        reopen();
        assertEquals(View.GONE, keyboard.inputView.findViewById(R.id.emoji_row).getVisibility());
    }

    @Test
    public void longPressOffersSkinTonesAndTheChosenOneIsCommittedAndKept() {
        // indexOf returns -1 if the emoji is not attached, and getChildAt(-1) then gives null.
        View thumbsUp = rowList().getChildAt(row().indexOf(decode("1f44d")));
        // The indicator marks emojis that have tone variants.
        assertEquals(View.VISIBLE, thumbsUp.findViewById(R.id.variant_indicator).getVisibility());
        thumbsUp.performLongClick();
        KeyboardOnEditor.idle();

        Dialog dialog = ShadowDialog.getLatestDialog();
        RecyclerView tones = dialog.findViewById(R.id.rvSkinTones);
        // The picker lists five tone options.
        assertEquals(5, tones.getChildCount());
        tones.getChildAt(2).performClick();
        KeyboardOnEditor.idle();
        assertFalse(dialog.isShowing());
        assertEquals(decode("1f44d,1f3fd"), keyboard.text());

        reopen();
        // The chosen toned variant, not the base emoji, leads the row after a reopen.
        assertEquals(decode("1f44d,1f3fd"), row().get(0));
    }

    @Test
    public void emojiFromWhatsAppsPanelLandsInTheRecentsWithItsTone() {
        // The detection applies only when the editor's package name is this app.
        keyboard.ime.getCurrentInputEditorInfo().packageName = "com.whatsapp";
        String wave = decode("1f44b,1f3fe");
        keyboard.editText.setText("hi " + wave);
        keyboard.editText.setSelection(keyboard.text().length());
        // A cursor moving from 3 to the end of the text reports text inserted outside the
        // keyboard, and the emoji after position 3 is recorded.
        keyboard.ime.onUpdateSelection(3, 3, keyboard.text().length(), keyboard.text().length(), -1, -1);

        reopen();
        assertEquals(wave, row().get(0));
    }
}
