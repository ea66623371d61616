package com.example.android.softkeyboard.stickers;

import android.content.Context;

import java.util.ArrayList;

/**
 * Process-wide singleton holding the application context.
 */
public class StickerManager {

    private static StickerManager instance;
    private ArrayList<StickerCategory> categories = new ArrayList<>();

    private StickerManager(Context context) {
    }

    public static StickerManager getInstance(Context context) {
        if (instance == null)
            instance = new StickerManager(context.getApplicationContext());
        return instance;
    }

    public void refresh() {
    }
}
