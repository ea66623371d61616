/*
 * One rendition of a Giphy image, with its URL, pixel width and height, and byte size; GiphySource
 * copies these four into a GifItem.
 */
package app.giphy.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class GiphyImageVariant {

    @Expose
    @SerializedName("url")
    private String url;

    @Expose
    @SerializedName("mp4")
    private String mp4;

    @Expose
    @SerializedName("width")
    private int width;

    @Expose
    @SerializedName("height")
    private int height;

    /**
     * Like width and height, this stays 0 when the JSON omits it.
     */
    @Expose
    @SerializedName("size")
    private int size;

    public int getHeight() {
        return height;
    }
    public int getSize() {
        return size;
    }

    public String getUrl() {
        return url;
    }
    public int getWidth() {
        return width;
    }
}
