package app.tenor.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * The renditions of one Tenor gif; only the tiny gif is mapped.
 */
public class TenorMedia {

    /**
     * Only "tinygif" is read; this is null when a result lacks it.
     */
    @Expose
    @SerializedName("tinygif")
    private TenorMediaFormat mediaFormat;

    public TenorMediaFormat getMediaFormat() {
        return mediaFormat;
    }
}
