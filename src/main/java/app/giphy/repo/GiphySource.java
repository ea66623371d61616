package app.giphy.repo;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import okhttp3.OkHttpClient;

import app.res.AppAssets;
import app.giphy.api.GiphyApi;
import app.giphy.model.GiphyDatum;
import app.giphy.model.GiphyImageVariant;
import app.giphy.model.GiphyImages;
import app.giphy.model.GiphySearchResponse;
import app.model.GifItem;
import app.model.GifQuery;
import app.provider.GifProvider;
import app.ui.gallery.GifSource;

import java.util.ArrayList;
import java.util.concurrent.Executors;

import rx.Scheduler;

/**
 * A repository for fetching trending and search based gifs from giphy
 */
public class GiphySource implements GifSource {

    /**
     * Built once per instance in the constructor.
     */
    private GiphyApi api;
    /**
     * Static, so all instances share one scheduler, built by the first.
     */
    private static Scheduler scheduler;

    public GiphySource(OkHttpClient client) {
        // The first construction creates the pool of 8 threads; later ones reuse it.
        if (scheduler == null) scheduler = rx.schedulers.Schedulers.from(Executors.newFixedThreadPool(8));
        api = GiphyApi.GiphyApiFactory.create(client, FirebaseRemoteConfig.getInstance().getString("gif_url"), scheduler);
    }

    /**
     * Method used to convert the data items from giphy REST API to an instance of list of GifItem objects.
     * @param media giphy data items
     * @return List of GifItem items, or null if there are none
     */
    private ArrayList<GifItem> toMediaItems(ArrayList<GiphyDatum> media) {
        // Stays null for null or empty input, so callers must handle a null list as well as an
        // empty one.
        ArrayList<GifItem> imageItems = null;
        if (media != null && !media.isEmpty()) {
            imageItems = new ArrayList<>();
            for (GiphyDatum item : media) {
                GiphyImages images = item.getImages();
                // Entries without images or without the downsampled rendition are skipped, so the
                // result can be shorter than the input.
                if (images != null) {
                    GiphyImageVariant image = images.getFixedHeightDownsampled();
                    if (image != null) {
                        GifItem imageItem = new GifItem();
                        imageItem.setUrl(image.getUrl());
                        imageItem.setWidth(image.getWidth());
                        imageItem.setHeight(image.getHeight());
                        imageItem.setSize(image.getSize());
                        imageItem.setPoweredByResId(AppAssets.powered_by_giphy);
                        imageItem.setProvider(GifProvider.GIPHY);
                        imageItems.add(imageItem);
                    }
                }
            }
        }
        return imageItems;
    }

    /**
     * Method used to perform a search for gifs from giphy REST API.
     * @param query query object
     * @return an observable list of GifItem items
     */
    @Override
    public rx.Observable<ArrayList<GifItem>> search(final GifQuery query) {
        // Any mode other than keyword-based falls through to trending.
        if (query.mode == GifQuery.SearchMode.KEYWORD_BASED) {
            return searchGifs(query.query, query.offset, query.maxResults, query.clientKey, query.allowEmptyResults).map(new rx.functions.Func1<ArrayList<GiphyDatum>, ArrayList<GifItem>>() {
                @Override
                public ArrayList<GifItem> call(ArrayList<GiphyDatum> mediaItems) {
                    return toMediaItems(mediaItems);
                }
            });
        } else {
            return trendingGifs(query.offset, query.maxResults, query.clientKey).map(new rx.functions.Func1<ArrayList<GiphyDatum>, ArrayList<GifItem>>() {
                @Override
                public ArrayList<GifItem> call(ArrayList<GiphyDatum> mediaItems) {
                    return toMediaItems(mediaItems);
                }
            });
        }
    }

    /**
     * Method to get gifs based on a text-based search.
     * @param query search term
     * @param limit no of items in a page
     * @param offset offset of the first item
     * @param apiKey the api key
     */
    public rx.Observable<ArrayList<GiphyDatum>> searchGifs(String query, int offset, int limit, String apiKey, final boolean allowEmptyResults) {
        // Arguments are reordered to match the API signature of query, limit, offset, and
        // api key.
        return api.searchGifs(query, limit, offset, apiKey)
                .subscribeOn(scheduler)
                .filter(new rx.functions.Func1<GiphySearchResponse, Boolean>() {
                    @Override
                    public Boolean call(GiphySearchResponse response) {
                        // When empty results are not allowed, null or empty responses are filtered
                        // out and nothing is emitted.
                        return allowEmptyResults || (response != null && response.hasItems());
                    }
                })
                .map(new rx.functions.Func1<GiphySearchResponse, ArrayList<GiphyDatum>>() {
                    @Override
                    public ArrayList<GiphyDatum> call(GiphySearchResponse response) {
                        // May return null when allowEmptyResults let an empty response through.
                        return response.getItems();
                    }
                });
    }

    /**
     * Method to get a list of trending gifs
     * @param limit no of items in a page
     * @param offset offset of the first item
     * @param apiKey the api key
     */
    public rx.Observable<ArrayList<GiphyDatum>> trendingGifs(int offset, int limit, String apiKey) {
        // Trending results are never filtered, so an empty page still emits a null list.
        return api.trendingGifs(limit, offset, apiKey)
                .subscribeOn(scheduler)
                .map(new rx.functions.Func1<GiphySearchResponse, ArrayList<GiphyDatum>>() {
                    @Override
                    public ArrayList<GiphyDatum> call(GiphySearchResponse giphyResponse) {
                        // A null response here would throw inside the map.
                        return giphyResponse.getItems();
                    }
                });
    }

    /**
     * Method that is invoked when an item is selected.
     */
    @Override
    public void onItemSelected(GifItem item, String searchTerm) {
        // do nothing
    }
}
