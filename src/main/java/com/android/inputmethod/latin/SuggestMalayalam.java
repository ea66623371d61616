package com.android.inputmethod.latin;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Reading the transliteration server's replies.
 */
public class SuggestMalayalam {

    /** Hears the Malayalam words found for a typed word. */
    public interface OnGetSuggestedMalayalamWordsCallback {
    }

    /**
     * The whole reply must be a JSON array; anything else throws JSONException.
     */
    public static JSONArray objectToJSONArray(String response) throws JSONException {
        return new JSONArray(response);
    }
}
