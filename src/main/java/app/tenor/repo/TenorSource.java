package app.tenor.repo;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import okhttp3.OkHttpClient;

import app.model.GifItem;
import app.model.GifQuery;
import app.provider.GifProvider;
import app.tenor.api.TenorApi;
import app.tenor.model.TenorMedia;
import app.tenor.model.TenorMediaFormat;
import app.tenor.model.TenorResponse;
import app.tenor.model.TenorResult;
import app.ui.gallery.GifSource;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;

import rx.Scheduler;

import org.json.JSONObject;

/**
 * A repository for fetching trending and search based gifs from tenor
 */
public class TenorSource implements GifSource {

    /**
     * Built once per instance in the constructor.
     */
    private TenorApi api;
    /**
     * Pagination cursor of each feed (a search term, or null for trending) from its last response;
     * an empty string or none requests the first page.
     */
    private final Map<String, String> next = Collections.synchronizedMap(new HashMap<String, String>());
    /**
     * Static, so all instances share one scheduler, built by the first.
     */
    private static Scheduler scheduler;

    public TenorSource(OkHttpClient client) {
        // The first construction creates the pool of 8 threads; later ones reuse it.
        if (scheduler == null) scheduler = rx.schedulers.Schedulers.from(Executors.newFixedThreadPool(8));
        api = TenorApi.TenorApiFactory.create(client, FirebaseRemoteConfig.getInstance().getString("gif_url"), scheduler);
    }

    /**
     * Method used to convert results from tenor REST API to an instance of list of GifItem objects.
     * @param tenorResults search results
     * @param searchTerm The term that was searched
     * @return List of GifItem items, or null if there are none
     */
    private ArrayList<GifItem> toMediaItems(ArrayList<TenorResult> tenorResults, String searchTerm) {
        // Stays null for null or empty input.
        ArrayList<GifItem> itemMedia = null;
        if (tenorResults != null && !tenorResults.isEmpty()) {
            itemMedia = new ArrayList<>();
            for (TenorResult tenorResult : tenorResults) {
                // Only the first media entry is used; an empty media list throws here rather than
                // being skipped.
                TenorMedia media = tenorResult.getMedia().get(0);
                if (media != null) {
                    TenorMediaFormat image = media.getMediaFormat();
                    if (image != null) {
                        GifItem imageItem = new GifItem();
                        imageItem.setGifId(tenorResult.getId());
                        imageItem.setUrl(image.getUrl());
                        // The preview uses the same URL as the full item.
                        imageItem.setPreviewUrl(image.getUrl());
                        imageItem.setWidth(image.getWidth());
                        imageItem.setHeight(image.getHeight());
                        imageItem.setSearchTerm(searchTerm);
                        imageItem.setSize(image.getSize());
                        imageItem.setThumbnailUrl(image.getThumbnailUrl());
                        imageItem.setProvider(GifProvider.TENOR);
                        itemMedia.add(imageItem);
                    }
                }
            }
        }
        return itemMedia;
    }

    /**
     * Returns a position identifier to be supplied for pagination.
     * @param feed the search term, or null for trending
     * @param offset result offset; zero starts again from the first page
     * @return the position
     */
    private String nextPosition(String feed, int offset) {
        // Only zero resets the cursor; any other offset reuses the cursor from the feed's last
        // response, whatever its value.
        if (offset == 0) {
            next.put(feed, "");
        }
        return next.get(feed);
    }

    /**
     * Method that is invoked when an item is selected; reports the selection and ignores the result.
     */
    @Override
    public void onItemSelected(GifItem item, String searchTerm) {
        // Fire-and-forget: both success and failure are ignored.
        api.registerSelection(item.getGifId(), item.getSearchTerm(), searchTerm)
                .enqueue(new Callback<JSONObject>() {
                    @Override
                    public void onFailure(Call<JSONObject> call, Throwable t) {
                        // do nothing
                    }

                    @Override
                    public void onResponse(Call<JSONObject> call, Response<JSONObject> response) {
                        // do nothing
                    }
                });
    }

    /**
     * Method used to perform a search for gifs from tenor REST API.
     * @param query query object
     * @return an observable list of GifItem items, or null for an unsupported mode
     */
    @Override
    public rx.Observable<ArrayList<GifItem>> search(final GifQuery query) {
        // Past the last page (no cursor left) nothing more comes, rather than the first page again.
        String position = next.get(query.mode == GifQuery.SearchMode.TRENDING ? null : query.query);
        if (query.offset != 0 && (position == null || position.isEmpty())) return rx.Observable.just((ArrayList<GifItem>) null);
        // Unlike the other source, modes other than keyword-based and trending return null.
        if (query.mode == GifQuery.SearchMode.KEYWORD_BASED) {
            return searchGifs(query.query, query.offset, query.maxResults, query.clientKey, query.allowEmptyResults).map(new  rx.functions.Func1<ArrayList<TenorResult>, ArrayList<GifItem>>() {
                @Override
                public ArrayList<GifItem> call(ArrayList<TenorResult> mediaItems) {
                    return toMediaItems(mediaItems, query.query);
                }
            });
        } else if (query.mode == GifQuery.SearchMode.TRENDING) {
            return trendingGifs(query.offset, query.maxResults, query.clientKey).map(new  rx.functions.Func1<ArrayList<TenorResult>, ArrayList<GifItem>>() {
                @Override
                public ArrayList<GifItem> call(ArrayList<TenorResult> mediaItems) {
                    // Trending also tags items with query.query, which may be unrelated to the
                    // results.
                    return toMediaItems(mediaItems, query.query);
                }
            });
        }
        return null;
    }

    /**
     * Method to get gifs based on a text-based search.
     * @param query search term
     * @param limit no of items in a page
     * @param offset result offset; zero starts again from the first page
     * @param apiKey the api key
     */
    public rx.Observable<ArrayList<TenorResult>> searchGifs(final String query, int offset, int limit, String apiKey, final boolean allowEmptyResults) {
        // "minimal" is sent as the second API argument; the position comes from the search's cursor.
        return api.searchGifs(query, "minimal", nextPosition(query, offset), limit, apiKey)
                .subscribeOn(scheduler)
                .filter(new rx.functions.Func1<TenorResponse, Boolean>() {
                    @Override
                    public Boolean call(TenorResponse response) {
                        // Filtered responses never reach the map, so the cursor is not advanced
                        // for them.
                        return allowEmptyResults || (response != null && response.hasResults());
                    }
                })
                .map(new rx.functions.Func1<TenorResponse, ArrayList<TenorResult>>() {
                    @Override
                    public ArrayList<TenorResult> call(TenorResponse tenorResponse) {
                        // The search's cursor is updated as a side effect when a result arrives,
                        // on a scheduler thread.
                        next.put(query, tenorResponse.getNext());
                        return tenorResponse.getResults();
                    }
                });
    }

    /**
     * Method to get a list of trending gifs
     * @param limit no of items in a page
     * @param offset result offset; zero starts again from the first page
     * @param apiKey the api key
     */
    public rx.Observable<ArrayList<TenorResult>> trendingGifs(int offset, int limit, String apiKey) {
        return api.trendingGifs("minimal", nextPosition(null, offset), limit, apiKey)
                .subscribeOn(scheduler)
                .map(new rx.functions.Func1<TenorResponse, ArrayList<TenorResult>>() {
                    @Override
                    public ArrayList<TenorResult> call(TenorResponse tenorResponse) {
                        // Same cursor update as search, on trending's own cursor.
                        next.put(null, tenorResponse.getNext());
                        return tenorResponse.getResults();
                    }
                });
    }
}
