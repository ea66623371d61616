/*
 * Holds one gif result: its full, preview and thumbnail URLs, width and height, id, the search
 * text it came from, its provider and an attribution image resource id. A source such as
 * ZenrizoSource creates it and fills it through the setters, and GifAdapter reads it through the
 * getters to size and load each row.
 */
package app.model;

import app.provider.GifProvider;

/**
 * Api entity for a gif
 */
public class GifItem {

    private String url;
    private String previewUrl;
    private String thumbnailUrl;
    private int width;
    private int height;
    private String gifId;
    private String searchTerm;
    private GifProvider provider;
    /**
     * Zero, the default, means no attribution: GifAdapter loads the attribution image only when
     * this is above 0.
     */
    private int poweredByResId;

    public int getHeight() {
        return height;
    }

    public String getGifId() {
        return gifId;
    }

    public String getSearchTerm() {
        return searchTerm;
    }

    /**
     * With no preview URL set this returns url, so items that only set url, as ZenrizoSource
     * builds them, display url.
     */
    public String getDisplayUrl() {
        return previewUrl != null ? previewUrl : url;
    }

    public int getPoweredByResId() {
        return poweredByResId;
    }

    public GifProvider getProvider() {
        return provider;
    }

    public String getThumbnailUrl() {
        return thumbnailUrl;
    }

    public String getUrl() {
        return url;
    }

    public int getWidth() {
        return width;
    }

    public void setDuration(int duration) {
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public void setGifId(String gifId) {
        this.gifId = gifId;
    }

    public void setSearchTerm(String searchTerm) {
        this.searchTerm = searchTerm;
    }

    public void setPreviewUrl(String url) {
        this.previewUrl = url;
    }

    public void setPoweredByResId(int poweredByResId) {
        this.poweredByResId = poweredByResId;
    }

    public void setProvider(GifProvider provider) {
        this.provider = provider;
    }

    public void setSize(int size) {
    }

    public void setThumbnailUrl(String thumbnailUrl) {
        this.thumbnailUrl = thumbnailUrl;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setWidth(int width) {
        this.width = width;
    }
}
