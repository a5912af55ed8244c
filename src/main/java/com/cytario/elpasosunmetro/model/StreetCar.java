/*
 * Holds one vehicle's live state: id, type, time, odometer, fleet, power, position, heading and
 * speed. It is built from a JSON object or rebuilt from a Parcel through CREATOR, and it gives its
 * position as a Google Maps LatLng. Every field has a setter, so the same object can be updated in
 * place.
 */
package com.cytario.elpasosunmetro.model;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.lifecycle.ViewModel;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class StreetCar extends ViewModel implements Parcelable {

    int id;
    int type;
    long time;
    long odoMeter;
    String fleet;
    String power;
    double latitude;
    double longitude;
    double heading;
    /**
     * Parsed from a nested JSON object by the Speed constructor; null when the JSON has no speed
     * key.
     */
    Speed speed;

    /**
     * Fields are filled only for keys present in the JSON, so a missing key keeps its default: 0
     * for numbers and null for strings and speed. A car with no lat or long therefore sits at 0,0.
     */
    public StreetCar(JSONObject carJson) {
        try {
            Iterator<String> iter = carJson.keys();
            String key;
            try {
                while (iter.hasNext()) {
                    key = iter.next();
                    // Each key maps to one field: "long" fills longitude, "odometer" fills
                    // odoMeter, and unknown keys are skipped.
                    switch (key) {
                        case "id":
                            if (carJson.has("id"))
                                id = carJson.getInt("id");
                            break;
                        case "type":
                            if (carJson.has("type"))
                                type = carJson.getInt("type");
                            break;
                        case "time":
                            if (carJson.has("time"))
                                time = carJson.getLong("time");
                            break;
                        case "odometer":
                            if (carJson.has("odometer"))
                                odoMeter = carJson.getLong("odometer");
                            break;
                        case "fleet":
                            if (carJson.has("fleet"))
                                fleet = carJson.getString("fleet");
                            break;
                        case "power":
                            if (carJson.has("power"))
                                power = carJson.optString("power", "off");
                            break;
                        case "lat":
                            if (carJson.has("lat"))
                                latitude = carJson.getDouble("lat");
                            break;
                        case "long":
                            if (carJson.has("long"))
                                longitude = carJson.getDouble("long");
                            break;
                        case "heading":
                            if (carJson.has("heading"))
                                heading = carJson.getDouble("heading");
                            break;
                        case "speed":
                            if (carJson.has("speed"))
                                speed = new Speed(carJson.getJSONObject("speed"));
                            break;
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads values in exactly the order writeToParcel writes them; changing one order without the
     * other mixes up the fields.
     */
    protected StreetCar(Parcel in) {
        id = in.readInt();
        type = in.readInt();
        time = in.readLong();
        odoMeter = in.readLong();
        fleet = in.readString();
        power = in.readString();
        latitude = in.readDouble();
        longitude = in.readDouble();
        heading = in.readDouble();
    }

    public static final Creator<StreetCar> CREATOR = new Creator<StreetCar>() {
        @Override
        public StreetCar createFromParcel(Parcel in) {
            return new StreetCar(in);
        }

        @Override
        public StreetCar[] newArray(int size) {
            return new StreetCar[size];
        }
    };

    @Override
    public int describeContents() {
        // Nothing in the parcel is a file descriptor, so no flag is returned.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeInt(type);
        dest.writeLong(time);
        dest.writeLong(odoMeter);
        dest.writeString(fleet);
        dest.writeString(power);
        dest.writeDouble(latitude);
        dest.writeDouble(longitude);
        dest.writeDouble(heading);
    }

    public Speed getSpeed() {
        return speed;
    }

    public void setSpeed(Speed speed) {
        this.speed = speed;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public long getOdoMeter() {
        return odoMeter;
    }

    public void setOdoMeter(long odoMeter) {
        this.odoMeter = odoMeter;
    }

    public String getFleet() {
        return fleet;
    }

    public void setFleet(String fleet) {
        this.fleet = fleet;
    }

    public String getPower() {
        return power;
    }

    public void setPower(String power) {
        this.power = power;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public double getHeading() {
        return heading;
    }

    public void setHeading(double heading) {
        this.heading = heading;
    }

    /**
     * Builds a new Maps LatLng on each call from the current latitude and longitude, so it
     * reflects later setter calls.
     */
    public com.google.android.gms.maps.model.LatLng getLatLng() {
        return new com.google.android.gms.maps.model.LatLng(latitude, longitude);
    }

}
