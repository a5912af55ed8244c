/*
 * Abstract immutable base for one step of a route. It holds the distance, duration, encoded
 * polyline, travel mode and instruction text as strings that subclasses pass to the constructor
 * and that are returned unchanged.
 */
package com.cytario.elpasosunmetro.model;

public abstract class Step {

    private final String distance;
    private final String duration;
    private final String polyline;
    private final String travelMode;
    private final String instructions;

    public Step(String distance, String duration, String polyline, String travelMode, String instructions) {
        this.distance = distance;
        this.duration = duration;
        this.polyline = polyline;
        this.travelMode = travelMode;
        this.instructions = instructions;
    }

    public String getDistance() {
        return distance;
    }

    public String getDuration() {
        return duration;
    }

    public String getPolyline() {
        return polyline;
    }

    public String getTravelMode() {
        return travelMode;
    }

    public String getInstructions() {
        return instructions;
    }

}
