/*
 * Drives a keyboard on a test editor through typing and checks when the suggestion strip swaps in
 * a sticker or voice prompt, and what each prompt records in Settings. The shared Settings
 * singleton holds each prompt's shown count and last-shown time between typing runs. Each test
 * therefore writes those values before typing, to put a prompt inside or outside its window. The
 * remote helper sets the two enable keys as Firebase Remote Config defaults, which the second test
 * flips to show that either prompt can be switched off remotely.
 */
package com.example.android.softkeyboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import com.android.inputmethod.latin.settings.Settings;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.Map;

/** The sticker and voice prompts the strip shows while typing. */
@RunWith(RobolectricTestRunner.class)
public class StripPromptTest {
    /**
     * One day in milliseconds, 86,400,000, used to move last-shown times into the past.
     */
    private static final long DAY = 24 * 3600_000L;
    private final Settings settings = Settings.getInstance();
    private KeyboardOnEditor keyboard;

    @Before
    public void setUp() throws Exception {
        keyboard = new KeyboardOnEditor();
    }

    private View view(int id) {
        return keyboard.inputView.findViewById(id);
    }

    /**
     * Writes the keys as Remote Config defaults rather than fetched values, so no network is
     * involved.
     */
    private void remote(boolean stickerPrompt, boolean voicePrompt) {
        Map<String, Object> defaults = new HashMap<>();
        defaults.put("enable_sticker_prompt", stickerPrompt);
        defaults.put("enable_voice_prompt", voicePrompt);
        FirebaseRemoteConfig.getInstance().setDefaultsAsync(defaults);
    }

    @Test
    public void fifteenTypedCharactersShowTheStickerPromptInTheStripsPlace() {
        keyboard.ime.onLanguageToggled(false);
        // Fourteen characters are one short of the threshold, so the prompt must not show yet; the
        // fifteenth brings it up in place of the normal strip, which goes GONE.
        keyboard.type("abcdefghijklmn");
        assertFalse(view(R.id.prompt_view).isShown());
        keyboard.type("o");
        assertEquals("abcdefghijklmno", keyboard.text());
        assertTrue(view(R.id.sticker_prompt_image).isShown());
        assertEquals("Want HD stickers?", ((TextView) view(R.id.title)).getText().toString());
        assertEquals(View.GONE, view(R.id.normal_strip).getVisibility());
        assertEquals(1, settings.getStickerPromptShownCount());

        // Tapping the prompt dismisses it and brings back the normal strip, and the sticker
        // prompt's last-shown value then reads -1 rather than a time.
        view(R.id.prompt_view).performClick();
        assertFalse(view(R.id.prompt_view).isShown());
        assertEquals(View.VISIBLE, view(R.id.normal_strip).getVisibility());
        assertEquals(-1L, settings.getStickerPromptLastShown());
    }

    @Test
    public void promptsWaitThreeDaysShowThreeTimesAndFollowTheirRemoteKeys() {
        settings.setVoicePromptLastShown(-1);
        settings.setStickerPromptShownCount(2);
        // Two days since the last showing is inside the three-day wait, so typing leaves the count
        // at 2.
        settings.setStickerPromptLastShown(System.currentTimeMillis() - 2 * DAY);
        keyboard.ime.onLanguageToggled(false);
        keyboard.type("abcdefghijklmno");
        assertEquals(2, settings.getStickerPromptShownCount());
        // Moved back to three days, the wait is over and the prompt shows a third time.
        settings.setStickerPromptLastShown(System.currentTimeMillis() - 3 * DAY);
        keyboard.type("abcdefghijklmno");
        assertEquals(3, settings.getStickerPromptShownCount());
        // With the count at 3 the prompt stays hidden even after the wait, so three showings is
        // the cap.
        settings.setStickerPromptLastShown(System.currentTimeMillis() - 3 * DAY);
        keyboard.type("abcdefghijklmno");
        assertEquals(3, settings.getStickerPromptShownCount());

        // Sticker prompt off: the voice prompt shows with the candidates of the word being typed.
        settings.setVoicePromptLastShown(0);
        // Zeroing the sticker count would make that prompt due again, so its count staying at 0
        // below shows that the remote key alone keeps it hidden.
        settings.setStickerPromptShownCount(0);
        remote(false, true);
        keyboard.ime.onLanguageToggled(true);
        keyboard.type("abcdefghijklmno");
        assertEquals(0, settings.getStickerPromptShownCount());
        assertEquals(1, settings.getVoicePromptShownCount());
        assertTrue(view(R.id.voice_prompt_image).isShown());
        assertEquals(View.VISIBLE, view(R.id.typing_strip).getVisibility());

        remote(false, false);
        // The voice prompt is made due again, so its count staying at 1 comes from its remote key
        // being off.
        settings.setVoicePromptLastShown(0);
        keyboard.type("abcdefghijklmno");
        assertEquals(1, settings.getVoicePromptShownCount());
    }
}
