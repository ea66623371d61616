package app.ui.gallery;

import app.model.GifItem;
import app.model.GifQuery;

import java.util.ArrayList;

/**
 * Abstract decouple of a gif image provider
 */
public interface GifSource {

    /**
     * Emits the gif items that match the query.
     */
    rx.Observable<ArrayList<GifItem>> search(GifQuery gifQuery);

    /**
     * Called with the item the user picked and a mode label.
     */
    void onItemSelected(GifItem gifItem, String modeString);
}
