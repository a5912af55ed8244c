/*
 * Groups one route leg's distance, duration and departure and arrival times as display strings,
 * together with its ordered steps. None of the values are parsed or checked here.
 */
package com.cytario.elpasosunmetro.model;

import java.util.ArrayList;

/**
 * One leg of a route: its texts as Directions gives them and its steps in order.
 */
public class DirectionTransit {

    private final String distance;
    private final String duration;
    private final String departureTime;
    private final String arrivalTime;
    /**
     * The list is kept as passed in. Callers that change it also change this leg.
     */
    private final ArrayList<Step> steps;

    public DirectionTransit(String distance, String duration, String departureTime, String arrivalTime, ArrayList<Step> steps) {
        this.distance = distance;
        this.duration = duration;
        this.departureTime = departureTime;
        this.arrivalTime = arrivalTime;
        this.steps = steps;
    }

    public String getDuration() {
        return duration;
    }

    public String getDepartureTime() {
        return departureTime;
    }

    public String getArrivalTime() {
        return arrivalTime;
    }

    public ArrayList<Step> getSteps() {
        return steps;
    }
}
