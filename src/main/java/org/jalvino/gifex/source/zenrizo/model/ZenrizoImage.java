/*
 * Gson model of one image, with its id and the object of renditions under the "images" key; each
 * is null when its key is absent.
 */
package org.jalvino.gifex.source.zenrizo.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * One image with its renditions.
 */
public class ZenrizoImage {

    @Expose
    @SerializedName("id")
    private String id;

    @Expose
    @SerializedName("images")
    private ZenrizoImageVariations imageVariations;

    public String getId() {
        return id;
    }

    public ZenrizoImageVariations getImageVariations() {
        return imageVariations;
    }
}
