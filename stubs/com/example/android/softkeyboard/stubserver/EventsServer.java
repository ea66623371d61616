// Stand-in for the three report servers the app posts forms to, none of which can be reached here:
// the custom events server (FirebaseEventLogger, POST <events_url>/event/v/4/vietnamese), the
// missing-words server (UserNativeWordEntryActivity, POST missing_words_url) and the consent
// reject-report server (UserDataManager for PrivacyDialogActivity, POST reject_report_url). It
// serves those paths on 127.0.0.1, checks that each post carries the form fields its path needs
// (and, for an event, that "events" is an event object with a name), records every post it
// accepts, and answers with a JSON object; a post it refuses gets 400 and is not recorded.
package com.example.android.softkeyboard.stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class EventsServer {
    public static final String EVENTS_PATH = "/event/v/4/vietnamese";
    public static final String MISSING_WORDS_PATH = "/v/1/vietnamese/missingwords";
    public static final String REJECT_PATH = "/v4/reject";

    /** The form fields each path needs. */
    private static final Map<String, List<String>> REQUIRED = new LinkedHashMap<>();
    static {
        REQUIRED.put(EVENTS_PATH, List.of("events", "user"));
        REQUIRED.put(MISSING_WORDS_PATH, List.of("word_en", "word_lang", "uuid"));
        REQUIRED.put(REJECT_PATH, List.of("uuid", "from"));
    }

    private final int requestedPort;
    private final Map<String, List<Map<String, String>>> received = new HashMap<>();
    private HttpServer server;

    /** @param port the port to bind on 127.0.0.1; 0 picks any free port (see {@link #port()}). */
    public EventsServer(int port) {
        this.requestedPort = port;
    }

    public synchronized void start() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", requestedPort), 0);
        for (String path : REQUIRED.keySet()) {
            server.createContext(path, exchange -> handle(path, exchange));
        }
        server.start();
    }

    public synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    /** The port actually bound; valid after {@link #start()}. */
    public synchronized int port() {
        return server.getAddress().getPort();
    }

    public String url() {
        return "http://127.0.0.1:" + port();
    }

    /** The form fields of every post accepted on this path, oldest first. */
    public synchronized List<Map<String, String>> received(String path) {
        return new ArrayList<>(received.getOrDefault(path, List.of()));
    }

    private void handle(String path, HttpExchange exchange) throws IOException {
        try (exchange) {
            if (!"POST".equals(exchange.getRequestMethod())) {
                exchange.getResponseHeaders().set("Allow", "POST");
                exchange.sendResponseHeaders(405, -1);
                return;
            }
            if (!path.equals(exchange.getRequestURI().getPath())) {
                exchange.sendResponseHeaders(404, -1);
                return;
            }
            Map<String, String> params = new HashMap<>();
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            for (String pair : body.isEmpty() ? new String[0] : body.split("&")) {
                String[] kv = pair.split("=", 2);
                params.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), kv.length < 2 ? "" : URLDecoder.decode(kv[1], StandardCharsets.UTF_8));
            }
            JSONObject answer = new JSONObject();
            try {
                for (String field : REQUIRED.get(path)) {
                    if (params.getOrDefault(field, "").isEmpty()) {
                        throw new IllegalArgumentException("missing " + field);
                    }
                }
                if (path.equals(EVENTS_PATH)) {
                    String name = new JSONObject(params.get("events")).getString("name");
                    answer.put("event", name);
                }
                synchronized (this) {
                    received.computeIfAbsent(path, p -> new ArrayList<>()).add(params);
                    answer.put("status", "ok").put("received", received.get(path).size());
                }
            } catch (IllegalArgumentException | JSONException e) {
                send(exchange, 400, "{\"status\":\"error\",\"message\":" + JSONObject.quote(e.getMessage()) + "}");
                return;
            }
            send(exchange, 200, answer.toString());
        }
    }

    private static void send(HttpExchange exchange, int status, String json) throws IOException {
        byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
