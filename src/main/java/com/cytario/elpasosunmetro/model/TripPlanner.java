package com.cytario.elpasosunmetro.model;

import androidx.room.Embedded;
import androidx.room.Entity;
import androidx.room.Ignore;
import androidx.room.PrimaryKey;

import java.util.ArrayList;

/**
 * A searched origin and destination, kept as recent-search history (table TripPlanner, written by
 * TripPlannerDao_Impl). The routes found for it are not stored.
 */
@Entity
public class TripPlanner {

    @PrimaryKey(autoGenerate = true)
    private int id;

    @Embedded(prefix = "origin_")
    private final AddressTrip origin;

    @Embedded(prefix = "dest_")
    private final AddressTrip destination;

    @Ignore
    private ArrayList<GoogleRoute> googleRoutes = new ArrayList<>();

    public TripPlanner(AddressTrip origin, AddressTrip destination) {
        this.origin = origin;
        this.destination = destination;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public AddressTrip getOrigin() {
        return origin;
    }

    public AddressTrip getDestination() {
        return destination;
    }

    /**
     * The travel mode sent to Directions.
     */
    public String getMode() {
        return "transit";
    }

    public ArrayList<GoogleRoute> getGoogleRoutes() {
        return googleRoutes;
    }

    public void setGoogleRoutes(ArrayList<GoogleRoute> googleRoutes) {
        this.googleRoutes = googleRoutes;
    }
}
