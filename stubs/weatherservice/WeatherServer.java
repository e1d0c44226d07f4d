// Stand-in for the outside weather service the app asks for locations and hourly weather: a small
// HTTP server on this machine's loopback address that answers from a JSON data file it is given.
//
// The data file holds {"locations": [{"key", "name", "latitude", "longitude"}],
// "hourly": {"<location key>": [{"time" (epoch ms) or "hour" (hours from the server's start),
// "type", "precipitationMm"}]}}.
//   GET /locations/nearest?lat=..&lon=..      the location nearest to the position
//   GET /hourly?location=..&from=..&to=..     the location's hours with from <= time < to
package weatherservice;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;

public final class WeatherServer {
    public final JSONObject data;
    public final long startedAt = System.currentTimeMillis();
    public final HttpServer server;

    public WeatherServer(Path dataFile) throws Exception {
        data = new JSONObject(new String(Files.readAllBytes(dataFile), StandardCharsets.UTF_8));
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/locations/nearest", new HttpHandler() {
            public void handle(HttpExchange exchange) throws IOException {
                answer(exchange, nearest(query(exchange)));
            }
        });
        server.createContext("/hourly", new HttpHandler() {
            public void handle(HttpExchange exchange) throws IOException {
                answer(exchange, hourly(query(exchange)));
            }
        });
        server.start();
    }

    /** The address to put in the app's weatherServiceUrl setting. */
    public String url() {
        return "http://" + server.getAddress().getAddress().getHostAddress() + ":" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    static Map<String, String> query(HttpExchange exchange) {
        Map<String, String> query = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        if (raw == null) return query;
        for (String pair : raw.split("&")) {
            String[] parts = pair.split("=", 2);
            query.put(URLDecoder.decode(parts[0], StandardCharsets.UTF_8),
                    parts.length > 1 ? URLDecoder.decode(parts[1], StandardCharsets.UTF_8) : "");
        }
        return query;
    }

    static void answer(HttpExchange exchange, Object body) throws IOException {
        byte[] bytes = (body == null ? "" : body.toString()).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().add("Content-Type", "application/json");
        exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    JSONObject nearest(Map<String, String> query) {
        try {
            double lat = Double.parseDouble(query.get("lat"));
            double lon = Double.parseDouble(query.get("lon"));
            JSONArray locations = data.getJSONArray("locations");
            JSONObject nearest = null;
            double best = Double.MAX_VALUE;
            for (int i = 0; i < locations.length(); i++) {
                JSONObject location = locations.getJSONObject(i);
                double dLat = location.getDouble("latitude") - lat;
                double dLon = (location.getDouble("longitude") - lon) * Math.cos(Math.toRadians(lat));
                double distance = dLat * dLat + dLon * dLon;
                if (distance < best) {
                    best = distance;
                    nearest = location;
                }
            }
            return nearest;
        } catch (Exception e) {
            return null;
        }
    }

    JSONArray hourly(Map<String, String> query) {
        try {
            long from = Long.parseLong(query.get("from"));
            long to = Long.parseLong(query.get("to"));
            JSONArray hours = data.getJSONObject("hourly").getJSONArray(query.get("location"));
            JSONArray answer = new JSONArray();
            for (int i = 0; i < hours.length(); i++) {
                JSONObject hour = hours.getJSONObject(i);
                long time = hour.has("time") ? hour.getLong("time") : startedAt + Math.round(hour.getDouble("hour") * 3600000);
                if (time >= from && time < to) {
                    answer.put(new JSONObject().put("time", time).put("type", hour.getString("type"))
                            .put("precipitationMm", hour.getDouble("precipitationMm")));
                }
            }
            return answer;
        } catch (Exception e) {
            return null;
        }
    }
}
