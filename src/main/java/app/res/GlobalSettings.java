package app.res;

import okhttp3.OkHttpClient;
import app.provider.registry.GifSourceFactory;

/**
 * This class houses the configuration used across the library
 */
public class GlobalSettings {

    /**
     * Stays null until install is called. Every getter dereferences it, so calling one first
     * throws NullPointerException.
     */
    private static Builder builder;

    public static int getSizeLimit() {
        return builder.sizeLimit;
    }

    /**
     * The {@link OkHttpClient} instance of the installed settings.
     *
     * @return {@link OkHttpClient} instance
     */
    public static OkHttpClient getLoader() {
        return builder.loader;
    }


    public static void install(Builder settings) {
        // Keeps the Builder itself, so later setter calls change what the getters return. The
        // client already handed to GifSourceFactory does not change.
        builder = settings;
        GifSourceFactory.setHttpClient(builder.loader);
    }

    /**
     * To know if the cache is enabled
     *
     * @return - true if cache is enabled, false otherwise
     */
    public static boolean isCacheEnabled() {
        return builder.cacheEnabled;
    }

    /**
     * To know if the logging is enabled for debugging.
     *
     * @return {@code true} when logging is to be done, {@code false} otherwise
     */
    public static boolean isLogging() {
        return builder.logging;
    }


    public static class Builder {

        // Client handed to GifSourceFactory on install.
        public OkHttpClient loader;
        public boolean cacheEnabled;
        public boolean logging;
        // Size limit.
        public int sizeLimit;

        public Builder setSizeLimit(int sizeLimit) {
            this.sizeLimit = sizeLimit;
            return this;
        }

        public Builder setLoader(OkHttpClient client) {
            this.loader = client;
            return this;
        }

        public Builder setCacheEnabled(boolean cacheEnabled) {
            this.cacheEnabled = cacheEnabled;
            return this;
        }

        public Builder setLogging(boolean logging) {
            this.logging = logging;
            return this;
        }
    }
}
