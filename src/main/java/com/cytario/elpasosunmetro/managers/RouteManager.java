package com.cytario.elpasosunmetro.managers;

import com.cytario.elpasosunmetro.model.GoogleRoute;

/**
 * Holds the route picked on the directions screen, so the route details can read it.
 */
public class RouteManager {

    private static RouteManager instance;

    private GoogleRoute selectedGoogleRoute;

    private RouteManager() {
    }

    public static RouteManager getInstance() {
        if (instance == null) {
            instance = new RouteManager();
        }
        return instance;
    }

    public GoogleRoute getSelectedGoogleRoute() {
        return selectedGoogleRoute;
    }

    public void setSelectedGoogleRoute(GoogleRoute selectedGoogleRoute) {
        this.selectedGoogleRoute = selectedGoogleRoute;
    }
}
