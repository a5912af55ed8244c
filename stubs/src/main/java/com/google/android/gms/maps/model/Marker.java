// Stand-in for the Google Maps SDK's Marker: a pin on the stand-in map, with its title, position and tag.
package com.google.android.gms.maps.model;

public final class Marker {

    private final LatLng position;
    private final String title;
    private final boolean visible;
    private final Runnable onRemove;
    private Object tag;

    /** Made by GoogleMap.addMarker; onRemove takes the marker off that map. */
    public Marker(MarkerOptions options, Runnable onRemove) {
        position = options.position;
        title = options.title;
        visible = options.visible;
        this.onRemove = onRemove;
    }

    public LatLng getPosition() {
        return position;
    }

    public String getTitle() {
        return title;
    }

    public boolean isVisible() {
        return visible;
    }

    public Object getTag() {
        return tag;
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }

    public void remove() {
        onRemove.run();
    }
}
