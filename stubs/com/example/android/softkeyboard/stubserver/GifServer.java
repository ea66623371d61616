// Stand-in for the three GIF servers the GIF tab's sources call, none of which can be reached here:
// Tenor's v1 API (TenorSource: /v1/search, /v1/trending, /v1/registershare) and the Giphy-style API
// of Giphy and Zenrizo (GiphySource, ZenrizoSource: /v1/gifs/search, /v1/gifs/trending). It holds a
// catalogue of small GIF files that it makes (one colour each, written as GIF89a bytes) under
// titles; a search answers the entries whose title holds every word of the query, trending answers
// them all; both page by the position the client sends (Tenor's "pos", which it answers with
// "next"; Giphy's "offset") and "limit". It serves the files under /media/, and records each
// selection report (registershare).
package com.example.android.softkeyboard.stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class GifServer {
    public static final String[] TOPICS = {"love", "happy", "sad", "birthday", "good morning", "thank you", "wow"};
    /** Catalogue entries per topic. */
    public static final int PER_TOPIC = 8;

    private final int requestedPort;
    private HttpServer server;
    private final List<String> titles = new ArrayList<>();
    private final List<Map<String, String>> selections = new ArrayList<>();
    private volatile boolean failing;

    public GifServer(int port) {
        this.requestedPort = port;
        for (String topic : TOPICS) {
            for (int i = 1; i <= PER_TOPIC; i++) titles.add(topic + " " + i);
        }
    }

    /** While on, every API call answers 500. */
    public void setFailing(boolean failing) {
        this.failing = failing;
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

    public synchronized void start() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", requestedPort), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    private String base() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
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

    String answer(String path, Map<String, String> params) throws JSONException {
        boolean search = path.endsWith("/search");
        if (search && params.getOrDefault("q", "").isEmpty()) throw new IllegalArgumentException("missing q");
        List<Integer> found = matches(search ? params.get("q") : null);
        int limit = Math.max(1, number(params.get("limit"), 20));
        boolean tenor = path.startsWith("/v1/search") || path.startsWith("/v1/trending");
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

    private void handle(HttpExchange exchange) throws IOException {
        try (exchange) {
            String path = exchange.getRequestURI().getPath();
            Map<String, String> params = new HashMap<>();
            String query = exchange.getRequestURI().getRawQuery();
            for (String pair : query == null || query.isEmpty() ? new String[0] : query.split("&")) {
                String[] kv = pair.split("=", 2);
                params.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), kv.length < 2 ? "" : URLDecoder.decode(kv[1], StandardCharsets.UTF_8));
            }
            int status = 200;
            String type = "application/json; charset=UTF-8";
            byte[] body;
            if (!"GET".equals(exchange.getRequestMethod())) {
                status = 405;
                body = new byte[0];
            } else if (path.matches("/media/\\d+\\.gif") && Integer.parseInt(path.replaceAll("\\D", "")) < titles.size()) {
                type = "image/gif";
                body = gif(Integer.parseInt(path.replaceAll("\\D", "")));
            } else if (failing) {
                status = 500;
                body = "{\"error\":\"failing\"}".getBytes(StandardCharsets.UTF_8);
            } else if (path.equals("/v1/registershare")) {
                if (params.getOrDefault("id", "").isEmpty()) {
                    status = 400;
                    body = "{\"error\":\"missing id\"}".getBytes(StandardCharsets.UTF_8);
                } else {
                    synchronized (this) {
                        selections.add(params);
                    }
                    body = "{\"status\":\"ok\"}".getBytes(StandardCharsets.UTF_8);
                }
            } else if (List.of("/v1/search", "/v1/trending", "/v1/gifs/search", "/v1/gifs/trending").contains(path)) {
                String json;
                try {
                    json = answer(path, params);
                } catch (IllegalArgumentException | JSONException e) {
                    status = 400;
                    json = "{\"error\":" + JSONObject.quote(e.getMessage()) + "}";
                }
                body = json.getBytes(StandardCharsets.UTF_8);
            } else {
                status = 404;
                body = new byte[0];
            }
            exchange.getResponseHeaders().set("Content-Type", type);
            exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
            if (body.length > 0) {
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(body);
                }
            }
        }
    }
}
