/*
 * Immutable display data for one transit line: the line color and text color as strings, the
 * agency, a short name and a vehicle icon URL, all set once in the constructor and returned
 * unchanged by the getters.
 */
package com.cytario.elpasosunmetro.model;

public class Line {
    private final String color;
    private final String agency;
    private final String shortName;
    private final String textColor;
    private final String localVehicleIconUrl;

    public Line(String color, String agency, String shortName, String textColor, String localVehicleIconUrl) {
        this.color = color;
        this.agency = agency;
        this.shortName = shortName;
        this.textColor = textColor;
        this.localVehicleIconUrl = localVehicleIconUrl;
    }

    public String getLocalVehicleIconUrl() {
        return localVehicleIconUrl;
    }

    public String getColor() {
        return color;
    }

    public String getAgency() {
        return agency;
    }

    public String getShortName() {
        return shortName;
    }

    public String getTextColor() {
        return textColor;
    }
}
