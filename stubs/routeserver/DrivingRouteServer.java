// Stand-in for AMap's route server, which can't be reached here: a loopback HTTP server that the
// host gives the JVM as its HTTP proxy. It answers the search SDK's driving request with a route
// through the request's origin, waypoints and destination, in the JSON form of AMap's v3 API; a
// request without a key gets INVALID_USER_KEY.
package routeserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DrivingRouteServer {
    /** The speed, in metres a second, that a leg's duration is worked out from. */
    private static final double SPEED = 10;
    private static final double EARTH_RADIUS = 6371000;

    /** Starts the server and makes it the JVM's HTTP proxy. */
    public static HttpServer startAsProxy() throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/v3/direction/driving", DrivingRouteServer::answer);
        server.start();
        System.setProperty("http.proxyHost", server.getAddress().getHostString());
        System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
        return server;
    }

    private static void answer(HttpExchange exchange) throws IOException {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        exchange.getRequestBody().transferTo(body);
        Map<String, String> form = new HashMap<>();
        for (String field : body.toString(StandardCharsets.UTF_8).split("&")) {
            String[] pair = field.split("=", 2);
            form.put(URLDecoder.decode(pair[0], StandardCharsets.UTF_8),
                    pair.length > 1 ? URLDecoder.decode(pair[1], StandardCharsets.UTF_8) : "");
        }
        List<String> points = new ArrayList<>();
        points.add(form.get("origin"));
        String waypoints = form.get("waypoints");
        if (waypoints != null && !waypoints.isEmpty()) {
            points.addAll(List.of(waypoints.split(";")));
        }
        points.add(form.get("destination"));

        byte[] json;
        String key = form.get("key");
        try {
            // Any non-empty key is accepted, unlike AMap, which checks the key against its
            // registered accounts.
            json = key == null || key.isEmpty()
                    ? "{\"status\":\"0\",\"info\":\"INVALID_USER_KEY\",\"infocode\":\"10001\"}".getBytes(StandardCharsets.UTF_8)
                    : route(form.get("origin"), form.get("destination"), points).toString().getBytes(StandardCharsets.UTF_8);
        } catch (JSONException | RuntimeException e) {
            json = "{\"status\":\"0\",\"info\":\"INVALID_PARAMS\",\"infocode\":\"20000\"}".getBytes(StandardCharsets.UTF_8);
        }
        exchange.getResponseHeaders().set("Content-Type", "application/json;charset=UTF-8");
        exchange.sendResponseHeaders(200, json.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(json);
        }
    }

    /** One step a leg; points are "longitude,latitude". */
    private static JSONObject route(String origin, String destination, List<String> points) throws JSONException {
        JSONArray steps = new JSONArray();
        long distance = 0;
        for (int i = 0; i + 1 < points.size(); i++) {
            long legDistance = Math.round(metres(points.get(i), points.get(i + 1)));
            distance += legDistance;
            // Each step is a straight great-circle leg between consecutive points, and its
            // polyline holds only the two ends, unlike AMap, which routes along roads. The tolls
            // and toll distance are always "0" and the strategy is fixed.
            steps.put(new JSONObject()
                    .put("instruction", "驾车至 " + points.get(i + 1))
                    .put("distance", String.valueOf(legDistance))
                    .put("duration", String.valueOf(Math.round(legDistance / SPEED)))
                    .put("polyline", points.get(i) + ";" + points.get(i + 1)));
        }
        JSONObject path = new JSONObject()
                .put("distance", String.valueOf(distance))
                .put("duration", String.valueOf(Math.round(distance / SPEED)))
                .put("strategy", "速度最快")
                .put("tolls", "0")
                .put("toll_distance", "0")
                .put("steps", steps);
        return new JSONObject()
                .put("status", "1")
                .put("info", "OK")
                .put("infocode", "10000")
                .put("count", "1")
                .put("route", new JSONObject()
                        .put("origin", origin)
                        .put("destination", destination)
                        .put("paths", new JSONArray().put(path)));
    }

    /** The great-circle distance between two "longitude,latitude" points. */
    private static double metres(String from, String to) {
        String[] a = from.split(","), b = to.split(",");
        double lon1 = Math.toRadians(Double.parseDouble(a[0])), lat1 = Math.toRadians(Double.parseDouble(a[1]));
        double lon2 = Math.toRadians(Double.parseDouble(b[0])), lat2 = Math.toRadians(Double.parseDouble(b[1]));
        double h = Math.pow(Math.sin((lat2 - lat1) / 2), 2)
                + Math.cos(lat1) * Math.cos(lat2) * Math.pow(Math.sin((lon2 - lon1) / 2), 2);
        return 2 * EARTH_RADIUS * Math.asin(Math.sqrt(h));
    }
}
