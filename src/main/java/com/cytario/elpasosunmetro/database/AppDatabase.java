/*
 * A Room database with Ticket, Pdf and TripPlanner tables at schema version 1, without exporting a
 * schema file. Room generates the ticket and PDF DAOs, while the trip planner DAO is built here by
 * hand.
 */
package com.cytario.elpasosunmetro.database;

import androidx.room.Database;
import androidx.room.RoomDatabase;

import com.cytario.elpasosunmetro.model.Pdf;
import com.cytario.elpasosunmetro.model.Ticket;
import com.cytario.elpasosunmetro.model.TripPlanner;

@Database(entities = {Ticket.class, Pdf.class, TripPlanner.class}, version = 1, exportSchema = false)
public abstract class AppDatabase extends RoomDatabase {

    // Cached so that every caller gets the same DAO instance.
    private TripPlannerDao tripPlannerDao;

    public abstract TicketDao ticketDao();

    public abstract PdfDao pdfDao();

    /**
     * TripPlannerDao_Impl is kept as source, so it is created here instead of by Room.
     */
    public synchronized TripPlannerDao tripPlannerDao() {
        // The synchronized method ensures that two threads calling at once cannot create two DAOs.
        if (tripPlannerDao == null) {
            tripPlannerDao = new TripPlannerDao_Impl(this);
        }
        return tripPlannerDao;
    }
}
