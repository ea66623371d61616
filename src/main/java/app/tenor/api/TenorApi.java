/*
 * Declares the Retrofit endpoints for Tenor's search, trending and share registration, and a
 * nested factory that builds their implementation. The factory's Gson reads and writes only fields
 * marked @Expose, which is why every mapped model field carries that annotation. Search and
 * trending return RxJava Observables whose calls are made on the given scheduler, or on
 * Schedulers.io() when none is given. Registration returns a plain Call that the caller must
 * execute or enqueue itself.
 */
package app.tenor.api;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import app.tenor.model.TenorResponse;

import okhttp3.OkHttpClient;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.GET;
import retrofit2.http.Query;

import rx.Observable;
import rx.Scheduler;
import rx.schedulers.Schedulers;

/**
 * Tenor's v1 search, trending and share-registration endpoints.
 */
public interface TenorApi {

    /**
     * q is the search text, media_filter narrows which renditions come back, pos is a page
     * position, limit caps the results on one page and key is the API key.
     */
    @GET("/v1/search")
    Observable<TenorResponse> searchGifs(@Query("q") String query,
                                         @Query("media_filter") String mediaFilter,
                                         @Query("pos") String position,
                                         @Query("limit") int limit,
                                         @Query("key") String apiKey);

    /**
     * Takes the same paging, filter and key parameters as searchGifs, but no search text.
     */
    @GET("/v1/trending")
    Observable<TenorResponse> trendingGifs(@Query("media_filter") String mediaFilter,
                                           @Query("pos") String position,
                                           @Query("limit") int limit,
                                           @Query("key") String apiKey);

    /**
     * Returns a Call rather than an Observable, so the Rx adapter's scheduler plays no part and
     * the caller picks the thread.
     */
    @GET("/v1/registershare")
    Call<JSONObject> registerSelection(@Query("id") String id,
                                       @Query("q") String itemSearchTerm,
                                       @Query("search_term") String searchTerm);

    class TenorApiFactory {
        /**
         * A null scheduler falls back to Schedulers.io().
         */
        public static TenorApi create(OkHttpClient client, String baseUrl, Scheduler scheduler) {
            // Without @Expose, a model field is skipped both when reading and when writing.
            Gson gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();
            // Retrofit requires the base URL to end in a slash, and because the endpoint paths
            // start with "/" they replace any path in it: a base of host/x/ still calls
            // host/v1/search.
            return new Retrofit.Builder()
                    .baseUrl(baseUrl)
                    .client(client)
                    .addConverterFactory(GsonConverterFactory.create(gson))
                    .addCallAdapterFactory(RxJavaCallAdapterFactory.createWithScheduler(
                            (scheduler != null) ? scheduler : Schedulers.io()))
                    .build()
                    .create(TenorApi.class);
        }
    }
}
