package app.zenrizo.api;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.http.GET;
import retrofit2.http.Query;

import rx.Observable;
import rx.Scheduler;

import org.jalvino.gifex.source.zenrizo.model.ZenrizoResponse;

import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;

/**
 * Zenrizo api services.
 */
public interface ZenrizoApi {

    /**
     *  Method to perform a trending search
     * @param limit top limit
     * @param apiKey zenrizo api key
     * @return an rX observable
     */
    @GET("/v1/gifs/trending")
    Observable<ZenrizoResponse> trendingGifs(@Query("limit") int limit,
                                         @Query("offset") int offset,
                                         @Query("lang") String language,
                                         @Query("api_key") String apiKey);
    /**
     * Method to perform a text-based search with search attribute
     * @param query search term
     * @param limit top limit
     * @param apiKey zenrizo api key
     * @return an rX observable
     */
    @GET("/v1/gifs/search")
    Observable<ZenrizoResponse> searchGifs(@Query("q") String query,
                                       @Query("limit") int limit,
                                       @Query("offset") int offset,
                                       @Query("lang") String language,
                                       @Query("api_key") String apiKey);

    /**
     * Factory method for creating this service
     */
    class ZenrizoApiFactory {
        /**
         * Builds the service with a custom response deserializer; a null scheduler falls back to
         * the default one passed to the call adapter factory.
         */
        public static ZenrizoApi create(OkHttpClient client,
                                        String baseUrl,
                                        Scheduler scheduler) {
            GsonBuilder gsonBuilder = new GsonBuilder();
            // Dates are parsed in a fixed UTC timestamp form such as 2020-01-31T12:00:00.000Z.
            gsonBuilder.setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
            gsonBuilder.excludeFieldsWithoutExposeAnnotation();
            // Registers the deserializer so that responses are unpacked from the "data" array
            // instead of by field mapping.
            gsonBuilder.registerTypeAdapter(ZenrizoResponse.class, new ZenrizoResponseDeserializer());
            Gson gson = gsonBuilder.create();

            Retrofit.Builder builder = new Retrofit.Builder();
            builder.baseUrl(baseUrl);
            builder.client(client);
            builder.addConverterFactory(retrofit2.converter.gson.GsonConverterFactory.create(gson));
            // Requests are run on the given scheduler, so callers do not need to choose one per
            // call.
            builder.addCallAdapterFactory(RxJavaCallAdapterFactory.createWithScheduler((scheduler != null) ? scheduler : rx.schedulers.Schedulers.io()));
            return builder.build().create(ZenrizoApi.class);
        }
    }
}
