/*
 * Gson adapter that ZenrizoApiFactory registers for ZenrizoResponse, so each search or trending
 * reply is built here before the Retrofit observable emits it.
 */
package app.zenrizo.api;

import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;

import java.lang.reflect.Type;
import java.util.ArrayList;

import org.jalvino.gifex.source.zenrizo.model.ZenrizoImage;
import org.jalvino.gifex.source.zenrizo.model.ZenrizoResponse;

/**
 * Builds a ZenrizoResponse from the top-level "data" array, deserializing each entry as a
 * ZenrizoImage.
 */
public class ZenrizoResponseDeserializer implements JsonDeserializer<ZenrizoResponse> {

    @Override
    public ZenrizoResponse deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
        ZenrizoResponse response = new ZenrizoResponse();

        // getAsJsonObject throws unless the root is an object, and a missing "data" key gives
        // null.
        JsonArray data = json.getAsJsonObject().getAsJsonArray("data"); //result array
        // When there are no entries, setListOfImages is not called and the response keeps its
        // initial list.
        if (data != null && data.size() > 0) {

            // Sized to the entry count, so 25 entries fit without regrowth.
            ArrayList<ZenrizoImage> imageList = new ArrayList<>(data.size());
            for (JsonElement resultElement : data) {
                ZenrizoImage image = context.deserialize(resultElement, ZenrizoImage.class);
                imageList.add(image);
            }
            response.setListOfImages(imageList);
        }

        return response;
    }
}
