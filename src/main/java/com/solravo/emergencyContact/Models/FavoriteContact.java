/*
 * Holds one phone-book contact: its name, number, photo, badge colour and a favourite flag. The
 * favourite flag is the only field that can change after construction.
 */
package com.solravo.emergencyContact.Models;

import android.graphics.Bitmap;

import java.io.Serializable;

/**
 * A phone-book contact that can be chosen as an emergency contact. It is stored with Gson and
 * passed in Intents, so the photo is transient and left out of both.
 */
public class FavoriteContact implements Serializable {

    private String name;
    private String number;
    /**
     * Because this field is transient, getImagen returns null after a Gson or Intent round trip,
     * so callers must handle a missing photo.
     */
    private transient Bitmap imagen;
    private String color;
    private boolean favorite;

    public FavoriteContact(String name, String number, Bitmap imagen, String color, boolean favorite) {
        this.name = name;
        this.number = number;
        this.imagen = imagen;
        this.color = color;
        this.favorite = favorite;
    }

    public String getName() {
        return name;
    }

    public String getNumber() {
        return number;
    }

    public Bitmap getImagen() {
        return imagen;
    }

    /**
     * A "#RRGGBB" colour for the initial's badge.
     */
    public String getColor() {
        return color;
    }

    public boolean getFavorite() {
        return favorite;
    }

    /**
     * The only setter; it marks or unmarks the contact as chosen.
     */
    public void setFavorite(boolean favorite) {
        this.favorite = favorite;
    }
}
