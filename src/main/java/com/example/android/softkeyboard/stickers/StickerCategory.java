package com.example.android.softkeyboard.stickers;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * Gson model for one sticker category.
 */
public class StickerCategory {
    @SerializedName("id")
    private String id;
    @SerializedName("name")
    private String name;
    @SerializedName("stickers")
    private ArrayList<Object> stickers;
}
