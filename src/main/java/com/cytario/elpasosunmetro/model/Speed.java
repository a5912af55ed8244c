/*
 * Reads a speed unit string and an integer content value from a JSON object and ignores any other
 * keys.
 */
package com.cytario.elpasosunmetro.model;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class Speed {

    String unit;
    int content;

    public Speed(JSONObject object) {

        // Because only present keys are read, a missing key leaves unit null or content 0.
        Iterator<String> iter = object.keys();
        String key;
        try {
            while (iter.hasNext()) {
                key = iter.next();
                switch (key) {
                    case "unit":
                        unit = object.getString("unit");
                        break;
                    case "content":
                        content = object.getInt("content");
                        break;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public String getUnit() {
        return unit;
    }

    public int getContent() {
        return content;
    }
}
