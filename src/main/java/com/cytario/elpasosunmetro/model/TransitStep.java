/*
 * A Step whose travel mode is always the transit mode from the TripPlanningManager singleton,
 * which is read during construction, plus the TransitDetails of that ride.
 */
package com.cytario.elpasosunmetro.model;

import com.cytario.elpasosunmetro.managers.TripPlanningManager;

public class TransitStep extends Step {

    private final TransitDetails transitDetails;

    public TransitStep(String distance, String duration, String polyline, TransitDetails transitDetails, String instructions) {
        super(distance, duration, polyline, TripPlanningManager.getInstance().getTravelModeTransit(), instructions);
        this.transitDetails = transitDetails;
    }

    public TransitDetails getTransitDetails() {
        return transitDetails;
    }
}
