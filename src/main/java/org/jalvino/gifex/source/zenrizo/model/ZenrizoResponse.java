/*
 * Gson model of a response's data array of images; the setter lets the list be replaced after
 * parsing.
 */
package org.jalvino.gifex.source.zenrizo.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * The images of one response; filled by ZenrizoResponseDeserializer.
 */
public class ZenrizoResponse {

    @Expose
    @SerializedName("data")
    private ArrayList<ZenrizoImage> listOfImages;

    public ArrayList<ZenrizoImage> getListOfImages() {
        return listOfImages;
    }

    public void setListOfImages(ArrayList<ZenrizoImage> listOfImages) {
        this.listOfImages = listOfImages;
    }

    /**
     * null and empty both count as no images, so callers need not test for null.
     */
    public boolean hasImages() {
        return listOfImages != null && !listOfImages.isEmpty();
    }
}
