/*
 * Room data access for the saved Pdf rows: list them all, insert one, or delete one.
 */
package com.cytario.elpasosunmetro.database;

import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.Query;

import com.cytario.elpasosunmetro.model.Pdf;

import java.util.List;

@Dao
public interface PdfDao {

    @Query("SELECT * FROM Pdf")
    List<Pdf> getPdfList();

    @Insert
    long insert(Pdf pdf);

    @Delete
    void delete(Pdf pdf);
}
