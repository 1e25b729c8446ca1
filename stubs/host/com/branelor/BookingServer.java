// Stand-in for the app's booking server (not available here): a small HTTP server on this machine that
// answers the two actions of ServiceUrls from its own data (stubs/booking-data.json for the start),
// filtered by the query, and serves the services' images from stubs/booking-images.
package com.branelor;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;

public class BookingServer {

    public static final Path DATA_FILE = Paths.get("stubs", "booking-data.json");
    private static final Path IMAGES = Paths.get("stubs", "booking-images");

    private final HttpServer server;
    private final JsonObject data;

    public BookingServer(int port, String data) throws IOException {
        this.data = JsonParser.parseString(data).getAsJsonObject();
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/booking", this::answer);
        server.createContext("/images/", this::image);
        server.start();
    }

    /** The address for the app's "booking.server" setting. */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/booking";
    }

    public void stop() {
        server.stop(0);
    }

    private void answer(HttpExchange exchange) throws IOException {
        Map<String, String> query = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        JsonObject answer = new JsonObject();
        String action = String.valueOf(query.get("action"));
        if (action.equals("get_entries_for_device")) {
            answer.add("entries", select("entries", query, "device_id", "booking_id"));
        } else if (action.equals("get_services")) {
            JsonArray services = select("services", query, "booking_id");
            String base = "http://127.0.0.1:" + server.getAddress().getPort() + "/images/";
            for (JsonElement service : services) {
                JsonObject object = service.getAsJsonObject();
                if (object.has("image")) {
                    object.addProperty("image", base + object.get("image").getAsString());
                }
            }
            answer.add("services", services);
        } else {
            send(exchange, 400, "application/json", "{\"error\":\"unknown action\"}".getBytes(StandardCharsets.UTF_8));
            return;
        }
        send(exchange, 200, "application/json", answer.toString().getBytes(StandardCharsets.UTF_8));
    }

    /** The records of the list whose given fields all equal the query's values. */
    private JsonArray select(String list, Map<String, String> query, String... fields) {
        JsonArray result = new JsonArray();
        for (JsonElement element : data.getAsJsonArray(list)) {
            JsonObject record = element.getAsJsonObject();
            boolean matches = true;
            for (String field : fields) {
                matches &= record.has(field) && record.get(field).getAsString().equals(query.get(field));
            }
            if (matches) {
                result.add(record.deepCopy());
            }
        }
        return result;
    }

    private void image(HttpExchange exchange) throws IOException {
        Path file = IMAGES.resolve(Paths.get(exchange.getRequestURI().getPath()).getFileName().toString());
        if (Files.isRegularFile(file)) {
            send(exchange, 200, "image/png", Files.readAllBytes(file));
        } else {
            send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
        }
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().add("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
