/*
 * Gson model of one rendition; its dimensions come as a two-element array.
 */
package app.tenor.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * One rendition: its url, preview, size in bytes and dimensions (from "dims").
 */
public class TenorMediaFormat {

    @Expose
    @SerializedName("url")
    private String url;

    @Expose
    @SerializedName("preview")
    private String thumbnailUrl;

    @Expose
    @SerializedName("size")
    private int size;

    /**
     * Expected to hold width then height.
     */
    @Expose
    @SerializedName("dims")
    private int[] dims;

    public String getUrl() {
        return url;
    }

    public String getThumbnailUrl() {
        return thumbnailUrl;
    }

    public int getSize() {
        return size;
    }

    public int[] getDims() {
        return dims;
    }

    /**
     * Returns 0 when dims is null or has fewer than two entries: [320, 240] gives 320, but [320]
     * gives 0.
     */
    public int getWidth() {
        return dims != null && dims.length > 1 ? dims[0] : 0;
    }

    /**
     * Follows the same rule as getWidth: [320, 240] gives 240.
     */
    public int getHeight() {
        return dims != null && dims.length > 1 ? dims[1] : 0;
    }
}
