/*
 * Gson model of one rendition: its URL and three numbers, width, height and size, each read from
 * the key of the same name.
 */
package org.jalvino.gifex.source.zenrizo.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ZenrizoImageDetails {

    @Expose
    @SerializedName("url")
    private String url;

    /**
     * Numbers absent from the JSON stay 0; an absent url stays null.
     */
    @Expose
    @SerializedName("width")
    private int width;

    @Expose
    @SerializedName("height")
    private int height;

    @Expose
    @SerializedName("size")
    private int size;

    public String getUrl() {
        return url;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public int getSize() {
        return size;
    }
}
