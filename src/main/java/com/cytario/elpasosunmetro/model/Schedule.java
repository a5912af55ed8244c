/*
 * Holds one stop's schedule for a line and direction, with a line id and a numeric sort key. The
 * times list starts empty, and getTimes returns that same list, so times can only be added through
 * it.
 */
package com.cytario.elpasosunmetro.model;

import java.util.ArrayList;

public class Schedule {
    private final String lineName;
    private final String directionName;
    private final int lineId;
    /**
     * Set only by the constructor; there is no setter.
     */
    private  int numericalSortField;
    private final String stopName;
    private final ArrayList<String> times;

    public Schedule(String stopName, String lineName, String directionName, int lineId, int numericalSortField) {
        this.stopName = stopName;
        this.lineName = lineName;
        this.directionName = directionName;
        this.lineId = lineId;
        this.numericalSortField = numericalSortField;
        this.times = new ArrayList<>();
    }

    public String getLineName() {
        return lineName;
    }

    public String getDirectionName() {
        return directionName;
    }

    public int getLineId() {
        return lineId;
    }


    public String getStopName() {
        return stopName;
    }

    public ArrayList<String> getTimes() {
        return times;
    }

    public int getNumericalSortField() {
        return numericalSortField;
    }
}
