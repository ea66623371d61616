/*
 * Keeps per-key use counts and last-use times as one JSON map in a SharedPreferences file named
 * from a prefix, and ranks the keys by FrecencyEntry's score up to a limit. The constructor loads
 * the stored map. Each recordUsage updates the map and writes it back. The changed flag lets a
 * caller notice new usage until it calls clearChanged. getInstance gives the shared emoji tracker;
 * sticker code builds its own tracker with the sticker prefix, and for that prefix load also
 * rewrites older key formats.
 */
package com.example.android.softkeyboard.stickers;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

public class FrecencyTracker {
    private static FrecencyTracker instance;
    SharedPreferences preferences;
    private String prefix = "_frecency";
    private String jsonKey;
    private HashMap<String, FrecencyEntry> entries;
    private boolean changed = false;
    private int limit;

    public FrecencyTracker(Context context, String mainPrefix, int limit) {
        this.limit = limit;
        // For example, the prefix sticker gives the preferences file sticker_frecency and the key
        // sticker_frecency_json.
        this.prefix = mainPrefix + this.prefix;
        jsonKey = prefix + "_json";
        entries = new HashMap<>();
        preferences = context.getSharedPreferences(prefix, Context
                .MODE_PRIVATE);
        load();
    }

    public synchronized static FrecencyTracker getInstance(Context context) {
        if (instance == null)
            instance = new FrecencyTracker(context.getApplicationContext(), "emoji",
                    42);
        return instance;
    }

    private void load() {
        Type type = new TypeToken<HashMap<String, FrecencyEntry>>() {
        }.getType();
        // When nothing is stored yet, the default read is an empty JSON array.
        entries = new Gson().fromJson(preferences.getString(jsonKey, "[]"), type);

        // Migrate older sticker keys to the current key format
        if (prefix.equals("sticker_frecency")) {
            // Iterates over a copy of the keys because entries is modified inside the loop.
            // Rewritten keys stay in memory until the next save, and put replaces any entry
            // already stored under the new key.
            ArrayList<String> keys = new ArrayList<>(entries.keySet());
            for (String key : keys) {
                // Keys holding a WhatsApp path become package-plus-file-name keys; other keys
                // containing .jpg are renamed to .webp.
                if (key.contains("/WhatsApp")) {
                    String updatedKey = normalizeKey(key);
                    FrecencyEntry entry = entries.get(key);
                    entries.remove(key);
                    entries.put(updatedKey, entry);
                }
                else if (key.contains(".jpg")) {
                    FrecencyEntry entry = entries.get(key);
                    entries.remove(key);
                    entries.put(key.replace(".jpg", ".webp"), entry);
                }
            }
        }
    }

    private void save() {
        Type type = new TypeToken<HashMap<String, FrecencyEntry>>() {
        }.getType();
        preferences.edit().putString(jsonKey, new Gson().toJson(entries, type)).apply();
    }

    public static String normalizeKey(String key) {
        // For example, a path ending in WhatsApp Stickers/abc.webp becomes com.whatsapp/abc.webp,
        // and a path containing Business gets com.whatsapp.w4b/ instead. Uri.decode first undoes
        // percent escapes, so the file name comes out plain. Keys without WhatsApp are returned
        // unchanged.
        if (key.contains("WhatsApp")) {
            File file = new File(Uri.decode(key));
            String fileName = file.getName();
            String packageName = key.contains("Business") ? "com.whatsapp.w4b/" :
                    "com.whatsapp/";
            key = packageName + fileName;
        }
        return key;
    }

    public List<String> getTopKeys() {
        ArrayList<String> keys = new ArrayList<>(entries.keySet());
        // Orders keys by their entries' compareTo, highest score first, then keeps at most limit
        // of them.
        Collections.sort(keys, new Comparator() {
            @Override
            public int compare(Object i, Object j) {
                return entries.get(i).compareTo(entries.get(j));
            }
        });
        // The sublist is a view of a fresh list, not of the map's key set.
        return keys.subList(0, Math.min(keys.size(), limit));
    }

    public boolean isChanged() {
        return changed;
    }

    public void recordUsage(String key) {
        // Normalizing here makes a sticker found under either WhatsApp folder count as one key.
        key = normalizeKey(key);
        if (entries.containsKey(key)) {
            entries.get(key).setFrequency(entries.get(key).getFrequency() + 1);
            entries.get(key).setLastUsed(System.currentTimeMillis());
        } else {
            entries.put(key, new FrecencyEntry(1, System.currentTimeMillis()));
        }
        // Each use is written out at once; apply commits to disk in the background.
        save();
        changed = true;
    }

    public void clearChanged() {
        changed = false;
    }
}
