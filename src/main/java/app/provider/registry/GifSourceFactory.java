/*
 * Hands out one cached GifSource per provider, creating each lazily in a static field the first
 * time it is asked for and reusing it afterwards. Every source is built with whatever client
 * setHttpClient last stored, so that call must come before the first lookup of a provider; a
 * source already cached keeps the client it was built with.
 */
package app.provider.registry;

import okhttp3.OkHttpClient;

import app.ui.gallery.GifSource;
import app.provider.GifProvider;
import app.provider.zenrizo.ZenrizoSource;
import app.giphy.repo.GiphySource;
import app.tenor.repo.TenorSource;

public class GifSourceFactory {

    private static OkHttpClient httpClient;

    private static GifSource zenrizoSource;

    private static GiphySource giphySource;

    private static TenorSource tenorSource;

    public static GifSource getSource(GifProvider provider) {
        // A null provider throws NullPointerException here, as a switch on an enum does.
        switch (provider) {
            case GIPHY:
                return getGiphySource();
            case TENOR:
                return getTenorSource();
            // ZENRIZO, and any other provider value, falls through to this branch.
            default:
                return getZenrizoSource();
        }
    }

    public static GifSource getZenrizoSource() {
        if (zenrizoSource == null) {
            zenrizoSource = new ZenrizoSource(httpClient);
        }
        return zenrizoSource;
    }

    private static GiphySource getGiphySource() {
        if (giphySource == null) {
            giphySource = new GiphySource(httpClient);
        }
        return giphySource;
    }

    private static GifSource getTenorSource() {
        if (tenorSource == null) {
            tenorSource = new TenorSource(httpClient);
        }
        return tenorSource;
    }

    public static void setHttpClient(OkHttpClient httpClient) {
        GifSourceFactory.httpClient = httpClient;
    }
}
