/*
 * Gson model of the renditions object, keeping four of its keys; an absent key leaves its field
 * null, so callers check before reading.
 */
package org.jalvino.gifex.source.zenrizo.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * The renditions the sources use.
 */
public class ZenrizoImageVariations {

    /**
     * Named imageDetails, though it holds only the fixed_height rendition.
     */
    @Expose
    @SerializedName("fixed_height")
    private ZenrizoImageDetails imageDetails;

    @Expose
    @SerializedName("sticker")
    private ZenrizoImageDetails stickerImageDetails;

    @Expose
    @SerializedName("fixed_height_still")
    private ZenrizoImageDetails imageDetailsFixedHeightThumb;

    /**
     * The field and getter say FixedSize, but the key read is fixed_width_still.
     */
    @Expose
    @SerializedName("fixed_width_still")
    private ZenrizoImageDetails imageDetailsFixedSizeThumb;

    public ZenrizoImageDetails getImageDetails() {
        return imageDetails;
    }

    public ZenrizoImageDetails getStickerImageDetails() {
        return stickerImageDetails;
    }

    public ZenrizoImageDetails getImageDetailsFixedHeightThumb() {
        return imageDetailsFixedHeightThumb;
    }

    public ZenrizoImageDetails getImageDetailsFixedSizeThumb() {
        return imageDetailsFixedSizeThumb;
    }
}
