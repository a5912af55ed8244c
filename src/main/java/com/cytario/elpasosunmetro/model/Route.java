/*
 * Pairs a route name with its list of Pdf entries; getPdfUrls returns the stored list, not a copy.
 */
package com.cytario.elpasosunmetro.model;

import java.util.ArrayList;

public class Route {
    private final String name;
    private final ArrayList<Pdf> pdfUrls;

    public Route(String name, ArrayList<Pdf> pdfUrls) {
        this.name = name;
        this.pdfUrls = pdfUrls;
    }

    public String getName() {
        return name;
    }

    public ArrayList<Pdf> getPdfUrls() {
        return pdfUrls;
    }
}
