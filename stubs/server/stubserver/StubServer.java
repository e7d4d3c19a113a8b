/*
 * Answers the app's Foursquare v2 and Google Places requests from the fixed venues in
 * /venues.json, with replies shaped like those services' JSON. Every image it sends is the same 16
 * by 16 PNG made at start-up. handle routes each path to foursquare, places or placesPhoto, and
 * near does the distance and category filtering both services share. Credentials are only checked
 * for presence: any client_id and client_secret, or any key, is accepted, whereas the real
 * services reject unknown ones.
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

/**
 * The stand-in server that replaces the Foursquare API v2 and the Google Places web service for
 * the tests and the start command (nothing here reaches the internet). It serves the made-up
 * venues of /venues.json (stubs/data, on the test class path) on 127.0.0.1, answering from the
 * request: Foursquare venues/search and venues/{id}; Places nearbysearch/json, details/json and
 * photo. Every photo or icon URL it hands out points back at it, under img/, and is a small
 * one-colour PNG. Run main to keep it up by hand (port from args[0], default a free one).
 */
public class StubServer {

    public static final double CENTER_LAT = 1.3000;
    public static final double CENTER_LNG = 103.8000;

    private static final String NO_KEY = "You must use an API key to authenticate each request to Google Maps Platform APIs.";

    private final HttpServer server;
    private final String base;
    private final JSONObject categories;
    private final List<JSONObject> venues = new ArrayList<>();
    private final byte[] png;

    private StubServer(HttpServer server) throws IOException {
        this.server = server;
        base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        try (InputStream in = StubServer.class.getResourceAsStream("/venues.json")) {
            JSONObject data = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            categories = data.getJSONObject("categories");
            JSONArray array = data.getJSONArray("venues");
            for (int i = 0; i < array.length(); i++) venues.add(array.getJSONObject(i));
        } catch (JSONException e) {
            throw new IOException("bad /venues.json", e);
        }
        BufferedImage image = new BufferedImage(16, 16, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 16; x++) for (int y = 0; y < 16; y++) image.setRGB(x, y, new Color(0xE0, 0x6C, 0x2B).getRGB());
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        png = out.toByteArray();
        server.createContext("/", this::handle);
        server.start();
    }

    /** Port 0 takes a free port; binds 127.0.0.1 only. */
    public static StubServer start(int port) throws IOException {
        return new StubServer(HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0));
    }

    public String foursquareBaseUrl() {
        return base + "foursquare/v2/";
    }

    public String placesBaseUrl() {
        return base + "places/";
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        StubServer stub = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("Foursquare: " + stub.foursquareBaseUrl());
        System.out.println("Places: " + stub.placesBaseUrl());
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            Map<String, String> q = query(exchange.getRequestURI().getRawQuery());
            if (path.startsWith("/img/")) {
                send(exchange, 200, "image/png", png);
            } else if (path.equals("/foursquare/v2/venues/search")) {
                foursquare(exchange, q, null);
            } else if (path.startsWith("/foursquare/v2/venues/")) {
                foursquare(exchange, q, path.substring("/foursquare/v2/venues/".length()));
            } else if (path.equals("/places/photo")) {
                placesPhoto(exchange, q);
            } else if (path.equals("/places/nearbysearch/json") || path.equals("/places/details/json")) {
                places(exchange, q, path.contains("details"));
            } else {
                send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            }
        } catch (JSONException | RuntimeException e) {
            send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    // ---- Foursquare API v2

    /** venueId null: venues/search; otherwise venues/{venueId}. */
    private void foursquare(HttpExchange exchange, Map<String, String> q, String venueId) throws IOException, JSONException {
        JSONObject response = new JSONObject();
        if (q.get("client_id") == null || q.get("client_secret") == null) {
            foursquareError(exchange, "invalid_auth", "Missing access credentials.");
            return;
        }
        if (venueId != null) {
            JSONObject venue = find(venueId);
            if (venue == null) {
                foursquareError(exchange, "param_error", "Value " + venueId + " is invalid for venue id");
                return;
            }
            response.put("venue", foursquareVenue(venue, null));
        } else {
            double[] ll = latLng(q.get("ll"));
            if (ll == null) {
                foursquareError(exchange, "param_error", "ll must be of the form XX.XX,YY.YY (received " + q.get("ll") + ")");
                return;
            }
            String[] categoryIds = q.get("categoryId") == null ? null : q.get("categoryId").split(",");
            int limit = Math.min(q.get("limit") == null ? 30 : Integer.parseInt(q.get("limit")), 50);
            JSONArray found = new JSONArray();
            for (JSONObject venue : near(ll, q.get("radius"), categoryIds, limit)) {
                found.put(foursquareVenue(venue, ll));
            }
            response.put("venues", found);
        }
        JSONObject answer = new JSONObject().put("meta", new JSONObject().put("code", 200).put("requestId", "stub"));
        sendJson(exchange, 200, answer.put("response", response));
    }

    private void foursquareError(HttpExchange exchange, String type, String detail) throws IOException, JSONException {
        JSONObject meta = new JSONObject().put("code", 400).put("errorType", type).put("errorDetail", detail)
                .put("requestId", "stub");
        sendJson(exchange, 400, new JSONObject().put("meta", meta).put("response", new JSONObject()));
    }

    /** The compact venue of a search (with its distance from ll), or the full one of details (ll null). */
    private JSONObject foursquareVenue(JSONObject v, double[] ll) throws JSONException {
        JSONObject category = categories.getJSONObject(v.getString("categoryId"));
        JSONObject location = new JSONObject().put("address", v.getString("address"))
                .put("crossStreet", v.optString("crossStreet", null)).put("lat", v.getDouble("lat"))
                .put("lng", v.getDouble("lng"));
        if (ll != null) location.put("distance", distance(ll, v));
        location.put("postalCode", v.getString("postalCode")).put("cc", "SG").put("city", v.getString("city"))
                .put("country", "Singapore").put("formattedAddress", new JSONArray()
                        .put(v.getString("address") + (v.has("crossStreet") ? " (" + v.getString("crossStreet") + ")" : ""))
                        .put(v.getString("city") + " " + v.getString("postalCode")).put("Singapore"));
        JSONObject contact = new JSONObject().put("phone", v.optString("phone", null))
                .put("formattedPhone", v.optString("formattedPhone", null));
        JSONArray tips = v.getJSONArray("tips");
        // Unlike Foursquare's live figures, verified and hereNow are fixed, and the counts are
        // derived from ratingSignals. For example, 12 signals give 84 checkins and 36 users, and a
        // venue without ratingSignals gets 0 for both.
        JSONObject venue = new JSONObject().put("id", v.getString("id")).put("name", v.getString("name"))
                .put("contact", contact).put("location", location)
                .put("categories", new JSONArray().put(new JSONObject().put("id", v.getString("categoryId"))
                        .put("name", category.getString("name")).put("shortName", category.getString("name"))
                        .put("icon", new JSONObject().put("prefix", base + "img/categories/" + category.getString("googleType") + "_")
                                .put("suffix", ".png")).put("primary", true)))
                .put("verified", false)
                .put("stats", new JSONObject().put("checkinsCount", v.optInt("ratingSignals") * 7)
                        .put("usersCount", v.optInt("ratingSignals") * 3).put("tipCount", tips.length()))
                .put("url", v.optString("url", null))
                .put("hereNow", new JSONObject().put("count", 0).put("summary", "Nobody here").put("groups", new JSONArray()));
        if (ll != null) return venue;

        JSONArray photoItems = new JSONArray();
        JSONArray photos = v.getJSONArray("photos");
        for (int i = 0; i < photos.length(); i++) {
            JSONObject photo = photos.getJSONObject(i);
            photoItems.put(new JSONObject().put("id", photo.getString("id")).put("createdAt", v.getLong("createdAt"))
                    .put("prefix", base + "img/").put("suffix", "/" + photo.getString("id") + ".png")
                    .put("width", photo.getInt("width")).put("height", photo.getInt("height")).put("visibility", "public"));
        }
        JSONArray tipItems = new JSONArray();
        for (int i = 0; i < tips.length(); i++) {
            JSONObject tip = tips.getJSONObject(i);
            tipItems.put(new JSONObject().put("id", tip.getString("id")).put("createdAt", tip.getLong("createdAt"))
                    .put("text", tip.getString("text")).put("type", "user")
                    .put("user", new JSONObject().put("id", "u" + tip.getString("id")).put("firstName", tip.getString("user"))));
        }
        String slug = v.getString("name").toLowerCase().replaceAll("[^a-z0-9]+", "-");
        venue.put("canonicalUrl", base + "foursquare/v/" + slug + "/" + v.getString("id"))
                .put("shortUrl", base + "foursquare/v/" + v.getString("id")).put("timeZone", "Asia/Singapore")
                .put("createdAt", v.getLong("createdAt")).put("like", false).put("dislike", false)
                .put("beenHere", new JSONObject().put("count", 0).put("marked", false))
                .put("mayor", new JSONObject().put("count", 0))
                .put("photos", new JSONObject().put("count", photoItems.length()).put("groups", photoItems.length() == 0
                        ? new JSONArray() : new JSONArray().put(new JSONObject().put("type", "venue").put("name", "Venue photos")
                        .put("count", photoItems.length()).put("items", photoItems))))
                .put("tips", new JSONObject().put("count", tipItems.length()).put("groups", tipItems.length() == 0
                        ? new JSONArray() : new JSONArray().put(new JSONObject().put("type", "others").put("name", "All tips")
                        .put("count", tipItems.length()).put("items", tipItems))));
        if (v.has("rating")) {
            double rating = v.getDouble("rating");
            venue.put("rating", rating).put("ratingColor", rating >= 8 ? "00B551" : rating >= 7 ? "73CF42" : "C5DE35")
                    .put("ratingSignals", v.getInt("ratingSignals"));
        }
        return venue;
    }

    // ---- Google Places web service

    private void places(HttpExchange exchange, Map<String, String> q, boolean details) throws IOException, JSONException {
        JSONObject answer = new JSONObject().put("html_attributions", new JSONArray());
        if (q.get("key") == null) {
            if (!details) answer.put("results", new JSONArray());
            sendJson(exchange, 200, answer.put("error_message", NO_KEY).put("status", "REQUEST_DENIED"));
            return;
        }
        if (details) {
            JSONObject venue = q.get("placeid") == null ? null : find(q.get("placeid").replaceFirst("^pl", ""));
            if (venue != null) answer.put("result", placesResult(venue, true));
            sendJson(exchange, 200, answer.put("status", venue != null ? "OK" : q.get("placeid") == null ? "INVALID_REQUEST" : "NOT_FOUND"));
            return;
        }
        double[] ll = latLng(q.get("location"));
        JSONArray results = new JSONArray();
        if (ll == null || q.get("radius") == null) {
            sendJson(exchange, 200, answer.put("results", results).put("status", "INVALID_REQUEST"));
            return;
        }
        // Results are ordered nearest first and cut at 20, with no next_page_token, and any type
        // or keyword filter is ignored. Places ranks by prominence by default and pages further
        // results.
        for (JSONObject venue : near(ll, q.get("radius"), null, 20)) results.put(placesResult(venue, false));
        sendJson(exchange, 200, answer.put("results", results).put("status", results.length() > 0 ? "OK" : "ZERO_RESULTS"));
    }

    /** A nearbysearch result, or with full the details result. Ratings are on Places' 1 to 5 scale. */
    private JSONObject placesResult(JSONObject v, boolean full) throws JSONException {
        String type = categories.getJSONObject(v.getString("categoryId")).getString("googleType");
        JSONArray types = new JSONArray().put(type);
        if (isIn(v, "4d4b7105d754a06374d81259")) types.put("food");
        types.put("point_of_interest").put("establishment");
        JSONArray photos = new JSONArray();
        JSONArray data = v.getJSONArray("photos");
        for (int i = 0; i < data.length(); i++) {
            JSONObject photo = data.getJSONObject(i);
            photos.put(new JSONObject().put("height", photo.getInt("height")).put("width", photo.getInt("width"))
                    .put("html_attributions", new JSONArray().put("<a href=\"" + base + "\">stub server</a>"))
                    .put("photo_reference", photo.getString("id")));
        }
        String vicinity = v.getString("address") + ", " + v.getString("city");
        // open_now is true for every venue, whatever its hours, unlike Places.
        JSONObject result = new JSONObject()
                .put("geometry", new JSONObject().put("location", new JSONObject().put("lat", v.getDouble("lat")).put("lng", v.getDouble("lng"))))
                .put("icon", base + "img/icons/" + type + ".png").put("id", "g" + v.getString("id"))
                .put("name", v.getString("name")).put("opening_hours", new JSONObject().put("open_now", true))
                .put("photos", photos).put("place_id", "pl" + v.getString("id"))
                .put("reference", "ref" + v.getString("id")).put("scope", "GOOGLE").put("types", types)
                .put("vicinity", vicinity);
        // The rating is the venue's 0 to 10 score halved and rounded to one decimal: 8.7 gives
        // round(43.5) = 44, so 4.4. Places computes its rating from its own user reviews instead.
        if (v.has("rating")) result.put("rating", Math.round(v.getDouble("rating") * 5) / 10.0);
        if (!full) return result;

        JSONArray reviews = new JSONArray();
        JSONArray tips = v.getJSONArray("tips");
        for (int i = 0; i < tips.length(); i++) {
            JSONObject tip = tips.getJSONObject(i);
            reviews.put(new JSONObject().put("author_name", tip.getString("user")).put("language", "en")
                    .put("rating", v.has("rating") ? (int) Math.round(v.getDouble("rating") / 2) : 3)
                    .put("text", tip.getString("text")).put("time", tip.getLong("createdAt")));
        }
        JSONArray events = new JSONArray();
        JSONArray eventData = v.optJSONArray("events");
        for (int i = 0; eventData != null && i < eventData.length(); i++) {
            JSONObject event = eventData.getJSONObject(i);
            events.put(new JSONObject().put("event_id", event.getString("id")).put("start_time", event.getLong("startTime"))
                    .put("summary", event.getString("summary")).put("url", base + "places/events/" + event.getString("id")));
        }
        String phone = v.optString("formattedPhone", null);
        return result.put("address_components", new JSONArray()
                        .put(component(v.getString("address"), "route"))
                        .put(component(v.getString("city"), "locality"))
                        .put(component(v.getString("postalCode"), "postal_code")))
                .put("events", events)
                .put("formatted_address", v.getString("address") + ", " + v.getString("city") + " " + v.getString("postalCode"))
                .put("formatted_phone_number", phone == null ? null : phone.replaceFirst("^\\+\\d+ ", ""))
                .put("international_phone_number", phone).put("reviews", reviews)
                .put("url", base + "places/maps?cid=" + v.getString("id")).put("website", v.optString("url", null));
    }

    private static JSONObject component(String name, String type) throws JSONException {
        return new JSONObject().put("long_name", name).put("short_name", name).put("types", new JSONArray().put(type));
    }

    /** photoreference and maxwidth or maxheight are required; the image is the placeholder PNG. */
    private void placesPhoto(HttpExchange exchange, Map<String, String> q) throws IOException, JSONException {
        boolean known = false;
        for (JSONObject venue : venues) {
            JSONArray photos = venue.getJSONArray("photos");
            for (int i = 0; i < photos.length(); i++) known |= photos.getJSONObject(i).getString("id").equals(q.get("photoreference"));
        }
        if (q.get("key") == null) {
            send(exchange, 403, "text/plain", NO_KEY.getBytes(StandardCharsets.UTF_8));
        } else if (!known || (q.get("maxwidth") == null && q.get("maxheight") == null)) {
            send(exchange, 400, "text/plain", "INVALID_REQUEST".getBytes(StandardCharsets.UTF_8));
        } else {
            // Places answers a photo request with a redirect to an image scaled to fit maxwidth or
            // maxheight. Here the same PNG comes back directly with status 200, whatever size is
            // asked for.
            send(exchange, 200, "image/png", png);
        }
    }

    // ---- the venues

    private JSONObject find(String id) throws JSONException {
        for (JSONObject venue : venues) if (venue.getString("id").equals(id)) return venue;
        return null;
    }

    /** Within radius metres of ll (any distance without a radius), in one of categoryIds (null: any), nearest first. */
    private List<JSONObject> near(double[] ll, String radius, String[] categoryIds, int limit) throws JSONException {
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject venue : venues) {
            boolean inCategory = categoryIds == null;
            for (int i = 0; !inCategory && i < categoryIds.length; i++) inCategory = isIn(venue, categoryIds[i].trim());
            if (inCategory && (radius == null || distance(ll, venue) <= Double.parseDouble(radius))) found.add(venue);
        }
        found.sort(Comparator.comparingLong(venue -> distance(ll, venue)));
        return found.subList(0, Math.min(limit, found.size()));
    }

    /** The venue's category is categoryId or a child of it. */
    private boolean isIn(JSONObject venue, String categoryId) throws JSONException {
        String own = venue.getString("categoryId");
        return own.equals(categoryId) || categoryId.equals(categories.getJSONObject(own).optString("parent", null));
    }

    /** Great-circle distance in whole metres. */
    private static long distance(double[] ll, JSONObject venue) {
        double lat1 = Math.toRadians(ll[0]), lat2 = Math.toRadians(venue.optDouble("lat"));
        double dLat = lat2 - lat1, dLng = Math.toRadians(venue.optDouble("lng") - ll[1]);
        double a = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(lat1) * Math.cos(lat2) * Math.pow(Math.sin(dLng / 2), 2);
        return Math.round(2 * 6371000 * Math.asin(Math.sqrt(a)));
    }

    private static double[] latLng(String value) {
        try {
            String[] parts = value.split(",");
            return new double[]{Double.parseDouble(parts[0]), Double.parseDouble(parts[1])};
        } catch (RuntimeException e) {
            return null;
        }
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> params = new HashMap<>();
        if (raw == null) return params;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) params.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                    URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return params;
    }

    private static void sendJson(HttpExchange exchange, int status, JSONObject body) throws IOException {
        send(exchange, status, "application/json; charset=UTF-8", body.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
