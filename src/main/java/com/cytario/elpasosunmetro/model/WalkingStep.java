package com.cytario.elpasosunmetro.model;

import com.cytario.elpasosunmetro.managers.TripPlanningManager;

import java.util.ArrayList;

public class WalkingStep extends Step {

    private ArrayList<Step> steps = new ArrayList<>();

    /**
     * The travel mode is always the walking mode from TripPlanningManager. Sub-steps start as an
     * empty list.
     */
    public WalkingStep(String distance, String duration, String polyline, String instructions) {
        super(distance, duration, polyline, TripPlanningManager.getInstance().getTravelModeWalking(), instructions);
    }

    public ArrayList<Step> getSteps() {
        return steps;
    }

    public void setSteps(ArrayList<Step> steps) {
        this.steps = steps;
    }
}
