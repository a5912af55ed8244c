/*
 * Goes through every timetable line in both directions through the stop and pools each direction's
 * upcoming times, up to the per-line cap. It then sorts the pool and trims it to NumStopTimes
 * before formatting. Times are compared with the clock only as minutes of today, and an unknown
 * StopId yields empty lists rather than an error.
 */
package com.cytario.elpasosunmetro.stubs;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;

import org.json.JSONArray;
import org.json.JSONObject;

import static com.cytario.elpasosunmetro.stubs.BusesDispatcher.*;

/**
 * Stands in for the bus-times service (bus-times.example and go.citybus.example, POST /InfoWeb,
 * method GetBusTimes): a stop's next departures per line and direction from the timetable and the
 * clock, at most NumTimesPerLine per line and NumStopTimes in all. A line with no more trips today is
 * left out, as is one whose last stop this is when SuppressLinesUnloadOnly is "1".
 */
public class BusTimesDispatcher extends Dispatcher {

    @Override
    public MockResponse dispatch(RecordedRequest request) {
        try {
            JSONObject body = new JSONObject(request.getBody().readUtf8());
            if (!request.getRequestUrl().encodedPath().equals("/InfoWeb") || !body.optString("method").equals("GetBusTimes")) {
                return fail(404, "Unknown method " + body.optString("method"));
            }
            JSONObject params = body.getJSONObject("params").getJSONObject("linesRequest");
            JSONObject stop = stop(params.optString("StopId"));
            int perLine = params.optInt("NumTimesPerLine", 10);
            int now = nowMinutes();
            JSONArray lines = new JSONArray();
            List<int[]> times = new ArrayList<>();
            JSONArray all = TIMETABLE.getJSONArray("lines");
            for (int i = 0; stop != null && i < all.length(); i++) {
                JSONObject line = all.getJSONObject(i);
                for (int d = 0; d < 2; d++) {
                    List<String> ids = stopIds(line, d);
                    int k = ids.indexOf(stop.getString("stop_id"));
                    if (k < 0 || k == ids.size() - 1 && params.optString("SuppressLinesUnloadOnly").equals("1")) {
                        continue;
                    }
                    JSONObject direction = line.getJSONArray("directions").getJSONObject(d);
                    int n = 0;
                    for (int t : times(line, ids, k)) {
                        if (t >= now && n < perLine) {
                            times.add(new int[]{t, direction.getInt("id")});
                            n++;
                        }
                    }
                    if (n > 0) {
                        String name = line.getString("name");
                        lines.put(new JSONObject().put("StopName", stop.getString("name")).put("LineName", name)
                                .put("DirectionName", direction.getString("name")).put("LineDirId", direction.getInt("id"))
                                .put("NumericalSort", Integer.parseInt(name.substring(0, name.indexOf(' ')))));
                    }
                }
            }
            times.sort(Comparator.comparingInt(t -> t[0]));
            JSONArray output = new JSONArray();
            for (int[] t : times.subList(0, Math.min(times.size(), params.optInt("NumStopTimes", 150)))) {
                String time = format(t[0], "h:mm") + (t[0] % 1440 < 720 ? "a" : "p");
                output.put(new JSONObject().put("LineDirId", t[1]).put("TimeOutput", time));
            }
            JSONObject result = new JSONObject().put("StopTimeResult", new JSONArray().put(new JSONObject().put("Lines", lines).put("StopTimesOutput", output)));
            return json(200, new JSONObject().put("result", new JSONArray().put(result)));
        } catch (Exception e) {
            return fail(500, String.valueOf(e));
        }
    }
}
