/*
 * dispatch picks a handler by how the path ends, and all handlers share PLACES, which is built
 * once from places.json and the bus stops. For each line, directions chooses the boarding and
 * alighting pair with the least total walking. route then turns that pair into a leg with
 * clock-based times, steps and an encoded polyline.
 */
package com.cytario.elpasosunmetro.stubs;

import java.time.Instant;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import okhttp3.HttpUrl;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;

import org.json.JSONArray;
import org.json.JSONObject;

import static com.cytario.elpasosunmetro.stubs.BusesDispatcher.*;

/**
 * Stands in for Google's web APIs (maps.googleapis.com/maps/api/): place autocomplete, place details
 * and geocode over a gazetteer of stubs/data/places.json and the bus stops, and transit directions
 * from the stops and timetable: walk to a stop of a line, ride it, walk on; one route per line with
 * stops within MAX_WALK_METERS of both ends in the riding order, the three that arrive first.
 * Walks go along the latitude, then along the longitude, as on a street grid.
 */
public class GoogleApiDispatcher extends Dispatcher {

    static final double WALK_METERS_PER_SECOND = 1.3;
    static final double MAX_WALK_METERS = 800;
    static final List<JSONObject> PLACES = places();

    static List<JSONObject> places() {
        try {
            List<JSONObject> places = new ArrayList<>();
            JSONArray gazetteer = (JSONArray) load("places.json");
            for (int i = 0; i < gazetteer.length(); i++) {
                JSONObject p = gazetteer.getJSONObject(i);
                places.add(p.put("place_id", "place-" + norm(p.getString("name")).replace(' ', '-')));
            }
            for (int i = 0; i < STOPS.length(); i++) {
                JSONObject s = STOPS.getJSONObject(i);
                places.add(new JSONObject().put("place_id", "stop-" + s.getString("stop_id")).put("name", s.getString("name"))
                        .put("address", s.getString("description") + ", El Paso, TX, USA").put("lat", s.getDouble("lat")).put("lng", s.getDouble("lng")));
            }
            return places;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static String norm(String text) {
        return text.toLowerCase(Locale.US).replaceAll("[^a-z0-9]+", " ").trim();
    }

    /** The place a text names: the longest place name it starts with, or the place whose street address it holds. */
    static JSONObject resolve(String text) throws Exception {
        JSONObject best = null;
        String n = norm(String.valueOf(text));
        for (JSONObject p : PLACES) {
            String name = norm(p.getString("name"));
            if ((n.startsWith(name) || n.contains(norm(p.getString("address").split(",")[0])))
                    && (best == null || name.length() > norm(best.getString("name")).length())) {
                best = p;
            }
        }
        return best;
    }

    static JSONObject place(JSONObject p) throws Exception {
        return new JSONObject().put("place_id", p.getString("place_id")).put("name", p.getString("name"))
                .put("formatted_address", p.getString("address"))
                .put("geometry", new JSONObject().put("location", new JSONObject().put("lat", p.getDouble("lat")).put("lng", p.getDouble("lng"))));
    }

    static MockResponse answer(JSONObject body, boolean found) throws Exception {
        return json(200, body.put("status", found ? "OK" : "ZERO_RESULTS"));
    }

    /**
     * Google's services refuse a request without a valid key with REQUEST_DENIED, but this stub
     * ignores the key parameter. Place details here also ignores fields and always returns id,
     * name, address and geometry, where Google returns only the fields asked for.
     */
    @Override
    public MockResponse dispatch(RecordedRequest request) {
        HttpUrl url = request.getRequestUrl();
        String path = url.encodedPath();
        try {
            if (path.endsWith("/place/autocomplete/json")) {
                String input = norm(String.valueOf(url.queryParameter("input")));
                JSONArray predictions = new JSONArray();
                // Predictions here carry only place_id, description and structured_formatting.
                // Google's also carry matched_substrings, terms and types, which are absent in
                // this stub.
                for (JSONObject p : PLACES) {
                    String name = p.getString("name"), address = p.getString("address");
                    if (!input.isEmpty() && predictions.length() < 5 && (" " + norm(name + " " + address)).contains(" " + input)) {
                        predictions.put(new JSONObject().put("place_id", p.getString("place_id")).put("description", name + ", " + address)
                                .put("structured_formatting", new JSONObject().put("main_text", name).put("secondary_text", address)));
                    }
                }
                return answer(new JSONObject().put("predictions", predictions), predictions.length() > 0);
            }
            if (path.endsWith("/place/details/json")) {
                for (JSONObject p : PLACES) {
                    if (p.getString("place_id").equals(url.queryParameter("place_id"))) {
                        return answer(new JSONObject().put("result", place(p)), true);
                    }
                }
                return json(200, new JSONObject().put("status", "NOT_FOUND"));
            }
            // Results here hold a name but no address_components or types, unlike Google's
            // geocoder, whose results have those and no name.
            if (path.endsWith("/geocode/json")) {
                JSONObject p = resolve(url.queryParameter("address"));
                return answer(new JSONObject().put("results", p == null ? new JSONArray() : new JSONArray().put(place(p))), p != null);
            }
            // Every request is answered as transit from the current clock, ignoring mode,
            // departure_time, arrival_time and alternatives. Up to three routes come back, where
            // Google returns one unless alternatives is true.
            if (path.endsWith("/directions/json")) {
                return directions(resolve(url.queryParameter("origin")), resolve(url.queryParameter("destination")));
            }
            return json(404, new JSONObject().put("status", "INVALID_REQUEST"));
        } catch (Exception e) {
            return json(500, "{\"status\":\"UNKNOWN_ERROR\"}");
        }
    }

    static MockResponse directions(JSONObject from, JSONObject to) throws Exception {
        if (from == null || to == null) {
            return json(200, new JSONObject().put("status", "NOT_FOUND").put("routes", new JSONArray()));
        }
        List<JSONObject> routes = new ArrayList<>();
        JSONArray lines = TIMETABLE.getJSONArray("lines");
        for (int l = 0; l < lines.length(); l++) {
            int[] best = null;
            double bestWalk = 0;
            for (int d = 0; d < 2; d++) {
                List<String> ids = stopIds(lines.getJSONObject(l), d);
                for (int i = 0; i < ids.size(); i++) {
                    double in = length(walkPath(latLng(from), latLng(stop(ids.get(i)))));
                    for (int j = i + 1; j < ids.size() && in <= MAX_WALK_METERS; j++) {
                        double out = length(walkPath(latLng(stop(ids.get(j))), latLng(to)));
                        if (out <= MAX_WALK_METERS && (best == null || in + out < bestWalk)) {
                            best = new int[]{d, i, j};
                            bestWalk = in + out;
                        }
                    }
                }
            }
            if (best != null) {
                routes.add(route(lines.getJSONObject(l), best[0], best[1], best[2], from, to));
            }
        }
        routes.sort(Comparator.comparingLong(r -> r.optJSONArray("legs").optJSONObject(0).optJSONObject("arrival_time").optLong("value")));
        JSONArray answer = new JSONArray();
        for (JSONObject r : routes.subList(0, Math.min(3, routes.size()))) {
            answer.put(r);
        }
        return answer(new JSONObject().put("routes", answer), answer.length() > 0);
    }

    static JSONObject route(JSONObject line, int direction, int i, int j, JSONObject from, JSONObject to) throws Exception {
        List<String> ids = stopIds(line, direction);
        JSONObject board = stop(ids.get(i)), alight = stop(ids.get(j));
        List<double[]> all = new ArrayList<>();
        JSONObject walkIn = walk(all, latLng(from), latLng(board), "Walk to " + board.getString("name"));
        List<double[]> ride = new ArrayList<>();
        for (int k = i; k <= j; k++) {
            ride.add(latLng(stop(ids.get(k))));
        }
        all.addAll(ride);
        JSONObject walkOut = walk(all, latLng(alight), latLng(to), "Walk to " + to.getString("name"));

        // The first trip that leaves the boarding stop after the walk there; after the last, tomorrow's first.
        long walkInSeconds = walkIn.getJSONObject("duration").getLong("value");
        ZonedDateTime now = ZonedDateTime.now(clock);
        long day = now.toLocalDate().atStartOfDay(now.getZone()).toEpochSecond();
        List<Integer> departures = times(line, ids, i), arrivals = times(line, ids, j);
        int n = 0;
        while (n < departures.size() && day + departures.get(n) * 60L < now.toEpochSecond() + walkInSeconds) {
            n++;
        }
        if (n == departures.size()) {
            n = 0;
            day = now.toLocalDate().plusDays(1).atStartOfDay(now.getZone()).toEpochSecond();
        }
        long departs = day + departures.get(n) * 60L, arrives = day + arrivals.get(n) * 60L;

        String name = line.getString("name");
        String headsign = stop(ids.get(ids.size() - 1)).getString("name");
        JSONObject transit = step(ride, arrives - departs, "Bus towards " + headsign, "TRANSIT");
        transit.put("transit_details", new JSONObject()
                .put("departure_stop", new JSONObject().put("name", board.getString("name")))
                .put("arrival_stop", new JSONObject().put("name", alight.getString("name")))
                .put("departure_time", time(departs)).put("arrival_time", time(arrives)).put("headsign", headsign).put("num_stops", j - i)
                .put("line", new JSONObject().put("name", name).put("short_name", name.substring(0, name.indexOf(' ')))
                        .put("color", line.getString("color")).put("text_color", "#ffffff")
                        .put("agencies", new JSONArray().put(new JSONObject().put("name", TIMETABLE.getString("agency"))))
                        .put("vehicle", new JSONObject().put("type", "BUS"))));

        long start = departs - walkInSeconds, end = arrives + walkOut.getJSONObject("duration").getLong("value");
        JSONArray steps = new JSONArray().put(walkIn).put(transit).put(walkOut);
        double fare = TIMETABLE.getDouble("fare");
        JSONObject leg = new JSONObject().put("departure_time", time(start)).put("arrival_time", time(end))
                .put("distance", distance(length(all))).put("duration", duration(end - start))
                .put("start_address", from.getString("address")).put("end_address", to.getString("address")).put("steps", steps);
        return new JSONObject().put("summary", name).put("legs", new JSONArray().put(leg))
                .put("fare", new JSONObject().put("currency", "USD").put("value", fare).put("text", String.format(Locale.US, "$%.2f", fare)))
                .put("overview_polyline", new JSONObject().put("points", encode(all)));
    }

    static List<double[]> walkPath(double[] a, double[] b) {
        return Arrays.asList(a, new double[]{b[0], a[1]}, b);
    }

    static double length(List<double[]> points) {
        double meters = 0;
        for (int k = 1; k < points.size(); k++) {
            meters += meters(points.get(k - 1), points.get(k));
        }
        return meters;
    }

    /** A walking step from a to b with its turn-by-turn sub-steps; adds its points to all. */
    static JSONObject walk(List<double[]> all, double[] a, double[] b, String html) throws Exception {
        List<double[]> path = walkPath(a, b);
        double[] corner = path.get(1);
        boolean north = b[0] > a[0], east = b[1] > a[1];
        JSONArray turns = new JSONArray();
        if (meters(a, corner) >= 1) {
            turns.put(walkStep("Head <b>" + (north ? "north" : "south") + "</b>", a, corner));
        }
        if (meters(corner, b) >= 1) {
            turns.put(walkStep(turns.length() == 0 ? "Head <b>" + (east ? "east" : "west") + "</b>"
                    : "Turn <b>" + (north == east ? "right" : "left") + "</b>", corner, b));
        }
        all.addAll(path);
        return walkStep(html, a, corner, b).put("steps", turns);
    }

    static JSONObject walkStep(String html, double[]... points) throws Exception {
        List<double[]> path = Arrays.asList(points);
        return step(path, Math.round(length(path) / WALK_METERS_PER_SECOND), html, "WALKING");
    }

    static JSONObject step(List<double[]> points, long seconds, String html, String mode) throws Exception {
        return new JSONObject().put("distance", distance(length(points))).put("duration", duration(seconds)).put("html_instructions", html)
                .put("polyline", new JSONObject().put("points", encode(points))).put("travel_mode", mode);
    }

    static JSONObject distance(double meters) throws Exception {
        String text = meters < 160 ? Math.round(meters * 3.28084) + " ft" : String.format(Locale.US, "%.1f mi", meters / 1609.344);
        return new JSONObject().put("text", text).put("value", Math.round(meters));
    }

    static JSONObject duration(long seconds) throws Exception {
        long minutes = Math.max(1, Math.round(seconds / 60.0)), h = minutes / 60, m = minutes % 60;
        String text = (h > 0 ? h + (h > 1 ? " hours" : " hour") : "") + (h > 0 && m > 0 ? " " : "")
                + (m > 0 ? m + (m > 1 ? " mins" : " min") : "");
        return new JSONObject().put("text", text).put("value", seconds);
    }

    /**
     * Google's transit time objects also carry time_zone; these give only text and value.
     */
    static JSONObject time(long epochSecond) throws Exception {
        ZonedDateTime t = ZonedDateTime.ofInstant(Instant.ofEpochSecond(epochSecond), clock.getZone());
        return new JSONObject().put("text", t.format(DateTimeFormatter.ofPattern("h:mm a", Locale.US))).put("value", epochSecond);
    }

    /** Google's encoded polyline: each coordinate's change in 1e-5 degrees, zigzag-signed, in 5-bit groups. */
    static String encode(List<double[]> points) {
        StringBuilder out = new StringBuilder();
        long lastLat = 0, lastLng = 0;
        for (double[] p : points) {
            long lat = Math.round(p[0] * 1e5), lng = Math.round(p[1] * 1e5);
            for (long v : new long[]{lat - lastLat, lng - lastLng}) {
                v = v < 0 ? ~(v << 1) : v << 1;
                while (v >= 0x20) {
                    out.append((char) ((0x20 | (v & 0x1f)) + 63));
                    v >>= 5;
                }
                out.append((char) (v + 63));
            }
            lastLat = lat;
            lastLng = lng;
        }
        return out.toString();
    }
}
