// Stand-in for the three GIF servers the GIF tab's sources call, none of which can be reached here:
// Tenor's v1 API (TenorSource: /v1/search, /v1/trending, /v1/registershare) and the Giphy-style API
// of Giphy and Zenrizo (GiphySource, ZenrizoSource: /v1/gifs/search, /v1/gifs/trending). It holds a
// catalogue of small GIF files that it makes (one colour each, written as GIF89a bytes) under
// titles; a search answers the entries whose title holds every word of the query, trending answers
// them all; both page by the position the client sends (Tenor's "pos", which it answers with
// "next"; Giphy's "offset") and "limit", and refuse a request without an api key. It serves the
// files under /media/, and records each selection report (registershare).
package com.example.android.softkeyboard.stubserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class GifServer extends FormServer {
    public static final String[] TOPICS = {"love", "happy", "sad", "birthday", "good morning", "thank you", "wow",
            "sorry", "hello", "dance", "hug", "angry", "party"};
    /** Catalogue entries per topic. */
    public static final int PER_TOPIC = 8;
    private static final String REGISTER_SHARE = "/v1/registershare";

    private final List<String> titles = new ArrayList<>();
    private final List<Map<String, String>> selections = new ArrayList<>();

    public GifServer(int port) {
        super(port);
        for (String topic : TOPICS) {
            for (int i = 1; i <= PER_TOPIC; i++) titles.add(topic + " " + i);
        }
    }

    @Override
    List<String> paths() {
        return List.of("/v1/search", "/v1/trending", "/v1/gifs/search", "/v1/gifs/trending", REGISTER_SHARE, "/media/");
    }

    @Override
    String method() {
        return "GET";
    }

    @Override
    byte[] file(String path) {
        if (path.matches("/media/\\d+\\.gif") && Integer.parseInt(path.replaceAll("\\D", "")) < titles.size())
            return gif(Integer.parseInt(path.replaceAll("\\D", "")));
        return null;
    }

    /** The catalogue id of an entry: its index. */
    public String title(String id) {
        return titles.get(Integer.parseInt(id));
    }

    /** A 1x1 GIF89a of one colour, made from the entry's index. */
    public static byte[] gif(int index) {
        int rgb = (index * 0x9E3779B1) & 0xFFFFFF;
        return new byte[]{'G', 'I', 'F', '8', '9', 'a', 1, 0, 1, 0, (byte) 0x80, 0, 0,
                (byte) (rgb >> 16), (byte) (rgb >> 8), (byte) rgb, 0, 0, 0,
                0x2C, 0, 0, 0, 0, 1, 0, 1, 0, 0, 2, 2, 0x44, 1, 0, 0x3B};
    }

    /** The query parameters of each selection report received, oldest first. */
    public synchronized List<Map<String, String>> selections() {
        return new ArrayList<>(selections);
    }

    private String base() {
        return "http://127.0.0.1:" + port();
    }

    /** Indexes of the entries whose title holds every word of the query (all for trending). */
    List<Integer> matches(String query) {
        List<Integer> found = new ArrayList<>();
        String[] words = query == null ? new String[0] : query.toLowerCase(Locale.ROOT).trim().split("\\s+");
        for (int i = 0; i < titles.size(); i++) {
            boolean all = true;
            for (String word : words) all &= word.isEmpty() || (" " + titles.get(i) + " ").contains(" " + word + " ");
            if (all) found.add(i);
        }
        return found;
    }

    private static int number(String value, int fallback) {
        try {
            return value == null || value.isEmpty() ? fallback : Integer.parseInt(value);
        } catch (NumberFormatException e) {
            throw new IllegalArgumentException("not a number: " + value);
        }
    }

    @Override
    String answer(String path, Map<String, String> params) throws JSONException {
        if (path.equals(REGISTER_SHARE)) {
            if (params.getOrDefault("id", "").isEmpty()) throw new IllegalArgumentException("missing id");
            synchronized (this) {
                selections.add(params);
            }
            return "{\"status\":\"ok\"}";
        }
        boolean search = path.endsWith("/search");
        if (search && params.getOrDefault("q", "").isEmpty()) throw new IllegalArgumentException("missing q");
        List<Integer> found = matches(search ? params.get("q") : null);
        int limit = Math.max(1, number(params.get("limit"), 20));
        boolean tenor = path.startsWith("/v1/search") || path.startsWith("/v1/trending");
        if (params.getOrDefault(tenor ? "key" : "api_key", "").isEmpty()) throw new IllegalArgumentException("missing key");
        int start = Math.max(0, number(params.get(tenor ? "pos" : "offset"), 0));
        int end = Math.min(found.size(), start + limit);
        JSONArray data = new JSONArray();
        for (int i = start; i < end; i++) {
            int index = found.get(i);
            String url = base() + "/media/" + index + ".gif";
            int size = gif(index).length;
            if (tenor) {
                JSONObject tinygif = new JSONObject().put("url", url).put("preview", url)
                        .put("size", size).put("dims", new JSONArray().put(1).put(1));
                data.put(new JSONObject().put("id", String.valueOf(index)).put("title", titles.get(index))
                        .put("media", new JSONArray().put(new JSONObject().put("tinygif", tinygif))));
            } else {
                JSONObject variant = new JSONObject().put("url", url).put("width", 1).put("height", 1).put("size", size);
                JSONObject images = new JSONObject();
                for (String name : new String[]{"fixed_height", "fixed_height_downsampled", "fixed_height_still", "fixed_width_still", "sticker"}) {
                    images.put(name, variant);
                }
                data.put(new JSONObject().put("type", "gif").put("id", String.valueOf(index))
                        .put("title", titles.get(index)).put("images", images));
            }
        }
        if (tenor) return new JSONObject().put("results", data).put("next", end < found.size() ? String.valueOf(end) : "").toString();
        return new JSONObject().put("data", data).put("pagination",
                new JSONObject().put("total_count", found.size()).put("count", end - Math.min(start, end)).put("offset", start)).toString();
    }
}
