// Stand-in for the Google Maps SDK's MarkerOptions: what GoogleMap.addMarker draws.
package com.google.android.gms.maps.model;

/**
 * Chainable marker settings that Marker copies when it is made; the icon is read back through
 * getIcon.
 */
public final class MarkerOptions {

    LatLng position;
    String title;
    BitmapDescriptor icon;
    boolean draggable;
    boolean visible = true;

    public MarkerOptions position(LatLng position) {
        this.position = position;
        return this;
    }

    public MarkerOptions title(String title) {
        this.title = title;
        return this;
    }

    public MarkerOptions icon(BitmapDescriptor icon) {
        this.icon = icon;
        return this;
    }

    public MarkerOptions draggable(boolean draggable) {
        this.draggable = draggable;
        return this;
    }

    public MarkerOptions visible(boolean visible) {
        this.visible = visible;
        return this;
    }

    public BitmapDescriptor getIcon() {
        return icon;
    }
}
