/*
 * Carries the inputs of one gif search; the copy constructor is where defaults get applied, while
 * the no-argument constructor leaves every field at 0 or null.
 */
package app.model;

import app.provider.GifProvider;

public class SearchParams {
    public static final GifProvider DEFAULT_PROVIDER = GifProvider.TENOR;
    public static final GifProvider DEFAULT_FALLBACK_PROVIDER = GifProvider.GIPHY;

    public String query;
    public int maxResults;
    public int retryCount;
    public GifProvider provider;
    public GifProvider fallbackProvider;
    public String language;
    public String clientKey;

    public SearchParams() {
    }

    /**
     * Non-positive counts and null providers get defaults: maxResults 0 becomes 100 and retryCount
     * -1 becomes 5, while 20 stays 20; query, language and clientKey are copied unchanged, even
     * when null.
     */
    public SearchParams(SearchParams params) {
        this.language = params.language;
        this.query = params.query;
        this.maxResults = (params.maxResults <= 0 ? 100 : params.maxResults);
        this.retryCount = (params.retryCount <= 0 ? 5 : params.retryCount);
        this.provider = (params.provider == null ? DEFAULT_PROVIDER : params.provider);
        this.fallbackProvider = (params.fallbackProvider == null ?
                DEFAULT_FALLBACK_PROVIDER : params.fallbackProvider);
        this.clientKey = params.clientKey;
    }
}
