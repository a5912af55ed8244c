/*
 * A transit stop with fixed identity and coordinates, plus a list of schedules that can be
 * replaced and may be null. It implements Parcelable so it can be passed between screens.
 * writeToParcel and the Parcel constructor must keep the same field order, including the
 * per-schedule sequence of three strings, two ints and a string list.
 */
package com.cytario.elpasosunmetro.model;

import android.location.Location;
import android.location.LocationManager;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * A stop from get_bus_stops.ws. Schedules stay null until the next arrivals for the stop are
 * loaded; they travel in the Parcel with their times.
 */
public class BusStop implements Parcelable {

    private final String id;
    private final String code;
    private final String name;
    private final String description;
    private final double lat;
    private final double lng;
    /**
     * Null means the schedules have not been loaded, which is different from an empty list meaning
     * none were found.
     */
    private ArrayList<Schedule> schedules;

    public BusStop(String id, String code, String name, String description, double lat, double lng) {
        this.id = id;
        this.code = code;
        this.name = name;
        this.description = description;
        this.lat = lat;
        this.lng = lng;
    }

    /**
     * Reads fields in exactly the order writeToParcel wrote them. Any change to one method must be
     * matched in the other.
     */
    protected BusStop(Parcel in) {
        id = in.readString();
        code = in.readString();
        name = in.readString();
        description = in.readString();
        lat = in.readDouble();
        lng = in.readDouble();
        int count = in.readInt();
        // A count of -1 leaves the schedules null. A count of 0 produces an empty list, so the
        // difference between not loaded and none found survives the round trip.
        if (count >= 0) {
            schedules = new ArrayList<>();
            for (int i = 0; i < count; i++) {
                // Java evaluates constructor arguments left to right, so these five reads happen
                // in the order they were written: stop name, line name, direction name, line id,
                // sort field.
                Schedule schedule = new Schedule(in.readString(), in.readString(), in.readString(), in.readInt(), in.readInt());
                // The times are read into the list that the new Schedule already holds, instead of
                // being passed to the constructor.
                in.readStringList(schedule.getTimes());
                schedules.add(schedule);
            }
        }
    }

    public static final Creator<BusStop> CREATOR = new Creator<BusStop>() {
        @Override
        public BusStop createFromParcel(Parcel in) {
            return new BusStop(in);
        }

        @Override
        public BusStop[] newArray(int size) {
            return new BusStop[size];
        }
    };

    @Override
    public int describeContents() {
        // Returns 0 because no file descriptors are written.
        return 0;
    }

    /**
     * A count of -1 marks null schedules, so they read back as null.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(code);
        dest.writeString(name);
        dest.writeString(description);
        dest.writeDouble(lat);
        dest.writeDouble(lng);
        dest.writeInt(schedules == null ? -1 : schedules.size());
        if (schedules != null) {
            for (Schedule schedule : schedules) {
                dest.writeString(schedule.getStopName());
                dest.writeString(schedule.getLineName());
                dest.writeString(schedule.getDirectionName());
                dest.writeInt(schedule.getLineId());
                dest.writeInt(schedule.getNumericalSortField());
                dest.writeStringList(schedule.getTimes());
            }
        }
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public double getLat() {
        return lat;
    }

    public double getLng() {
        return lng;
    }

    /**
     * Fully qualified because this package has its own LatLng type.
     */
    public com.google.android.gms.maps.model.LatLng getLatLng() {
        // A new object is built on each call from the stored coordinates.
        return new com.google.android.gms.maps.model.LatLng(lat, lng);
    }

    public Location getLocation() {
        // The provider name only labels the Location. The coordinates come from this stop, not
        // from a GPS fix.
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lng);
        return location;
    }

    public ArrayList<Schedule> getSchedules() {
        return schedules;
    }

    public void setSchedules(ArrayList<Schedule> schedules) {
        this.schedules = schedules;
    }
}
