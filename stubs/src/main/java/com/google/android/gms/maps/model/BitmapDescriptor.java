// Stand-in for the Google Maps SDK's BitmapDescriptor: the image a marker shows (a drawable resource).
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {

    private final int resourceId;

    BitmapDescriptor(int resourceId) {
        this.resourceId = resourceId;
    }

    /** Read by the stand-in renderer (GoogleMap) to draw the marker. */
    public int getResourceId() {
        return resourceId;
    }
}
