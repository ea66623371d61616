package app.model;

/**
 * Search parameters plus paging, mode and empty-result handling.
 */
public class GifQuery extends SearchParams {

    public int offset;

    public boolean allowEmptyResults;

    public SearchMode mode;

    public enum SearchMode {
        KEYWORD_BASED, TRENDING
    }

    /**
     * Copies the fields as given, with no defaults applied. offset, allowEmptyResults and mode
     * start at 0, false and null. With a null mode, ZenrizoSource.search returns null.
     */
    public GifQuery(SearchParams params) {
        this.query = params.query;
        this.retryCount = params.retryCount;
        this.maxResults = params.maxResults;
        this.provider = params.provider;
        this.language = params.language;
        this.fallbackProvider = params.fallbackProvider;
        this.clientKey = params.clientKey;
    }
}
