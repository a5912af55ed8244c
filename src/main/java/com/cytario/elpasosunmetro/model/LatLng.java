package com.cytario.elpasosunmetro.model;

/**
 * Coordinates of a trip address, stored in Room as the lat and lng columns.
 */
public class LatLng {

    private final double lat;
    private final double lng;

    public LatLng(double lat, double lng) {
        this.lat = lat;
        this.lng = lng;
    }

    public double getLat() {
        return lat;
    }

    public double getLng() {
        return lng;
    }
}
