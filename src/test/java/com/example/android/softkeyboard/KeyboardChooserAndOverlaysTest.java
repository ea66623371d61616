/*
 * Builds the keyboard with KeyboardOnEditor to check three things. The chooser that the keyboard
 * icon opens switches the keyboard to English. The language toggle overlay dims everything but the
 * language key. A stored first version code of 578 brings up neither a Remote Config dialog nor
 * its overlay.
 */
package com.example.android.softkeyboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Region;
import android.view.View;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.RadioButton;

import androidx.preference.PreferenceManager;

import com.example.android.softkeyboard.suggestionstrip.normal.LanguageTogglePromptKeyboardOverlay;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

/** The keyboard chooser, the language overlay over the keys, and the Remote Config wait. */
@RunWith(RobolectricTestRunner.class)
public class KeyboardChooserAndOverlaysTest {

    @Test
    public void chooserSwitchesToEnglishWhenSeveralKeyboardsAreEnabled() throws Exception {
        KeyboardOnEditor keyboard = new KeyboardOnEditor();
        InputMethodManager imm = (InputMethodManager) keyboard.ime.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Two input methods are enabled, this keyboard and another, which is the case in which the
        // icon opens the chooser dialog.
        shadowOf(imm).setEnabledInputMethodInfoList(Arrays.asList(
                new InputMethodInfo(keyboard.ime.getPackageName(), SoftKeyboard.class.getName(), "Manglish", null),
                new InputMethodInfo("com.other.keyboard", "com.other.keyboard.Ime", "Other", null)));

        keyboard.inputView.findViewById(R.id.keyboard_icon).performClick();
        AlertDialog chooser = (AlertDialog) ShadowDialog.getLatestDialog();
        // The chooser opens with the native option checked; choosing English leaves native mode
        // and closes the dialog.
        assertTrue(((RadioButton) chooser.findViewById(R.id.keyboard_chooser_native)).isChecked());
        ((RadioButton) chooser.findViewById(R.id.keyboard_chooser_english)).performClick();
        assertFalse(keyboard.ime.isNativeMode());
        assertFalse(chooser.isShowing());

        // Typing after the switch puts the plain letters into the editor.
        keyboard.type("ok");
        assertEquals("ok", keyboard.text());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void languageOverlayMarksTheLanguageKeyWhileThePromptShows() throws Exception {
        // The NATIVE graphics mode on this test makes draw write real pixels to the bitmap, so
        // their alpha can be read back.
        KeyboardOnEditor keyboard = new KeyboardOnEditor();
        LanguageTogglePromptKeyboardOverlay overlay = keyboard.inputView.findViewById(R.id.language_toggle_overlay);
        assertEquals(View.VISIBLE, overlay.getVisibility());
        // While the prompt shows, the highlighted key is the one labelled space.
        assertEquals("space", overlay.getHighlightKey().label);
        // Given the keyboard's rect and the key's, it dims the keyboard but the key.
        overlay.setKeyboardViewRect(new Rect(0, 0, 10, 10));
        overlay.setExcludeRegion(new Region(0, 0, 5, 10));
        Bitmap drawn = Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888);
        // Layout gives the overlay its 10 by 10 size before it draws.
        overlay.layout(0, 0, 10, 10);
        overlay.draw(new Canvas(drawn));
        // Pixel (2,5) lies in the excluded left half (x from 0 to 5) and stays transparent; pixel
        // (7,5) lies outside it and gets alpha 0x66, that is 102 of 255.
        assertEquals(0, Color.alpha(drawn.getPixel(2, 5)));
        assertEquals(0x66, Color.alpha(drawn.getPixel(7, 5)));
    }

    @Test
    public void remoteConfigWaitIsNotForTheExcludedVersion() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // The version code is stored before the keyboard is built, so the keyboard sees it when it
        // starts.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putInt("first_app_version_code", 578).apply();
        KeyboardOnEditor keyboard = new KeyboardOnEditor();
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals(View.GONE, keyboard.inputView.findViewById(R.id.remote_config_overlay).getVisibility());
        // isNotInVersionList returns false for 578, which matches the dialog and overlay staying
        // off.
        assertFalse(RemoteConfigDialog.VersionGate.isNotInVersionList(app));
    }
}
