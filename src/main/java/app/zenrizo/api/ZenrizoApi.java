package app.zenrizo.api;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import g.x;

import j.m;
import j.q.d_2;
import j.q.p;

import k.c_2;
import k.f_2;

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
    @d_2("/v1/gifs/trending")
    c_2<ZenrizoResponse> trendingGifs(@p("limit") int limit,
                                         @p("offset") int offset,
                                         @p("lang") String language,
                                         @p("api_key") String apiKey);
    /**
     * Method to perform a text-based search with search attribute
     * @param query search term
     * @param limit top limit
     * @param apiKey zenrizo api key
     * @return an rX observable
     */
    @d_2("/v1/gifs/search")
    c_2<ZenrizoResponse> searchGifs(@p("q") String query,
                                       @p("limit") int limit,
                                       @p("offset") int offset,
                                       @p("lang") String language,
                                       @p("api_key") String apiKey);

    /**
     * Factory method for creating this service
     */
    class ZenrizoApiFactory {
        /**
         * Builds the service with a custom response deserializer; a null scheduler falls back to
         * the default one passed to the call adapter factory.
         */
        public static ZenrizoApi create(x client,
                                        String baseUrl,
                                        f_2 myScheduler) {
            GsonBuilder gsonBuilder = new GsonBuilder();
            // Dates are parsed in a fixed UTC timestamp form such as 2020-01-31T12:00:00.000Z.
            gsonBuilder.setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
            gsonBuilder.c();
            // Registers the deserializer so that responses are unpacked from the "data" array
            // instead of by field mapping.
            gsonBuilder.d(ZenrizoResponse.class, new ZenrizoResponseDeserializer());
            Gson gson = gsonBuilder.b();

            m.b_2 builder = new m.b_2();
            builder.c(baseUrl);
            builder.g(client);
            builder.b(j.p.a.a_2.d(gson));
            // Requests are run on the given scheduler, so callers do not need to choose one per
            // call.
            builder.a(RxJavaCallAdapterFactory.createWithScheduler((myScheduler != null) ? myScheduler : k.q.a_2.a()));
            return builder.e().d(ZenrizoApi.class);
        }
    }
}
