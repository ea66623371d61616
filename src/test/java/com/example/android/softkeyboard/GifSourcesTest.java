/*
 * Checks that each GIF source, looked up through GifSourceFactory, turns a local GifServer's
 * answers into GifItem lists and pages through them. A GifServer is started before each test and
 * stopped after it. The page helper builds a GifQuery, runs the source's search and blocks for its
 * first emission. Each test then compares the ids, URLs, sizes and provider of the items that come
 * back.
 */
package com.example.android.softkeyboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.net.Uri;

import com.example.android.softkeyboard.stubserver.GifServer;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import app.model.GifItem;
import app.model.GifQuery;
import app.model.SearchParams;
import app.provider.GifProvider;
import app.provider.registry.GifSourceFactory;

/** Each GIF source's mapping of its provider's answers, and its paging, on the GIF servers' stand-in. */
@RunWith(RobolectricTestRunner.class)
public class GifSourcesTest {
    /**
     * Prefix of every expected media and thumbnail URL in these tests; the file name is the item's
     * id plus .gif, as in 8.gif for id 8.
     */
    private static final String MEDIA = "http://127.0.0.1:47350/media/";
    private GifServer server;

    @Before
    public void setUp() throws Exception {
        // The port comes from the gif_url Remote Config value, so the server listens on the port
        // that URL names.
        server = new GifServer(Uri.parse(FirebaseRemoteConfig.getInstance().getString("gif_url")).getPort());
        server.start();
    }

    @After
    public void tearDown() {
        // Stopped after every test, since each setUp starts a new server.
        server.stop();
    }

    /** A page of a search (or of trending for a null query) from the provider's source. */
    private static List<GifItem> page(GifProvider provider, String query, int offset, int limit) {
        SearchParams params = new SearchParams();
        params.query = query;
        params.maxResults = limit;
        params.retryCount = 50;
        params.provider = provider;
        params.clientKey = "key";
        GifQuery gifQuery = new GifQuery(new SearchParams(params));
        // A null query selects TRENDING and any other query selects KEYWORD_BASED; the offset then
        // picks the page.
        gifQuery.mode = query == null ? GifQuery.SearchMode.TRENDING : GifQuery.SearchMode.KEYWORD_BASED;
        gifQuery.offset = offset;
        // toBlocking().first() waits for the search observable's first emission and returns it;
        // the Tenor test expects that emission to be null once the offset is past the feed's end.
        return GifSourceFactory.getSource(provider).search(gifQuery).toBlocking().first();
    }

    private static List<String> urls(List<GifItem> items) {
        List<String> urls = new ArrayList<>();
        for (GifItem item : items) urls.add(item.getUrl());
        return urls;
    }

    @Test
    public void tenorMapsItsResultsAndPagesEachFeedByItsCursor() {
        List<GifItem> first = page(GifProvider.TENOR, "happy", 0, 5);
        GifItem item = first.get(0);
        assertEquals("8", item.getGifId());
        assertEquals(MEDIA + "8.gif", item.getUrl());
        assertEquals(MEDIA + "8.gif", item.getThumbnailUrl());
        assertEquals(1, item.getWidth());
        assertEquals("happy", item.getSearchTerm());
        assertEquals(GifProvider.TENOR, item.getProvider());
        assertEquals(5, first.size());
        assertEquals(3, page(GifProvider.TENOR, null, 0, 3).size());
        // At offset 5 the ids resume at 13, five past the first page's 8, and only three remain,
        // so offset 8 is past the end.
        assertEquals(List.of(MEDIA + "13.gif", MEDIA + "14.gif", MEDIA + "15.gif"), urls(page(GifProvider.TENOR, "happy", 5, 5)));
        assertNull(page(GifProvider.TENOR, "happy", 8, 5));
    }

    @Test
    public void giphyMapsItsDataAndPagesByOffset() {
        List<GifItem> items = page(GifProvider.GIPHY, "sad", 6, 5);
        assertEquals(List.of(MEDIA + "22.gif", MEDIA + "23.gif"), urls(items));
        assertEquals(GifProvider.GIPHY, items.get(0).getProvider());
        assertEquals(1, items.get(0).getHeight());
    }

    @Test
    public void zenrizoMapsItsDataAndPagesByOffset() {
        // The null query makes this a trending page; offset 102 yields ids 102 and 103 and no
        // more, although the limit is 5.
        List<GifItem> items = page(GifProvider.ZENRIZO, null, 102, 5);
        assertEquals(List.of(MEDIA + "102.gif", MEDIA + "103.gif"), urls(items));
        assertEquals("102", items.get(0).getGifId());
        assertEquals(MEDIA + "102.gif", items.get(0).getThumbnailUrl());
        assertEquals(GifProvider.ZENRIZO, items.get(0).getProvider());
    }
}
