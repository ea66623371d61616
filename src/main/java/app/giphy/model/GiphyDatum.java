/*
 * One Giphy result entry. Gson fills only @Expose fields under their JSON names, and images has
 * the only getter.
 */
package app.giphy.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class GiphyDatum {
    @Expose
    @SerializedName("type")
    private String type;

    @Expose
    @SerializedName("id")
    private String id;

    @Expose
    @SerializedName("images")
    private GiphyImages images;

    public GiphyImages getImages() {
        return images;
    }
}
