/*
 * Checks the text sticker in the suggestion strip: the composed word is drawn as a sticker
 * preview, and tapping it commits image content to the editor and clears the typed text. The
 * keyboard runs on an editor that accepts image/webp content. Each test types, presses the sticker
 * button, then reads the preview view, the toast or the committed content list. Native graphics
 * mode lets the committed file be decoded to real pixels, so its size can be checked. The tests
 * also cover the 40-character limit, a hide that is undone, and the setting that sends without a
 * preview.
 */
package com.example.android.softkeyboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.EditorInfo;

import com.example.android.softkeyboard.stickers.textsticker.TextStickerSuggestionView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;

/** The strip's text sticker: the composed word drawn as a 512x512 sticker that a tap sends. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TextStickerTest {
    private KeyboardOnEditor keyboard;
    private TextStickerSuggestionView preview;

    @Before
    public void setUp() throws Exception {
        // The editor declares image/webp as a content type it accepts, which lets a sticker tap
        // commit content instead of text.
        keyboard = new KeyboardOnEditor(null, EditorInfo.IME_NULL, "image/webp");
        preview = keyboard.inputView.findViewById(R.id.textStickerSuggestionsView);
    }

    private void tapStickerButton() {
        View shortcut = keyboard.inputView.findViewById(R.id.clTextStickerIconContainer);
        View button = keyboard.inputView.findViewById(R.id.text_sticker_toggle_button);
        (shortcut != null && shortcut.isShown() ? shortcut : button).performClick();
        KeyboardOnEditor.idle();
    }

    @Test
    public void aComposedWordBecomesAStickerAndATapCommitsIt() throws Exception {
        keyboard.type("hello");
        tapStickerButton();
        assertEquals(View.VISIBLE, preview.getVisibility());
        assertEquals("hello", preview.getStickerText());

        preview.findViewById(R.id.textStickerView).performClick();
        assertEquals(1, keyboard.committedContent.size());
        Uri uri = keyboard.committedContent.get(0);
        // The last segment of the committed Uri names a file under the app's files directory in
        // tenor/, which is decoded to check that a 512x512 picture was sent.
        Bitmap sent = BitmapFactory.decodeFile(new File(keyboard.ime.getFilesDir(), "tenor/" + uri.getLastPathSegment()).getPath());
        assertEquals(512, sent.getWidth());
        assertEquals(512, sent.getHeight());
        assertEquals("", keyboard.text());
    }

    @Test
    public void aWordBackAtFortyCharactersWhileItsStickerHidesShowsIt() {
        // Forty characters is the longest text a sticker takes; one more brings a toast instead,
        // as the last test shows.
        keyboard.type("abcdefghijabcdefghijabcdefghijabcdefghij");
        tapStickerButton();
        // Both taps come before the next frame, inside the 250 ms of the sticker's hiding.
        keyboard.key("k").performClick();
        keyboard.key("⌫").performClick();
        // 600 ms is well past the 250 ms hide, so a preview still visible at full scale shows the
        // backspace stopped the hiding, not that the wait was too short.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertEquals(View.VISIBLE, preview.getVisibility());
        assertEquals(1f, preview.getScaleX(), 0f);
        assertEquals("abcdefghijabcdefghijabcdefghijabcdefghij", preview.getStickerText());
    }

    @Test
    public void withSendAtOnceTheButtonSendsTheStickerWithoutItsPreview() throws Exception {
        // Clicking skip_sticker_preview in the Settings tab turns on sending at once, so the
        // sticker button commits without opening the preview.
        SettingsTabTest.settingsTab().findPreference("skip_sticker_preview").performClick();
        keyboard.type("chaya");
        tapStickerButton();
        assertEquals(1, keyboard.committedContent.size());
        assertFalse(preview.isShown());
        assertEquals("", keyboard.text());
    }

    @Test
    public void aTextOverFortyCharactersShowsItsMessage() {
        keyboard.type("abcdefghijabcdefghijabcdefghijabcdefghijk");
        tapStickerButton();
        assertEquals(keyboard.ime.getString(R.string.text_sticker_text_too_long), ShadowToast.getTextOfLatestToast());
        assertFalse(preview.isShown());
    }
}
