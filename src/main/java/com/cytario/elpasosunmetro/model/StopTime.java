package com.cytario.elpasosunmetro.model;

/**
 * One arrival at a stop, as the text the server gives, e.g. "5:30 AM".
 */
public class StopTime {

    private final String arrivalTime;

    public StopTime(String arrivalTime) {
        this.arrivalTime = arrivalTime;
    }

    public String getArrivalTime() {
        return arrivalTime;
    }
}
