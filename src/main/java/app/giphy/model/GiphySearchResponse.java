/*
 * Wraps the Giphy result list. The deserializer sets items only for a non-empty array, so it may
 * be null.
 */
package app.giphy.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class GiphySearchResponse {
    @Expose
    @SerializedName("data")
    private ArrayList<GiphyDatum> items;

    public ArrayList<GiphyDatum> getItems() {
        return items;
    }

    /**
     * True only when items is non-null and has at least one entry.
     */
    public boolean hasItems() {
        return (items != null && !items.isEmpty());
    }

    public void setItems(ArrayList<GiphyDatum> items) {
        this.items = items;
    }
}
