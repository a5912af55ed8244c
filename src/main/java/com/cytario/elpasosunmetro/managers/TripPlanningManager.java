/*
 * Keeps one app-wide TripPlanner choice in a lazily created singleton, so one caller can store a
 * plan with setSelectedTripPlan and another can read it back; it also supplies the fixed
 * travel-mode labels "Transit" and "Walking".
 */
package com.cytario.elpasosunmetro.managers;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cytario.elpasosunmetro.model.TripPlanner;

public class TripPlanningManager {

    private static TripPlanningManager instance;

    /**
     * Null until a plan is set, and it can be set back to null to clear it.
     */
    private TripPlanner selectedTripPlan;

    private TripPlanningManager() {}

    public static TripPlanningManager getInstance() {
        if (instance == null) {
            instance = new TripPlanningManager();
        }
        return instance;
    }

    @Nullable
    public TripPlanner getSelectedTripPlan() {
        return selectedTripPlan;
    }

    public void setSelectedTripPlan(@Nullable TripPlanner selectedTripPlan) {
        this.selectedTripPlan = selectedTripPlan;
    }

    @NonNull
    public String getTravelModeTransit() {
        return "Transit";
    }

    @NonNull
    public String getTravelModeWalking() {
        return "Walking";
    }

}
