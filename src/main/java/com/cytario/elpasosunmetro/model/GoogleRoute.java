/*
 * Holds one route's encoded overview polyline, fare text and list of legs, all set by the
 * constructor; getLegs returns the stored list itself, so changes made through it change this
 * route.
 */
package com.cytario.elpasosunmetro.model;

import java.util.ArrayList;

public class GoogleRoute {
    private String overviewPolyline;
    private String fare;
    private ArrayList<DirectionTransit> legs;
    private ArrayList<String> warnings;


    public GoogleRoute(String overviewPolyline, String fare, ArrayList<DirectionTransit> legs) {
        this.overviewPolyline = overviewPolyline;
        this.fare = fare;
        this.legs = legs;
    }

    public String getOverviewPolyline() {
        return overviewPolyline;
    }

    public String getFare() {
        return fare;
    }

    public ArrayList<DirectionTransit> getLegs() {
        return legs;
    }
}
