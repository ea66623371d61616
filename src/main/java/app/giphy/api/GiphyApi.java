package app.giphy.api;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import okhttp3.OkHttpClient;

import app.giphy.model.GiphySearchResponse;

import retrofit2.Retrofit;
import retrofit2.http.GET;
import retrofit2.http.Query;

import rx.Observable;
import rx.Scheduler;

import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;

/**
 * Giphy api services.
 */
public interface GiphyApi {

    /**
     *  Method to perform a trending search
     * @param limit top limit
     * @param apiKey giphy api key
     * @return an rX observable
     */
    @GET("/v1/gifs/trending")
    Observable<GiphySearchResponse> trendingGifs(@Query("limit") int limit, @Query("offset") int offset, @Query("api_key") String apiKey);

    /**
     * Method to perform a text-based search with search attribute
     * @param query search term
     * @param limit top limit
     * @param apiKey giphy api key
     * @return an rX observable
     */
    @GET("/v1/gifs/search")
    Observable<GiphySearchResponse> searchGifs(@Query("q") String query, @Query("limit") int limit, @Query("offset") int offset, @Query("api_key") String apiKey);

    /**
     * Factory method for creating this service
     */
    class GiphyApiFactory {
        /**
         * Same construction as the other provider's factory; a null scheduler falls back to the
         * default one.
         */
        public static GiphyApi create(OkHttpClient client,
                                      String baseUrl,
                                      Scheduler scheduler) {
            GsonBuilder gsonBuilder = new GsonBuilder();
            gsonBuilder.setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
            gsonBuilder.excludeFieldsWithoutExposeAnnotation();
            // Without this deserializer, the list would be filled only by the "data" field
            // mapping.
            gsonBuilder.registerTypeAdapter(GiphySearchResponse.class, new GiphyResponseDeserializer());
            Gson gson = gsonBuilder.create();

            Retrofit.Builder builder = new Retrofit.Builder();
            builder.baseUrl(baseUrl);
            builder.client(client);
            builder.addConverterFactory(retrofit2.converter.gson.GsonConverterFactory.create(gson));
            // All calls from this service are subscribed on the given scheduler.
            builder.addCallAdapterFactory(RxJavaCallAdapterFactory.createWithScheduler((scheduler != null) ? scheduler : rx.schedulers.Schedulers.io()));
            return builder.build().create(GiphyApi.class);
        }
    }
}
