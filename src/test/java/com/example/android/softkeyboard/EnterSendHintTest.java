/*
 * Tests the one-time hint shown when Enter is pressed in a send field of one chat app. It drives
 * the KeyboardOnEditor harness, records each editor action the field receives, and reads the hint
 * flag from the shared Settings. It covers the empty field, the positive button (send now and stop
 * asking), a later direct send, and the negative button (stop asking and open the help page
 * without sending).
 */
package com.example.android.softkeyboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.inputmethod.EditorInfo;

import androidx.appcompat.app.AlertDialog;

import com.android.inputmethod.latin.settings.Settings;
import com.example.android.softkeyboard.Activities.WebViewActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Enter in WhatsApp's send field asks once whether Enter should send. */
@RunWith(RobolectricTestRunner.class)
public class EnterSendHintTest {
    @Test
    public void firstEnterWithTextAsksYesSendsNoOpensHelp() throws Exception {
        Settings.getInstance().setNewConsent("yes");
        // The editor reports IME_ACTION_SEND, which the listener below records each time Enter
        // sends.
        KeyboardOnEditor keyboard = new KeyboardOnEditor("com.whatsapp", EditorInfo.IME_ACTION_SEND);
        List<Integer> sent = new ArrayList<>();
        keyboard.editText.setOnEditorActionListener((view, action, event) -> sent.add(action));
        keyboard.ime.onLanguageToggled(false);

        // An empty field has nothing to send: Enter does its action.
        keyboard.press("⏎");
        // A null latest dialog means no dialog has been created at all in this test.
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals(Arrays.asList(EditorInfo.IME_ACTION_SEND), sent);

        keyboard.type("hi");
        keyboard.press("⏎");
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // While the hint is showing, Enter has not sent anything: the count is still the one send
        // from the empty field.
        assertEquals(1, sent.size());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        KeyboardOnEditor.idle();
        assertEquals(Arrays.asList(EditorInfo.IME_ACTION_SEND, EditorInfo.IME_ACTION_SEND), sent);
        assertFalse(dialog.isShowing());
        // The positive button sends and also clears the flag so the hint is not asked again.
        assertFalse(Settings.getInstance().getShowEnterIsSendHint());
        keyboard.press("⏎");
        assertEquals(3, sent.size());
        // The latest dialog is still the first one, so this Enter sent without building a new
        // hint.
        assertEquals(dialog, ShadowDialog.getLatestDialog());

        Settings.getInstance().setShowEnterIsSendHint(true);
        keyboard.press("⏎");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        KeyboardOnEditor.idle();
        // The negative button does not send, so the count stays at three.
        assertEquals(3, sent.size());
        assertFalse(Settings.getInstance().getShowEnterIsSendHint());
        // The negative button starts WebViewActivity with the help page in its url extra.
        Intent help = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), help.getComponent().getClassName());
        assertEquals("https://keyboard.example/faq/enter-key", help.getStringExtra("url"));
    }
}
