// Stand-in for the Google Maps SDK's Polyline: a line through points on the stand-in map.
package com.google.android.gms.maps.model;

import java.util.List;

public final class Polyline {

    private final List<LatLng> points;
    private final int color;
    private float width = 10f;
    private RoundCap endCap;
    private int jointType = JointType.DEFAULT;

    public Polyline(PolylineOptions options) {
        points = options.points;
        color = options.color;
    }

    public List<LatLng> getPoints() {
        return points;
    }

    public int getColor() {
        return color;
    }

    public float getWidth() {
        return width;
    }

    public void setWidth(float width) {
        this.width = width;
    }

    /**
     * Null until set in this stub; the Maps SDK's default end cap is a ButtCap.
     */
    public RoundCap getEndCap() {
        return endCap;
    }

    public void setEndCap(RoundCap endCap) {
        this.endCap = endCap;
    }

    public int getJointType() {
        return jointType;
    }

    public void setJointType(int jointType) {
        this.jointType = jointType;
    }
}
