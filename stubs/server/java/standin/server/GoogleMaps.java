// Stand-in for the app's backend and Google web services: geocoding, directions and static maps from a small place table.
package standin.server;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import static standin.server.StandInServer.list;
import static standin.server.StandInServer.o;
import static standin.server.StandInServer.state;

/**
 * maps/api/geocode/json answers the nearest named place of the seed's place table; maps/api/directions/json
 * answers one straight route (haversine distance times a road factor, at an average speed); maps/api/staticmap
 * answers a plain PNG. Also the parsing of the distance and duration texts used by the fare.
 */
class GoogleMaps {

    static Object handle(StandInServer.Req r) throws JSONException {
        switch (r.path) {
            case "maps/api/geocode/json":
                return geocode(r);
            case "maps/api/directions/json":
                return directions(r);
            case "maps/api/staticmap":
                String[] size = r.q("size").split("x");
                int w = 400, h = 200;
                if (size.length == 2 && size[0].matches("\\d+") && size[1].matches("\\d+")) {
                    w = Math.min(640, Math.max(1, Integer.parseInt(size[0])));
                    h = Math.min(640, Math.max(1, Integer.parseInt(size[1])));
                }
                return png(w, h, 0xE5E3DF);
            default:
                return null;
        }
    }

    private static JSONObject geocode(StandInServer.Req r) throws JSONException {
        double[] p = latLng(r.q("latlng"));
        if (p == null) return o("status", "INVALID_REQUEST", "results", new JSONArray());
        JSONObject place = nearest(p);
        if (place == null) return o("status", "ZERO_RESULTS", "results", new JSONArray());
        JSONObject result = o("formatted_address", place.getString("address"), "name", place.getString("nama"),
                "geometry", o("location", location(new double[]{place.getDouble("lat"), place.getDouble("lng")})));
        return o("status", "OK", "results", new JSONArray().put(result));
    }

    private static JSONObject directions(StandInServer.Req r) throws JSONException {
        double[] a = latLng(r.q("origin")), b = latLng(r.q("destination"));
        if (a == null || b == null) return o("status", "NOT_FOUND", "routes", new JSONArray());
        JSONObject s = state.getJSONObject("settings");
        long metres = Math.round(haversine(a, b) * s.getDouble("faktor_jalan"));
        long seconds = Math.round(metres / (s.getDouble("kecepatan_kmh") / 3.6));
        int n = 8;
        double[][] pts = new double[n + 1][];
        for (int i = 0; i <= n; i++) pts[i] = new double[]{a[0] + (b[0] - a[0]) * i / n, a[1] + (b[1] - a[1]) * i / n};
        JSONObject leg = o("distance", o("text", distanceText(metres), "value", metres),
                "duration", o("text", durationText(seconds), "value", seconds),
                "start_location", location(a), "end_location", location(b),
                "start_address", address(a), "end_address", address(b), "steps", new JSONArray());
        JSONObject route = o("summary", "", "overview_polyline", o("points", encode(pts)),
                "legs", new JSONArray().put(leg));
        return o("status", "OK", "routes", new JSONArray().put(route));
    }

    /** "lat,lng" as two numbers, or null when it is not a valid position. */
    static double[] latLng(String text) {
        String[] parts = text.split(",");
        if (parts.length != 2) return null;
        try {
            double lat = Double.parseDouble(parts[0].trim()), lng = Double.parseDouble(parts[1].trim());
            return Math.abs(lat) <= 90 && Math.abs(lng) <= 180 ? new double[]{lat, lng} : null;
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private static JSONObject location(double[] p) {
        return o("lat", p[0], "lng", p[1]);
    }

    /** The place of the table nearest to p, if within the seed's geocoding radius. */
    private static JSONObject nearest(double[] p) throws JSONException {
        JSONObject best = null;
        double bestM = state.getJSONObject("settings").getDouble("radius_geocode_km") * 1000;
        for (JSONObject place : list("places")) {
            double m = haversine(p, new double[]{place.getDouble("lat"), place.getDouble("lng")});
            if (m <= bestM) {
                best = place;
                bestM = m;
            }
        }
        return best;
    }

    private static String address(double[] p) throws JSONException {
        JSONObject place = nearest(p);
        return place != null ? place.getString("address") : p[0] + "," + p[1];
    }

    /** Great-circle distance in metres. */
    static double haversine(double[] a, double[] b) {
        double dLat = Math.toRadians(b[0] - a[0]), dLng = Math.toRadians(b[1] - a[1]);
        double h = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(a[0])) * Math.cos(Math.toRadians(b[0])) * Math.pow(Math.sin(dLng / 2), 2);
        return 2 * 6371000 * Math.asin(Math.sqrt(h));
    }

    /** Google's style: "850 m", "5.2 km", "143 km". */
    static String distanceText(long metres) {
        if (metres < 1000) return metres + " m";
        if (metres < 100000) return String.format(Locale.US, "%.1f km", metres / 1000.0);
        return Math.round(metres / 1000.0) + " km";
    }

    /** Google's style: "1 min", "14 mins", "1 hour 5 mins", "2 hours". */
    static String durationText(long seconds) {
        long mins = Math.max(1, Math.round(seconds / 60.0)), h = mins / 60, m = mins % 60;
        String mText = m + (m == 1 ? " min" : " mins");
        if (h == 0) return mText;
        return h + (h == 1 ? " hour" : " hours") + (m > 0 ? " " + mText : "");
    }

    /** Kilometres from a distance text ("5.2 km", "850 m", "1,234 km"), or -1. */
    static double km(String text) {
        Matcher m = Pattern.compile("([\\d.,]+)\\s*(km|m)\\b").matcher(text.toLowerCase(Locale.US));
        if (!m.find()) return -1;
        try {
            double v = Double.parseDouble(m.group(1).replace(",", ""));
            return m.group(2).equals("km") ? v : v / 1000;
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    /** Minutes from a duration text ("14 mins", "1 hour 5 mins", "1 day 2 hours", "20 menit"), or -1. */
    static int minutes(String text) {
        Matcher m = Pattern.compile("(\\d+)\\s*(day|hari|hour|jam|min|menit)").matcher(text.toLowerCase(Locale.US));
        int total = -1;
        while (m.find()) {
            int v = Integer.parseInt(m.group(1));
            String unit = m.group(2);
            total = Math.max(total, 0) + (unit.equals("day") || unit.equals("hari") ? v * 1440
                    : unit.equals("hour") || unit.equals("jam") ? v * 60 : v);
        }
        return total;
    }

    /** Google's encoded-polyline format (1e5 precision, zig-zag, 5-bit chunks + 63). */
    static String encode(double[][] pts) {
        StringBuilder sb = new StringBuilder();
        long lastLat = 0, lastLng = 0;
        for (double[] p : pts) {
            long lat = Math.round(p[0] * 1e5), lng = Math.round(p[1] * 1e5);
            encodeValue(lat - lastLat, sb);
            encodeValue(lng - lastLng, sb);
            lastLat = lat;
            lastLng = lng;
        }
        return sb.toString();
    }

    private static void encodeValue(long v, StringBuilder sb) {
        v = v < 0 ? ~(v << 1) : v << 1;
        while (v >= 0x20) {
            sb.append((char) ((0x20 | (v & 0x1F)) + 63));
            v >>= 5;
        }
        sb.append((char) (v + 63));
    }

    /** A plain PNG of one colour with a darker frame. */
    static byte[] png(int w, int h, int rgb) {
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(new Color(rgb));
        g.fillRect(0, 0, w, h);
        g.setColor(new Color(rgb).darker());
        g.drawRect(0, 0, w - 1, h - 1);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(img, "png", out);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return out.toByteArray();
    }
}
