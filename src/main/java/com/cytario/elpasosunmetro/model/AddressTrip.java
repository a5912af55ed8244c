/*
 * Immutable address with its point and place id, all set once in the constructor.
 */
package com.cytario.elpasosunmetro.model;

import androidx.room.Embedded;

public class AddressTrip {
    /**
     * Room stores the fields of latLng as columns of the enclosing row, not as a single column.
     */
    @Embedded
    private final LatLng latLng;
    private final String fullAddress;
    private final String placeId;

    public AddressTrip(LatLng latLng, String fullAddress, String placeId) {
        this.latLng = latLng;
        this.fullAddress = fullAddress;
        this.placeId = placeId;
    }

    public LatLng getLatLng() {
        return latLng;
    }

    public String getFullAddress() {
        return fullAddress;
    }

    public String getPlaceId() {
        return placeId;
    }
}
