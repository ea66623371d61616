package app.tenor.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * One page of Tenor results and the position of the next page.
 */
public class TenorResponse {

    @Expose
    @SerializedName("results")
    private ArrayList<TenorResult> results;

    /**
     * Passed as "pos" to fetch the following page.
     */
    @Expose
    @SerializedName("next")
    private String next;

    public ArrayList<TenorResult> getResults() {
        return results;
    }

    public String getNext() {
        return next;
    }

    /**
     * False both when "results" was absent (null) and when it was an empty array.
     */
    public boolean hasResults() {
        return results != null && !results.isEmpty();
    }
}
