// Stand-in for the promotions' servers, none of which can be reached here: the promoted tiles server
// (PromotedTilesView: GET <promoted_tiles_url>&u=..&n=..&dk_active_package=..&dk_campaign=..), the
// files of the strip's promoted icon (its Lottie animation and its logo, named by Remote Config's
// promoted_items) and of the tiles, and the tiles' impression and click reports. It answers a tiles
// query with the first n tiles of its catalogue (one banner for the campaign "banner"), each with
// its image, target and report links on this server; the images are small one-colour GIFs (as
// GifServer makes them) and the animation one still circle. It records each report it receives.
package com.example.android.softkeyboard.stubserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PromotionServer extends FormServer {
    public static final String TILES_PATH = "/tiles";
    public static final String IMPRESSION_PATH = "/impression";
    public static final String CLICK_PATH = "/click";
    public static final String MEDIA_PATH = "/media/";
    public static final String[] TILES = {"Cricket", "News", "Recipes", "Weather", "Music", "Movies", "Jobs"};
    /** A 40x40 Lottie animation of one orange circle. */
    private static final String ANIMATION = "{\"v\":\"5.5.2\",\"fr\":30,\"ip\":0,\"op\":30,\"w\":40,\"h\":40,"
            + "\"layers\":[{\"ty\":4,\"ind\":1,\"ip\":0,\"op\":30,\"st\":0,\"ks\":{\"o\":{\"a\":0,\"k\":100},"
            + "\"r\":{\"a\":0,\"k\":0},\"p\":{\"a\":0,\"k\":[20,20,0]},\"a\":{\"a\":0,\"k\":[0,0,0]},"
            + "\"s\":{\"a\":0,\"k\":[100,100,100]}},\"shapes\":[{\"ty\":\"el\",\"p\":{\"a\":0,\"k\":[0,0]},"
            + "\"s\":{\"a\":0,\"k\":[36,36]}},{\"ty\":\"fl\",\"c\":{\"a\":0,\"k\":[1,0.44,0,1]},\"o\":{\"a\":0,\"k\":100}}]}]}";

    private final Map<String, List<Map<String, String>>> received = new HashMap<>();

    public PromotionServer(int port) {
        super(port);
    }

    @Override
    List<String> paths() {
        return List.of(TILES_PATH, IMPRESSION_PATH, CLICK_PATH, MEDIA_PATH);
    }

    @Override
    String method() {
        return "GET";
    }

    @Override
    byte[] file(String path) {
        if (path.equals(MEDIA_PATH + "animation.json")) return ANIMATION.getBytes(StandardCharsets.UTF_8);
        if (path.matches(MEDIA_PATH + "\\d{1,3}\\.gif")) return GifServer.gif(Integer.parseInt(path.replaceAll("\\D", "")));
        return null;
    }

    /** The query of each report received on this path (IMPRESSION_PATH, CLICK_PATH), oldest first. */
    public synchronized List<Map<String, String>> received(String path) {
        return new ArrayList<>(received.getOrDefault(path, List.of()));
    }

    @Override
    String answer(String path, Map<String, String> query) throws JSONException {
        String[] required = path.equals(TILES_PATH) ? new String[]{"u", "n", "dk_active_package", "dk_campaign"} : new String[]{"tile", "app"};
        for (String field : required) {
            if (query.getOrDefault(field, "").isEmpty()) throw new IllegalArgumentException("missing " + field);
        }
        if (!path.equals(TILES_PATH)) {
            synchronized (this) {
                received.computeIfAbsent(path, p -> new ArrayList<>()).add(query);
            }
            return new JSONObject().put("status", "ok").toString();
        }
        int count;
        try {
            count = Math.min(TILES.length, Integer.parseInt(query.get("n")));
        } catch (NumberFormatException e) {
            throw new IllegalArgumentException("not a number: " + query.get("n"));
        }
        boolean banner = query.get("dk_campaign").equals("banner");
        JSONArray data = new JSONArray();
        for (int i = 0; i < (banner ? 1 : count); i++) {
            String base = "http://127.0.0.1:" + port();
            String report = "?tile=" + i + "&app=" + query.get("dk_active_package") + "&campaign=" + query.get("dk_campaign");
            data.put(new JSONObject().put("brand", TILES[i]).put("iurl", base + MEDIA_PATH + i + ".gif")
                    .put("rurl", base + "/target/" + TILES[i].toLowerCase()).put("impurl", base + IMPRESSION_PATH + report)
                    .put("dk_clickurl", base + CLICK_PATH + report).toString());
        }
        JSONObject answer = new JSONObject().put("error", 0).put("data_type", banner ? "banner" : "grid");
        return (banner ? answer.put("data", data.getString(0)) : answer.put("data", data)).toString();
    }
}
