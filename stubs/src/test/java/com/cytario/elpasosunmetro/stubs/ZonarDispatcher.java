/*
 * Answers each request under the lock on fleet, which tests can edit meanwhile: account mismatch
 * gives 401, any other action, operation or format gives 400, and missing JSON keys give 500.
 * Otherwise it lists every asset as XML, stamping each with the current Unix seconds.
 */
package com.cytario.elpasosunmetro.stubs;

import java.util.Map;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stands in for Zonar's fleet interface (omi.zonarsystems.net/interface.php): the street cars'
 * current positions from stubs/data/streetcars.json as text/xml, for the account in that file.
 */
public class ZonarDispatcher extends Dispatcher {

    /** The account and its fleet as served, read from that file; tests may change them while holding it. */
    public final JSONObject fleet;

    ZonarDispatcher() throws JSONException {
        fleet = new JSONObject(StubServers.read("streetcars.json"));
    }

    @Override
    public MockResponse dispatch(RecordedRequest request) {
        synchronized (fleet) {
            return answer(request);
        }
    }

    private MockResponse answer(RecordedRequest request) {
        try {
            JSONObject account = fleet.getJSONObject("account");
            Map<String, String> form = StubServers.fields(StubServers.body(request));
            for (String key : new String[]{"username", "password", "customer"})
                if (!account.getString(key).equals(form.get(key))) return error(401, "Invalid username, password or customer");
            if (!"showposition".equals(form.get("action")) || !"current".equals(form.get("operation")) || !"xml".equals(form.get("format")))
                return error(400, "Unsupported action " + form.get("action") + "/" + form.get("operation") + " in format " + form.get("format"));
            StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><currentlocations>");
            JSONArray assets = fleet.getJSONArray("assets");
            long now = System.currentTimeMillis() / 1000;
            for (int i = 0; i < assets.length(); i++) {
                JSONObject car = assets.getJSONObject(i);
                xml.append("<asset id=\"").append(car.getInt("id")).append("\" type=\"").append(car.getInt("type")).append("\">");
                for (String key : new String[]{"fleet", "lat", "long", "heading", "power", "odometer"})
                    xml.append('<').append(key).append('>').append(car.get(key)).append("</").append(key).append('>');
                xml.append("<time>").append(now).append("</time><speed unit=\"").append(fleet.getString("speed_unit")).append("\">")
                        .append(car.getInt("speed")).append("</speed></asset>");
            }
            return StubServers.reply(200, "text/xml", xml.append("</currentlocations>").toString());
        } catch (JSONException e) {
            return error(500, e.getMessage());
        }
    }

    private static MockResponse error(int code, String message) {
        return StubServers.reply(code, "text/xml", "<error><code>" + code + "</code><message>" + message + "</message></error>");
    }
}
