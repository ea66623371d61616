/*
 * Tests the sticker panel with files written under Robolectric's external storage. The first test
 * puts one file in the WhatsApp stickers folder, types in English, opens the panel from the
 * strip's prompt and taps the only sticker. It then checks that one content URI was committed,
 * that the file behind it holds the same bytes, and that the typed text is unchanged. The second
 * test builds StickerManager's categories from three folders and a usage record.
 */
package com.example.android.softkeyboard;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.view.inputmethod.EditorInfo;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.example.android.softkeyboard.stickers.StickerCategory;
import com.example.android.softkeyboard.stickers.StickerManager;
import com.example.android.softkeyboard.stickers.SwipeableStickerScreen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

/** The sticker panel: WhatsApp's sticker packs on storage, opened from the strip's sticker prompt. */
@RunWith(RobolectricTestRunner.class)
public class StickersTest {

    @Test
    public void theStickerPromptOpensThePacksOnStorageAndATapCommitsTheSticker() throws Exception {
        File dir = new File(Environment.getExternalStorageDirectory(), "WhatsApp/Media/WhatsApp Stickers");
        // mkdirs returning true also shows that the folder did not exist before the test.
        assertTrue(dir.mkdirs());
        byte[] bytes = {'R', 'I', 'F', 'F', 1, 2, 3};
        Files.write(new File(dir, "hello.webp").toPath(), bytes);
        KeyboardOnEditor keyboard = new KeyboardOnEditor(null, EditorInfo.IME_NULL, "image/webp");
        keyboard.ime.onLanguageToggled(false);
        keyboard.type("abcdefghijklmno");
        keyboard.inputView.findViewById(R.id.prompt_view).performClick();
        KeyboardOnEditor.idle();

        SwipeableStickerScreen screen = keyboard.inputView.findViewById(R.id.sticker_screen);
        assertTrue(screen.isShown());
        // Child 1 of the screen is the pager, and its single page means one pack.
        ViewPager pager = (ViewPager) screen.getChildAt(1);
        assertEquals(1, pager.getAdapter().getCount());
        RecyclerView grid = (RecyclerView) pager.getChildAt(0);
        // The grid is measured and laid out by hand at 1000 by 1000, so RecyclerView creates its
        // item view before the click.
        grid.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 1000, 1000);
        assertEquals(1, grid.getChildCount());
        grid.getChildAt(0).performClick();

        assertEquals(1, keyboard.committedContent.size());
        Uri uri = keyboard.committedContent.get(0);
        // The committed URI's last segment names a file in the keyboard's files/tenor folder,
        // which is compared byte for byte with the source.
        File sent = new File(keyboard.ime.getFilesDir(), "tenor/" + uri.getLastPathSegment());
        assertArrayEquals(bytes, Files.readAllBytes(sent.toPath()));
        assertEquals("abcdefghijklmno", keyboard.text());
    }

    private static String sticker(String dir, String name) throws Exception {
        File folder = new File(Environment.getExternalStorageDirectory(), dir);
        folder.mkdirs();
        File file = new File(folder, name);
        // One byte is written, and the test checks the file only by its path.
        Files.write(file.toPath(), new byte[]{1});
        return file.getAbsolutePath();
    }

    @Test
    public void eachWhatsAppFolderIsAPackAfterTheRecentStickersStillOnStorage() throws Exception {
        String a = sticker("WhatsApp/Media/WhatsApp Stickers", "a.webp");
        String b = sticker("Android/media/com.whatsapp/WhatsApp/Media/WhatsApp Stickers", "b.webp");
        String c = sticker("WhatsApp Business/Media/WhatsApp Business Stickers", "c.webp");
        // gone is recorded and then deleted, and notes.txt is not a webp, so neither may appear in
        // any category.
        String gone = sticker("WhatsApp/Media/WhatsApp Stickers", "gone.webp");
        sticker("WhatsApp/Media/WhatsApp Stickers", "notes.txt");
        new KeyboardOnEditor();
        StickerManager manager = StickerManager.getInstance(RuntimeEnvironment.getApplication());
        manager.recordUsage(a);
        manager.recordUsage(c);
        manager.recordUsage(c);
        manager.recordUsage(gone);
        new File(gone).delete();
        // refresh rescans storage after the deletion.
        manager.refresh();

        List<StickerCategory> categories = manager.getCategories();
        assertEquals(3, categories.size());
        assertEquals("recent", categories.get(0).getId());
        // c, recorded twice and after a, comes before a. gone is left out because its file no
        // longer exists.
        assertEquals(Arrays.asList(c, a), categories.get(0).getStickers());
        // The folders under WhatsApp and Android/media/com.whatsapp form the single com.whatsapp
        // pack, with a before b. The Business folder becomes the third pack.
        assertEquals("com.whatsapp", categories.get(1).getId());
        assertEquals(Arrays.asList(a, b), categories.get(1).getStickers());
        assertEquals(Arrays.asList(c), categories.get(2).getStickers());
    }
}
