/*
 * Immutable record of one transit leg: arrival and departure times kept as plain strings, the stop
 * where the leg ends, and the Line ridden; every field is set once in the constructor and only
 * read afterwards.
 */
package com.cytario.elpasosunmetro.model;

public class TransitDetails {
    private final String arrivalTime;
    private final String departureTime;
    private final String arrivalStop;
    private final Line line;

    public TransitDetails(String arrivalTime, String departureTime, String arrivalStop, Line line) {
        this.arrivalTime = arrivalTime;
        this.departureTime = departureTime;
        this.line = line;
        this.arrivalStop = arrivalStop;
    }

    public String getArrivalStop() {
        return arrivalStop;
    }

    public String getArrivalTime() {
        return arrivalTime;
    }

    public String getDepartureTime() {
        return departureTime;
    }

    public Line getLine() {
        return line;
    }
}
