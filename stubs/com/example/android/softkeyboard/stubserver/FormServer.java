// Base of the stand-in servers (TransliterationServer, EventsServer, GifServer, PromotionServer): an HTTP server
// on 127.0.0.1 that takes forms on its paths (posted, or as a GET's query) and answers each with
// JSON, and serves the files that a server names under its paths.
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
import java.util.HashMap;
import java.util.List;
import java.util.Map;

abstract class FormServer {
    private final int requestedPort;
    private HttpServer server;
    /** While on, every form is answered with 500 (files are still served). */
    private volatile boolean failing;

    /** @param port the port to bind on 127.0.0.1; 0 picks any free port. */
    FormServer(int port) {
        this.requestedPort = port;
    }

    /** The paths it serves; one that ends with / holds only the files that file() names. */
    abstract List<String> paths();

    /**
     * The JSON answer to a form posted on the path; an IllegalArgumentException or JSONException
     * refuses the post with 400.
     */
    abstract String answer(String path, Map<String, String> form) throws JSONException;

    /** The method its paths take: POST (the form in the body) or GET (the form in the query). */
    String method() {
        return "POST";
    }

    /** The file at this path under one of its paths, or null: a .json file is JSON, others GIF. */
    byte[] file(String path) {
        return null;
    }

    public void setFailing(boolean failing) {
        this.failing = failing;
    }

    public synchronized void start() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", requestedPort), 0);
        for (String path : paths()) {
            server.createContext(path, exchange -> handle(path, exchange));
        }
        server.start();
    }

    /** The port it listens on. */
    synchronized int port() {
        return server.getAddress().getPort();
    }

    public synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    private void handle(String path, HttpExchange exchange) throws IOException {
        try (exchange) {
            if (!method().equals(exchange.getRequestMethod())) {
                exchange.getResponseHeaders().set("Allow", method());
                exchange.sendResponseHeaders(405, -1);
                return;
            }
            String requested = exchange.getRequestURI().getPath();
            byte[] file = file(requested);
            if (file != null) {
                send(exchange, 200, requested.endsWith(".json") ? "application/json; charset=UTF-8" : "image/gif", file);
                return;
            }
            if (!path.equals(requested) || path.endsWith("/")) {
                exchange.sendResponseHeaders(404, -1);
                return;
            }
            if (failing) {
                send(exchange, 500, "application/json; charset=UTF-8", "{\"status\":\"error\"}".getBytes(StandardCharsets.UTF_8));
                return;
            }
            Map<String, String> form = new HashMap<>();
            String body = "GET".equals(method()) ? exchange.getRequestURI().getRawQuery()
                    : new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            if (body == null) body = "";
            for (String pair : body.isEmpty() ? new String[0] : body.split("&")) {
                String[] kv = pair.split("=", 2);
                form.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), kv.length < 2 ? "" : URLDecoder.decode(kv[1], StandardCharsets.UTF_8));
            }
            int status = 200;
            String json;
            try {
                json = answer(path, form);
            } catch (IllegalArgumentException | JSONException e) {
                status = 400;
                json = "{\"status\":\"error\",\"message\":" + JSONObject.quote(e.getMessage()) + "}";
            }
            send(exchange, status, "application/json; charset=UTF-8", json.getBytes(StandardCharsets.UTF_8));
        }
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] bytes) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
