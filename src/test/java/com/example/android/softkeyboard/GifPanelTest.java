/*
 * Tests the emoji panel's GIF tab against a local GIF server on the port from the gif_url remote
 * config value. openGifTab presses the emoji key, switches to the GIF tab and waits until the
 * progress bar is hidden; shown then reads the adapter's private items list by reflection and maps
 * each GIF id to its title in the server's catalogue. The tests cover the default category, a
 * chosen category, an empty one, paging, a server error, and how a tap delivers a GIF to an editor
 * that accepts GIF content and to one that does not.
 */
package com.example.android.softkeyboard;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.net.Uri;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.example.android.softkeyboard.stubserver.GifServer;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import app.model.GifItem;

import org.jalvino.gifex.view.GifImageView;

/** The emoji panel's GIF tab, on the GIF servers' stand-in. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GifPanelTest {
    private GifServer server;
    private KeyboardOnEditor keyboard;

    @Before
    public void setUp() throws Exception {
        keyboard = new KeyboardOnEditor();
        // The harness keyboard is built first so the remote config values it reads are in place
        // before the port is taken from gif_url.
        server = new GifServer(Uri.parse(FirebaseRemoteConfig.getInstance().getString("gif_url")).getPort());
        server.start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private View find(int id) {
        return keyboard.inputView.findViewById(id);
    }

    private void openGifTab() throws Exception {
        keyboard.press("☺");
        find(R.id.gif_tab).performClick();
        // The waitFor result is ignored here; a test that needs the load to have finished asserts
        // it separately.
        KeyboardOnEditor.waitFor(() -> find(R.id.gifs_progress_bar).getVisibility() == View.GONE);
    }

    /** The titles (in the stand-in's catalogue) of the GIFs the gallery lists. */
    @SuppressWarnings("unchecked")
    private List<String> shown() throws Exception {
        RecyclerView gallery = (RecyclerView) find(R.id.gifs_recycler_view);
        // GifAdapter keeps its list in a private field, so reflection reads every loaded item, not
        // just the visible ones.
        Field field = app.ui.gallery.GifAdapter.class.getDeclaredField("items");
        field.setAccessible(true);
        List<String> titles = new ArrayList<>();
        for (GifItem item : (List<GifItem>) field.get(gallery.getAdapter())) {
            // Every item URL must point at the local server, showing no GIF came from elsewhere.
            assertTrue(item.getUrl(), item.getUrl().startsWith("http://127.0.0.1:"));
            titles.add(server.title(item.getGifId()));
        }
        return titles;
    }

    @Test
    public void gifTabShowsTheDefaultCategorysGifs() throws Exception {
        openGifTab();
        assertEquals(View.VISIBLE, find(R.id.gif_screen).getVisibility());
        assertEquals(View.GONE, find(R.id.gifs_no_result_view).getVisibility());
        List<String> titles = shown();
        // Trending: the catalogue from its start, one page of the 100 the source asks for.
        assertEquals(100, titles.size());
        assertEquals("love 1", titles.get(0));
        assertTrue(((RecyclerView) find(R.id.gifs_recycler_view)).getChildCount() > 0);
    }

    @Test
    public void aCategoryShowsOnlyItsGifs() throws Exception {
        openGifTab();
        RecyclerView categories = (RecyclerView) find(R.id.header_recycler_view);
        for (int i = 0; i < categories.getChildCount(); i++) {
            View row = categories.getChildAt(i);
            // Clicks every row whose label is "Happy", so that category gets selected.
            if ("Happy".contentEquals(((TextView) row.findViewById(R.id.textView)).getText())) row.performClick();
        }
        KeyboardOnEditor.waitFor(() -> find(R.id.gifs_progress_bar).getVisibility() == View.GONE);
        List<String> titles = shown();
        // A category lists exactly one topic's worth of GIFs, and every title carries that topic's
        // prefix.
        assertEquals(GifServer.PER_TOPIC, titles.size());
        for (String title : titles) assertTrue(title, title.startsWith("happy "));
    }

    @Test
    @SuppressWarnings("unchecked")
    public void aCategoryWithNoGifsShowsTheNoResultView() throws Exception {
        // The categories come from the private values map of the remote config, and putting a
        // value there makes the two categories read "Trending,Cats".
        Field values = FirebaseRemoteConfig.class.getDeclaredField("values");
        values.setAccessible(true);
        ((Map<String, String>) values.get(FirebaseRemoteConfig.getInstance())).put("gif_categories", "Trending,Cats");
        // A new keyboard is needed so that the overridden categories are read when the tab is
        // built.
        keyboard = new KeyboardOnEditor();
        openGifTab();
        RecyclerView categories = (RecyclerView) find(R.id.header_recycler_view);
        // Index 1 is the second configured category.
        categories.getChildAt(1).performClick();
        assertTrue(KeyboardOnEditor.waitFor(() -> find(R.id.gifs_progress_bar).getVisibility() == View.GONE));
        assertEquals(View.VISIBLE, find(R.id.gifs_no_result_view).getVisibility());
        assertEquals(0, shown().size());
    }

    @Test
    public void scrollingToTheEndLoadsTheNextPage() throws Exception {
        openGifTab();
        RecyclerView gallery = (RecyclerView) find(R.id.gifs_recycler_view);
        // Reaching the last of the first 100 items makes the gallery ask for the next page.
        gallery.scrollToPosition(99);
        KeyboardOnEditor.waitFor(() -> gallery.getAdapter().getItemCount() > 100);
        KeyboardOnEditor.waitFor(() -> find(R.id.gifs_progress_bar).getVisibility() == View.GONE);
        List<String> titles = shown();
        // The rest of the catalogue, once each.
        assertEquals(GifServer.TOPICS.length * GifServer.PER_TOPIC, titles.size());
        assertEquals(titles.size(), new java.util.HashSet<>(titles).size());
        // Past the last page nothing more comes.
        gallery.scrollToPosition(titles.size() - 1);
        // This wait is expected to time out, since no further page exists.
        KeyboardOnEditor.waitFor(() -> gallery.getAdapter().getItemCount() > titles.size());
        assertEquals(titles, shown());
    }

    /** Taps the first GIF of the default category once it has loaded; its catalogue id. */
    private String tapFirstGif() throws Exception {
        openGifTab();
        RecyclerView gallery = (RecyclerView) find(R.id.gifs_recycler_view);
        // The click waits until the first image has actually loaded, and the returned "0" is that
        // item's catalogue id, because the default category starts at the beginning of the
        // catalogue.
        assertTrue(KeyboardOnEditor.waitFor(() -> gallery.getChildCount() > 0
                && ((GifImageView) gallery.getChildAt(0).findViewById(R.id.gif_image_view)).isLoaded()));
        gallery.getChildAt(0).performClick();
        return "0";
    }

    @Test
    public void aTapCommitsTheGifToAnEditorThatTakesGifsAndReportsTheSelection() throws Exception {
        // The third argument gives the editor the image/gif content type, so the keyboard commits
        // content instead of text.
        keyboard = new KeyboardOnEditor(null, EditorInfo.IME_NULL, "image/gif");
        String id = tapFirstGif();
        assertTrue(KeyboardOnEditor.waitFor(() -> !keyboard.committedContent.isEmpty()));
        Uri uri = keyboard.committedContent.get(0);
        assertEquals(keyboard.ime.getString(R.string.provider_authority), uri.getAuthority());
        // The committed URI's last segment names the cached file under the tenor folder, and its
        // bytes must equal what the server served for that id.
        File file = new File(keyboard.ime.getFilesDir(), "tenor/" + uri.getLastPathSegment());
        assertArrayEquals(GifServer.gif(Integer.parseInt(id)), Files.readAllBytes(file.toPath()));
        assertEquals("", keyboard.text());
        // The selection is reported to the server with the GIF's id.
        assertTrue(KeyboardOnEditor.waitFor(() -> !server.selections().isEmpty()));
        assertEquals(id, server.selections().get(0).get("id"));
    }

    @Test
    public void aTapGivesAnEditorThatTakesNoGifsTheGifsLink() throws Exception {
        String id = tapFirstGif();
        KeyboardOnEditor.idle();
        // An editor that accepts no GIFs gets the GIF's media link as plain text.
        assertEquals("http://127.0.0.1:47350/media/" + id + ".gif", keyboard.text());
        assertTrue(keyboard.committedContent.isEmpty());
    }

    @Test
    public void aServerErrorShowsTheNoResultView() throws Exception {
        // With the server failing, the tab shows the no-result view and the gallery holds no
        // items.
        server.setFailing(true);
        openGifTab();
        assertEquals(View.VISIBLE, find(R.id.gifs_no_result_view).getVisibility());
        assertEquals(0, shown().size());
    }
}
