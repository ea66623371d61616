/*
 * Turns a Giphy JSON reply into a GiphySearchResponse. It reads the top-level "data" array and
 * deserializes each entry as a GiphyDatum through the Gson context. GiphyApiFactory registers it,
 * so every trending and search reply passes through here.
 */
package app.giphy.api;

import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;

import app.giphy.model.GiphyDatum;
import app.giphy.model.GiphySearchResponse;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class GiphyResponseDeserializer implements JsonDeserializer<GiphySearchResponse> {

    @Override
    public GiphySearchResponse deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
        GiphySearchResponse response = new GiphySearchResponse();

        // getAsJsonObject throws if the root is not an object, and a missing "data" key yields
        // null.
        JsonArray data = json.getAsJsonObject().getAsJsonArray("data"); //result array
        // With an absent or empty array, items stays null and hasItems() returns false.
        if (data != null && data.size() > 0) {

            ArrayList<GiphyDatum> imageList = new ArrayList<>(data.size());
            for (JsonElement resultElement : data) {
                GiphyDatum item = context.deserialize(resultElement, GiphyDatum.class);
                imageList.add(item);
            }

            response.setItems(imageList);
        }

        return response;
    }
}
