/*
 * Groups sticker file paths under an id and a display name, and Gson can fill it from JSON keys
 * id, name and stickers. Stickers are held as Objects, and the code that reads them casts each one
 * to a String path.
 */
package com.example.android.softkeyboard.stickers;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class StickerCategory {
    @SerializedName("id")
    private String id;
    @SerializedName("name")
    private String name;
    @SerializedName("stickers")
    private ArrayList<Object> stickers;

    public StickerCategory(String id, String name, ArrayList<Object> stickers) {
        this.id = id;
        this.name = name;
        this.stickers = stickers;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    /** The paths of the category's sticker files. */
    public ArrayList<Object> getStickers() {
        return stickers;
    }
}
