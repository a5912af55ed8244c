/*
 * STOPS and TIMETABLE are read once, when the class initialises, from stubs/data relative to the
 * JVM's working directory; a read or parse failure aborts that initialisation. get_bus_stops.ws
 * returns the stops array as loaded. get_stop_times.ws gathers the stop's times from every line
 * and direction into a sorted set, so a time two lines share is listed once, and an unknown or
 * absent stop_id gets a 404. Times past midnight wrap when formatted, so 1450 minutes shows as
 * 12:10 AM.
 */
package com.cytario.elpasosunmetro.stubs;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Clock;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.TreeSet;

import okhttp3.HttpUrl;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Stands in for the transit backend's bus service (transit-app.example/api/buses/): the stops and each
 * stop's times today, from stubs/data/stops.json and timetable.json. Also holds the timetable reckoning
 * the bus-times and Google stand-ins share: a line's trips leave its first stop from "first" to "last"
 * every "headway" minutes (the second direction runs the stops in reverse) and reach each later stop
 * after its distance along the line at BUS_METERS_PER_MINUTE.
 */
public class BusesDispatcher extends Dispatcher {

    /** The service clock, in the JVM's zone as the app displays; a test may fix it. */
    public static Clock clock = Clock.systemDefaultZone();

    static final double BUS_METERS_PER_MINUTE = 220;
    static final JSONArray STOPS = (JSONArray) load("stops.json");
    static final JSONObject TIMETABLE = (JSONObject) load("timetable.json");

    static Object load(String name) {
        try {
            return new JSONTokener(new String(Files.readAllBytes(Paths.get("stubs/data", name)), StandardCharsets.UTF_8)).nextValue();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static MockResponse json(int code, Object body) {
        return new MockResponse().setResponseCode(code).setHeader("Content-Type", "application/json").setBody(body.toString());
    }

    static MockResponse fail(int code, String message) {
        return json(code, "{\"status\":\"fail\",\"message\":" + JSONObject.quote(message) + "}");
    }

    /** The stop with this stop_id or code, or null. */
    static JSONObject stop(String id) throws Exception {
        for (int i = 0; i < STOPS.length(); i++) {
            JSONObject s = STOPS.getJSONObject(i);
            if (s.getString("stop_id").equals(id) || s.getString("code").equals(id)) {
                return s;
            }
        }
        return null;
    }

    static double[] latLng(JSONObject o) throws Exception {
        return new double[]{o.getDouble("lat"), o.getDouble("lng")};
    }

    static double meters(double[] a, double[] b) {
        double dy = (a[0] - b[0]) * 111320;
        double dx = (a[1] - b[1]) * 111320 * Math.cos(Math.toRadians((a[0] + b[0]) / 2));
        return Math.hypot(dx, dy);
    }

    static List<String> stopIds(JSONObject line, int direction) throws Exception {
        JSONArray a = line.getJSONArray("stops");
        List<String> ids = new ArrayList<>();
        for (int i = 0; i < a.length(); i++) {
            ids.add(a.getString(i));
        }
        if (direction == 1) {
            Collections.reverse(ids);
        }
        return ids;
    }

    /** Minutes after midnight at which each of the day's trips is at stop k of the direction. */
    static List<Integer> times(JSONObject line, List<String> ids, int k) throws Exception {
        double along = 0;
        for (int i = 1; i <= k; i++) {
            along += meters(latLng(stop(ids.get(i - 1))), latLng(stop(ids.get(i))));
        }
        int offset = (int) Math.round(along / BUS_METERS_PER_MINUTE);
        List<Integer> times = new ArrayList<>();
        int last = minutes(line.getString("last"));
        for (int t = minutes(line.getString("first")); t <= last; t += line.getInt("headway")) {
            times.add(t + offset);
        }
        return times;
    }

    static int minutes(String hhmm) {
        String[] p = hhmm.split(":");
        return Integer.parseInt(p[0]) * 60 + Integer.parseInt(p[1]);
    }

    static int nowMinutes() {
        LocalTime now = LocalTime.now(clock);
        return now.getHour() * 60 + now.getMinute();
    }

    static String format(int minutes, String pattern) {
        return LocalTime.of(minutes / 60 % 24, minutes % 60).format(DateTimeFormatter.ofPattern(pattern, Locale.US));
    }

    @Override
    public MockResponse dispatch(RecordedRequest request) {
        HttpUrl url = request.getRequestUrl();
        try {
            if (url.encodedPath().endsWith("/get_bus_stops.ws")) {
                return json(200, new JSONObject().put("status", "success").put("result", STOPS));
            }
            if (url.encodedPath().endsWith("/get_stop_times.ws")) {
                String id = url.queryParameter("stop_id");
                JSONObject s = id == null ? null : stop(id);
                if (s == null) {
                    return fail(404, "No stop with id " + id);
                }
                TreeSet<Integer> all = new TreeSet<>();
                JSONArray lines = TIMETABLE.getJSONArray("lines");
                for (int i = 0; i < lines.length(); i++) {
                    for (int d = 0; d < 2; d++) {
                        List<String> ids = stopIds(lines.getJSONObject(i), d);
                        int k = ids.indexOf(s.getString("stop_id"));
                        if (k >= 0) {
                            all.addAll(times(lines.getJSONObject(i), ids, k));
                        }
                    }
                }
                JSONArray result = new JSONArray();
                for (int t : all) {
                    result.put(new JSONObject().put("arrival_time", format(t, "h:mm a")));
                }
                return json(200, new JSONObject().put("status", "success").put("result", result));
            }
            return fail(404, "Not found");
        } catch (Exception e) {
            return fail(500, String.valueOf(e));
        }
    }
}
