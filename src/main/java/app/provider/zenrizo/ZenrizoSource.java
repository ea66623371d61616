/*
 * Runs gif searches against the Zenrizo API and turns the responses into GifItem lists. search
 * picks searchImages or fetchTrending from the query's mode; both subscribe the API call on the
 * shared scheduler and unwrap each response to its image list, and search then maps that list
 * through toGifItems with sticker set to false.
 */
package app.provider.zenrizo;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import okhttp3.OkHttpClient;

import rx.Scheduler;

import app.res.AppAssets;
import app.ui.gallery.GifSource;
import app.model.GifItem;
import app.model.GifQuery;
import app.provider.GifProvider;
import app.zenrizo.api.ZenrizoApi;
import app.constants.Constants;

import java.util.ArrayList;
import java.util.concurrent.Executors;

import org.jalvino.gifex.source.zenrizo.model.ZenrizoImage;
import org.jalvino.gifex.source.zenrizo.model.ZenrizoImageDetails;
import org.jalvino.gifex.source.zenrizo.model.ZenrizoImageVariations;
import org.jalvino.gifex.source.zenrizo.model.ZenrizoResponse;

/**
 * GifSource for the Zenrizo API. Network results are observed on a scheduler built from a fixed
 * pool of 8 threads.
 */
public class ZenrizoSource implements GifSource {

    private ZenrizoApi api;

    private static Scheduler scheduler;

    /**
     * The scheduler field is static, so the first construction builds it for all instances.
     */
    public ZenrizoSource(OkHttpClient httpClient) {
        if (scheduler == null) scheduler = rx.schedulers.Schedulers.from(Executors.newFixedThreadPool(8));
        // The gif_url value is read from Firebase Remote Config once here, so a later change
        // reaches only sources constructed afterwards, and GifSourceFactory caches its instance.
        api = ZenrizoApi.ZenrizoApiFactory
                .create(httpClient, FirebaseRemoteConfig.getInstance().getString("gif_url"), scheduler);
    }

    /**
     * Returns null, not an empty list, when the input is null or empty. Images with no variations,
     * or without the details chosen by sticker, are skipped, so the result can be an empty list:
     * three images of which one lacks variations give two items. Each item gets the image id, the
     * chosen details' url, width and height, the search term and ZENRIZO as provider.
     */
    private ArrayList<GifItem> toGifItems(ArrayList<ZenrizoImage> zenrizoImages,
                                          boolean sticker, String search) {
        ArrayList<GifItem> items = null;
        if (null != zenrizoImages && !zenrizoImages.isEmpty()) {
            items = new ArrayList<>();
            for (ZenrizoImage zenrizoImage : zenrizoImages) {
                ZenrizoImageDetails zenrizoImageDetails;
                ZenrizoImageVariations variations = zenrizoImage.getImageVariations();
                if (variations == null) continue;
                if (sticker) {
                    zenrizoImageDetails = variations.getStickerImageDetails();
                } else {
                    zenrizoImageDetails = variations.getImageDetails();
                }
                if (zenrizoImageDetails == null) continue;
                GifItem item = new GifItem();
                item.setGifId(zenrizoImage.getId());
                item.setUrl(zenrizoImageDetails.getUrl());
                item.setWidth(zenrizoImageDetails.getWidth());
                item.setHeight(zenrizoImageDetails.getHeight());
                item.setSearchTerm(search);
                item.setSize(zenrizoImageDetails.getSize());
                // Only non-sticker items get the Zenrizo attribution and a thumbnail; sticker
                // items keep poweredByResId 0 and a null thumbnail.
                if (!sticker) {
                    item.setPoweredByResId(AppAssets.powered_by_zenrizo);
                    // Constants.enabled picks the fixed-height thumbnail over the fixed-size one;
                    // without that variation the item has no thumbnail.
                    ZenrizoImageDetails thumbDetails = Constants.enabled ?
                            variations.getImageDetailsFixedHeightThumb() :
                            variations.getImageDetailsFixedSizeThumb();
                    item.setThumbnailUrl(thumbDetails == null ? null : thumbDetails.getUrl());
                }
                item.setProvider(GifProvider.ZENRIZO);
                items.add(item);
            }
        }
        return items;
    }

    /**
     * Both branches tag items with query.query as the search term, including trending, where that
     * text is not sent to the API.
     */
    @Override
    public rx.Observable<ArrayList<GifItem>> search(final GifQuery query) {
        final GifQuery.SearchMode searchMode = query.mode;
        if (searchMode == GifQuery.SearchMode.KEYWORD_BASED) {
            return searchImages(query.query, query.offset, query.maxResults, query.clientKey, query.allowEmptyResults)
                    .map(new rx.functions.Func1<ArrayList<ZenrizoImage>, ArrayList<GifItem>>() {
                        @Override
                        public ArrayList<GifItem> call(ArrayList<ZenrizoImage> zenrizoImages) {
                            return toGifItems(zenrizoImages, false, query.query);
                        }
                    });
        } else if (searchMode == GifQuery.SearchMode.TRENDING) {
            return fetchTrending(query.offset, query.maxResults, query.clientKey)
                    .map(new rx.functions.Func1<ArrayList<ZenrizoImage>, ArrayList<GifItem>>() {
                        @Override
                        public ArrayList<GifItem> call(ArrayList<ZenrizoImage> zenrizoImages) {
                            return toGifItems(zenrizoImages, false, query.query);
                        }
                    });
        }
        return null;
    }

    /*
     *  Search api
     */

    public rx.Observable<ArrayList<ZenrizoImage>> searchImages(final String query, final int offset,
                                                       final int limit, final String apiKey,
                                                       final boolean allowEmptyResults) {
        // Arguments go in the order query, limit, offset, unlike this method's own
        // offset-then-limit order; keep that in mind when editing either.
        return api.searchGifs(query, limit, offset, Constants.sampleWord, apiKey)
                .subscribeOn(scheduler)
                .filter(new rx.functions.Func1<ZenrizoResponse, Boolean>() {
                    @Override
                    public Boolean call(ZenrizoResponse zenrizoResponse) {
                        return allowEmptyResults ||
                                (null != zenrizoResponse && zenrizoResponse.hasImages());
                    }
                })
                .map(new rx.functions.Func1<ZenrizoResponse, ArrayList<ZenrizoImage>>() {
                    @Override
                    public ArrayList<ZenrizoImage> call(ZenrizoResponse zenrizoResponse) {
                        return zenrizoResponse.getListOfImages();
                    }
                });
    }

    /*
     *  Trending api
     */

    public rx.Observable<ArrayList<ZenrizoImage>>
    fetchTrending(int offset, int limit, String apiKey) {
        // Unlike searchImages there is no filter here, so a response without images still emits,
        // and toGifItems turns a null or empty image list into null.
        return api.trendingGifs(limit, offset, Constants.sampleWord, apiKey)
                .subscribeOn(scheduler)
                .map(new rx.functions.Func1<ZenrizoResponse, ArrayList<ZenrizoImage>>() {
                    @Override
                    public ArrayList<ZenrizoImage> call(ZenrizoResponse zenrizoResponse) {
                        return zenrizoResponse.getListOfImages();
                    }
                });
    }

    /**
     * Selecting a Zenrizo item triggers no action.
     */
    @Override
    public void onItemSelected(GifItem gifItem, String modeString) {
    }
}
