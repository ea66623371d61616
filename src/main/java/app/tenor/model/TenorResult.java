/*
 * Gson model of one Tenor gif: its id and its list of renditions.
 */
package app.tenor.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * One Tenor gif with its renditions.
 */
public class TenorResult {

    @Expose
    @SerializedName("id")
    private String id;

    /**
     * Stays null when the JSON has no media.
     */
    @Expose
    @SerializedName("media")
    private List<TenorMedia> media;

    public String getId() {
        return id;
    }

    public List<TenorMedia> getMedia() {
        return media;
    }
}
