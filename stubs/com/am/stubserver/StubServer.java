// Stand-in for the ad and analytics server, which can't be had here: a small HTTP server on
// 127.0.0.1 that the SDK config asset and the example's registration point at. Every answer is
// computed from its request; tests and the example start it in-process.
package com.am.stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class StubServer {

    public static final int PORT = 18380;

    /** Address-to-country table of the system endpoint. */
    private static final Map<String, String> COUNTRIES = new HashMap<>();

    static {
        COUNTRIES.put("127.0.0.1", "US");
        COUNTRIES.put("0:0:0:0:0:0:0:1", "US");
    }

    private final HttpServer server;
    private final Map<String, List<String>> received = new HashMap<>();

    public StubServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
        server.createContext("/system", this::system);
        server.createContext("/usage", this::report);
        server.createContext("/install", this::report);
        server.createContext("/ad", this::ad);
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    /** The accepted bodies of one endpoint, such as "/usage", in the order they came. */
    public synchronized List<String> received(String path) {
        return new ArrayList<>(received.getOrDefault(path, new ArrayList<>()));
    }

    /** Answers each field that {"data":[...]} asks for: "ip" and "country". */
    private void system(HttpExchange exchange) throws IOException {
        String ip = exchange.getRemoteAddress().getAddress().getHostAddress();
        JSONObject answer = new JSONObject();
        try {
            JSONArray data = new JSONObject(body(exchange)).getJSONArray("data");
            for (int i = 0; i < data.length(); i++) {
                if ("ip".equals(data.getString(i))) {
                    answer.put("ip", ip);
                } else if ("country".equals(data.getString(i))) {
                    answer.put("country", COUNTRIES.getOrDefault(ip, ""));
                }
            }
        } catch (Exception e) {
            send(exchange, 400, "text/plain", e.toString());
            return;
        }
        send(exchange, 200, "application/json", answer.toString());
    }

    /** Usage and install reports: 200 for a JSON object with a non-empty app_id, else 400. */
    private void report(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String body = body(exchange);
        boolean accepted;
        try {
            accepted = new JSONObject(body).optString("app_id").length() > 0;
        } catch (Exception e) {
            accepted = false;
        }
        if (accepted) {
            synchronized (this) {
                received.computeIfAbsent(path, k -> new ArrayList<>()).add(body);
            }
            System.out.println("stub server " + path + " received: " + body);
        }
        send(exchange, accepted ? 200 : 400, "application/json", accepted ? "{}" : "{\"error\":\"app_id\"}");
    }

    /** The ad page, naming the app_id it was asked for. */
    private void ad(HttpExchange exchange) throws IOException {
        String appId = "";
        String query = exchange.getRequestURI().getRawQuery();
        if (query != null) {
            for (String pair : query.split("&")) {
                if (pair.startsWith("app_id=")) {
                    appId = URLDecoder.decode(pair.substring(7), "UTF-8");
                }
            }
        }
        send(exchange, 200, "text/html", "<html><body><p>Ad for app " + appId + "</p></body></html>");
    }

    private static String body(HttpExchange exchange) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        InputStream in = exchange.getRequestBody();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    private static void send(HttpExchange exchange, int status, String type, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
