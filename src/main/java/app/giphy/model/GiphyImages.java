/*
 * Holds only the fixed_height_downsampled rendition; it stays null when the JSON lacks that key.
 */
package app.giphy.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class GiphyImages {
    @Expose
    @SerializedName("fixed_height_downsampled")
    private GiphyImageVariant fixedHeightDownsampled;

    public GiphyImageVariant getFixedHeightDownsampled() {
        return fixedHeightDownsampled;
    }
}
