/*
 * Room data access for stored tickets: list, insert, update and delete.
 */
package com.cytario.elpasosunmetro.database;

import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.Query;
import androidx.room.Update;

import com.cytario.elpasosunmetro.model.Ticket;

import java.util.List;

@Dao
public interface TicketDao {

    @Query("SELECT * FROM Ticket")
    List<Ticket> getAll();

    @Insert
    void insert(Ticket ticket);

    /**
     * Update and delete find the row by the ticket's primary key. If no row has that key, nothing
     * changes.
     */
    @Update
    void update(Ticket ticket);

    @Delete
    void delete(Ticket ticket);
}
