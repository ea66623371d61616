package app.giphy.api;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import g.x;

import app.giphy.model.GiphySearchResponse;

import j.m;
import j.q.d_2;
import j.q.g_2;
import j.q.p;

import k.c_2;
import k.f_2;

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
    @d_2("/v1/gifs/trending")
    c_2<GiphySearchResponse> trendingGifs(@p("limit") int limit, @p("offset") int offset, @g_2("api_key") String apiKey);

    /**
     * Method to perform a text-based search with search attribute
     * @param query search term
     * @param limit top limit
     * @param apiKey giphy api key
     * @return an rX observable
     */
    @d_2("/v1/gifs/search")
    c_2<GiphySearchResponse> searchGifs(@p("q") String query, @p("limit") int limit, @p("offset") int offset, @p("api_key") String apiKey);

    /**
     * Factory method for creating this service
     */
    class GiphyApiFactory {
        /**
         * Same construction as the other provider's factory; a null scheduler falls back to the
         * default one.
         */
        public static GiphyApi create(x client,
                                      String baseUrl,
                                      f_2 myScheduler) {
            GsonBuilder gsonBuilder = new GsonBuilder();
            gsonBuilder.setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
            gsonBuilder.c();
            // Without this deserializer, the list would be filled only by the "data" field
            // mapping.
            gsonBuilder.d(GiphySearchResponse.class, new GiphyResponseDeserializer());
            Gson gson = gsonBuilder.b();

            m.b_2 builder = new m.b_2();
            builder.c(baseUrl);
            builder.g(client);
            builder.b(j.p.a.a_2.d(gson));
            // All calls from this service are subscribed on the given scheduler.
            builder.a(RxJavaCallAdapterFactory.createWithScheduler((myScheduler != null) ? myScheduler : k.q.a_2.a()));
            return builder.e().d(GiphyApi.class);
        }
    }
}
