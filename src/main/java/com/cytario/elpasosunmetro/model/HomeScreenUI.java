package com.cytario.elpasosunmetro.model;

/**
 * One home tile: its label and the drawable resource shown for it.
 */
public class HomeScreenUI {

    private final String name;
    private final int image;

    public HomeScreenUI(String name, int image) {
        this.name = name;
        this.image = image;
    }

    public String getName() {
        return name;
    }

    public int getImage() {
        return image;
    }
}
