package com.cytario.elpasosunmetro.model;

import androidx.room.Entity;
import androidx.room.PrimaryKey;

/**
 * A route PDF. Stored in Room only while marked favorite; pdfId is the row id insert returns.
 */
@Entity
public class Pdf {

    @PrimaryKey(autoGenerate = true)
    private long pdfId;
    private final String name;
    private final String url;
    private boolean favorite;

    public Pdf(String name, String url) {
        this.name = name;
        this.url = url;
    }

    public long getPdfId() {
        return pdfId;
    }

    public void setPdfId(long pdfId) {
        this.pdfId = pdfId;
    }

    public String getName() {
        return name;
    }

    public String getUrl() {
        return url;
    }

    public boolean isFavorite() {
        return favorite;
    }

    public void setFavorite(boolean favorite) {
        this.favorite = favorite;
    }
}
