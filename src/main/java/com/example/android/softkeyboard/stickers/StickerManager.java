/*
 * Holds the single list of sticker categories that the sticker panel shows, plus a frecency
 * tracker for sent stickers stored under the sticker prefix with a limit of 40. refresh rebuilds
 * that list in place from the sticker folders on storage, so holders of getCategories see new
 * contents without fetching again. recordUsage feeds the tracker whose ranking refresh uses to
 * build the recent category.
 */
package com.example.android.softkeyboard.stickers;

import android.content.Context;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;

public class StickerManager {

    private static StickerManager instance;
    private ArrayList<StickerCategory> categories = new ArrayList<>();
    private final FrecencyTracker recents;

    private StickerManager(Context context) {
        recents = new FrecencyTracker(context, "sticker", 40);
    }

    public static StickerManager getInstance(Context context) {
        if (instance == null)
            instance = new StickerManager(context.getApplicationContext());
        return instance;
    }

    public ArrayList<StickerCategory> getCategories() {
        return categories;
    }

    /** A sent sticker counts toward the recent ones. */
    public void recordUsage(String path) {
        recents.recordUsage(path);
    }

    /**
     * Reads the WhatsApp and WhatsApp Business sticker folders on storage, one category each,
     * after the recently used stickers that are still there, best first.
     */
    public void refresh() {
        LinkedHashMap<String, StickerCategory> packs = new LinkedHashMap<>();
        HashMap<String, ArrayList<Object>> byKey = new HashMap<>();
        // Both WhatsApp folders map to the id com.whatsapp and both Business folders to
        // com.whatsapp.w4b, so stickers from old and new locations merge into one category. The
        // LinkedHashMap keeps the first id found first.
        for (String dir : new String[]{WhatsAppStickersProvider.whatsAppStickersRelDir,
                WhatsAppStickersProvider.whatsAppStickersDir, WhatsAppStickersProvider.whatsAppBusinessRelDir,
                WhatsAppStickersProvider.whatsAppBusinessStickersDir}) {
            // listFiles returns null for a missing or unreadable folder; such folders and empty
            // ones are skipped.
            File[] files = WhatsAppStickersProvider.resolveExternalFile(dir).listFiles((d, name) -> name.endsWith(".webp"));
            if (files == null || files.length == 0) continue;
            String id = dir.contains("Business") ? "com.whatsapp.w4b" : "com.whatsapp";
            if (!packs.containsKey(id))
                packs.put(id, new StickerCategory(id, new File(dir).getName(), new ArrayList<>()));
            for (File file : files) {
                String path = file.getAbsolutePath();
                packs.get(id).getStickers().add(path);
                // Groups paths by frecency key, so one recent key can bring in copies of the same
                // file from both folders.
                byKey.computeIfAbsent(FrecencyTracker.normalizeKey(path), key -> new ArrayList<>()).add(path);
            }
        }
        ArrayList<Object> recent = new ArrayList<>();
        // Keys whose files are gone have no entry in byKey and add nothing.
        for (String key : recents.getTopKeys())
            recent.addAll(byKey.getOrDefault(key, new ArrayList<>()));
        // Cleared and refilled rather than replaced, because the panel and its adapter hold this
        // same list.
        categories.clear();
        if (!recent.isEmpty())
            categories.add(new StickerCategory("recent", "Recent", recent));
        categories.addAll(packs.values());
    }
}
