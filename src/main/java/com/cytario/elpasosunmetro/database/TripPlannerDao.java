/*
 * Data access for recent trip searches, written by hand so that no Room annotations appear here.
 */
package com.cytario.elpasosunmetro.database;

import com.cytario.elpasosunmetro.model.TripPlanner;

import java.util.List;

/**
 * Implemented by TripPlannerDao_Impl, which AppDatabase creates itself.
 */
public interface TripPlannerDao {

    List<TripPlanner> getAll();

    void insert(TripPlanner tripPlanner);

    void delete(TripPlanner tripPlanner);

    void update(TripPlanner tripPlanner);
}
