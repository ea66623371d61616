/*
 * Robolectric tests that drive the clipboard features on a running keyboard. A copied clip raises
 * a quick-paste overlay whose tap pastes into the editor and records the clip, and the clipboard
 * panel lists recent and pinned clips kept in Settings. Each test seeds state through Settings or
 * the system clipboard and clicks views of the keyboard's input view. It then calls
 * KeyboardOnEditor.idle() so the keyboard's reaction has run before it asserts on views and on
 * Settings.
 */
package com.example.android.softkeyboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipDescription;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.PersistableBundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.inputmethod.latin.settings.Settings;
import com.example.android.softkeyboard.clipboard.ClipboardItem;
import com.google.gson.Gson;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The clipboard panel and quick paste on a running keyboard. */
@RunWith(RobolectricTestRunner.class)
public class ClipboardTest {
    private KeyboardOnEditor keyboard;
    private ClipboardManager clipboard;

    @Before
    public void setUp() throws Exception {
        // A fresh keyboard per test, so no panel or selection state carries over.
        keyboard = new KeyboardOnEditor();
        // The clipboard the keyboard's own service sees, so setting a clip here is what the
        // keyboard reacts to.
        clipboard = (ClipboardManager) keyboard.ime.getSystemService(Context.CLIPBOARD_SERVICE);
    }

    private void copy(String text, boolean sensitive) {
        ClipData clip = ClipData.newPlainText("copied", text);
        // A sensitive clip is marked by EXTRA_IS_SENSITIVE in its description's extras.
        if (sensitive) {
            PersistableBundle extras = new PersistableBundle();
            extras.putBoolean(ClipDescription.EXTRA_IS_SENSITIVE, true);
            clip.getDescription().setExtras(extras);
        }
        clipboard.setPrimaryClip(clip);
        // Lets the keyboard react to the new clip before the caller asserts.
        KeyboardOnEditor.idle();
    }

    private View view(int id) {
        return keyboard.inputView.findViewById(id);
    }

    private List<String> shown(int listId) {
        RecyclerView list = (RecyclerView) view(listId);
        List<String> texts = new ArrayList<>();
        // Only rows the list has laid out are children, in screen order, so this fits the short
        // lists these tests use.
        for (int i = 0; i < list.getChildCount(); i++) {
            texts.add(((TextView) list.getChildAt(i).findViewById(R.id.tv_clipboard_input)).getText().toString());
        }
        return texts;
    }

    private static void keepFirstAndSecond() {
        // Both clips are stamped now, well inside the hour the recent list keeps.
        Settings.getInstance().saveRecentClipboard(new Gson().toJson(Arrays.asList(
                new ClipboardItem("first", System.currentTimeMillis(), null),
                new ClipboardItem("second", System.currentTimeMillis(), null))));
    }

    private void openPanel() {
        view(R.id.clipboard_frame).performClick();
        KeyboardOnEditor.idle();
    }

    @Test
    public void copiedTextIsOfferedAndPastedIntoTheEditor() {
        copy("hello there", false);
        assertEquals(View.VISIBLE, view(R.id.quick_paste_overlay).getVisibility());
        assertEquals("hello there", ((TextView) view(R.id.quick_paste_text)).getText().toString());

        view(R.id.quick_paste_layout).performClick();
        assertEquals("hello there", keyboard.text());
        // Pasting also records the clip as the newest recent one.
        assertEquals("hello there", Settings.getInstance().getRecentClipboard().get(0).getText());

        copy("secret", true);
        // A clip marked sensitive shows as bullets, not its text.
        assertEquals("••••••", ((TextView) view(R.id.quick_paste_text)).getText().toString());
    }

    @Test
    public void panelPastesPinsDeletesAndGoesBack() {
        keepFirstAndSecond();
        openPanel();
        // The panel takes the place of the keys.
        assertEquals(View.GONE, view(R.id.keyboard_view).getVisibility());
        // Shown in the saved order.
        assertEquals(Arrays.asList("first", "second"), shown(R.id.rvRecentClips));

        ((RecyclerView) view(R.id.rvRecentClips)).getChildAt(1).findViewById(R.id.v_clipboard_input_background).performClick();
        // A tap on row 1's background pastes that row's clip.
        assertEquals("second", keyboard.text());

        // Long press selects a clip; its pin moves it to the pinned clips.
        RecyclerView recent = (RecyclerView) view(R.id.rvRecentClips);
        recent.getChildAt(0).findViewById(R.id.v_clipboard_input_background).performLongClick();
        KeyboardOnEditor.idle();
        // The long press shows the row's pin; tapping it pins the clip.
        recent.getChildAt(0).findViewById(R.id.iv_pinned_selected).performClick();
        KeyboardOnEditor.idle();
        assertEquals("first", Settings.getInstance().getPinnedClipboard().get(0).getText());
        assertEquals(Arrays.asList("first"), shown(R.id.rvPinnedClips));

        // Delete asks first.
        RecyclerView pinned = (RecyclerView) view(R.id.rvPinnedClips);
        pinned.getChildAt(0).findViewById(R.id.v_clipboard_input_background).performLongClick();
        KeyboardOnEditor.idle();
        // iv_action_1 on a selected pinned row deletes, but only after the dialog's positive
        // button; this dialog is the appcompat kind, unlike the add and edit dialogs.
        pinned.getChildAt(0).findViewById(R.id.iv_action_1).performClick();
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        KeyboardOnEditor.idle();
        assertTrue(Settings.getInstance().getPinnedClipboard().isEmpty());

        // Back closes the panel and brings the keys back.
        view(R.id.ivClipboardBack).performClick();
        assertEquals(View.GONE, view(R.id.clipboard_panel).getVisibility());
        assertEquals(View.VISIBLE, view(R.id.keyboard_view).getVisibility());
    }

    @Test
    public void aSelectedRecentRowBoundToAnotherClipLosesTheSelectedPin() {
        keepFirstAndSecond();
        openPanel();
        RecyclerView recent = (RecyclerView) view(R.id.rvRecentClips);
        recent.getChildAt(0).findViewById(R.id.v_clipboard_input_background).performLongClick();
        KeyboardOnEditor.idle();
        RecyclerView.ViewHolder row = recent.findViewHolderForAdapterPosition(0);
        assertEquals(View.VISIBLE, row.itemView.findViewById(R.id.iv_pinned_selected).getVisibility());
        // The list recycles the row for the unselected clip.
        recent.getAdapter().onBindViewHolder(row, 1);
        // Binding row 0's holder to position 1 directly mimics recycling; the pin must hide
        // because clip 1 is not selected.
        assertEquals(View.GONE, row.itemView.findViewById(R.id.iv_pinned_selected).getVisibility());
    }

    @Test
    public void newAndEditedClipsAreSavedFromTheDialog() {
        openPanel();
        // Add new opens a framework AlertDialog whose view is the EditText itself.
        view(R.id.btnClipboardAddNew).performClick();
        AlertDialog add = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) shadowOf(add).getView()).setText("my address");
        add.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        KeyboardOnEditor.idle();
        // A clip added through the dialog goes to the pinned list.
        assertEquals(Arrays.asList("my address"), shown(R.id.rvPinnedClips));

        RecyclerView pinned = (RecyclerView) view(R.id.rvPinnedClips);
        pinned.getChildAt(0).findViewById(R.id.v_clipboard_input_background).performLongClick();
        KeyboardOnEditor.idle();
        // iv_action_2 on a selected pinned row opens the edit dialog.
        pinned.getChildAt(0).findViewById(R.id.iv_action_2).performClick();
        AlertDialog edit = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) shadowOf(edit).getView()).setText("my new address");
        edit.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        KeyboardOnEditor.idle();
        // The edit replaces the text in place at index 0.
        assertEquals("my new address", Settings.getInstance().getPinnedClipboard().get(0).getText());
    }

    @Test
    public void recentClipsKeepFourAndDropThoseOlderThanAnHour() {
        long now = System.currentTimeMillis();
        // At 59 and 61 minutes old, the two clips sit either side of the one-hour cut.
        Settings.getInstance().saveRecentClipboard(new Gson().toJson(Arrays.asList(
                new ClipboardItem("fresh", now - 59 * 60_000L, null),
                new ClipboardItem("stale", now - 61 * 60_000L, null))));
        openPanel();
        // Opening the panel drops the stale clip.
        assertEquals(Arrays.asList("fresh"), shown(R.id.rvRecentClips));

        for (String text : new String[]{"a", "b", "c", "d", "e"}) {
            copy(text, false);
            // Each copy is pasted, since pasting is what records it.
            view(R.id.quick_paste_layout).performClick();
        }
        // With fresh and five new clips, only four are kept, newest first, so "e" leads.
        assertEquals(4, Settings.getInstance().getRecentClipboard().size());
        assertEquals("e", Settings.getInstance().getRecentClipboard().get(0).getText());
    }
}
