/*
 * Holds a title string and an integer image value as a mutable pair, with a getter and setter for
 * each.
 */
package com.solravo.emergencyContact.ListAdapters;

public class sliderItems {
  String Title;
  int Image;

    public sliderItems(String Title, int Image) {
        this.Title = Title;
        this.Image = Image;

    }

    public void setTitle(String Title) {
        this.Title = Title;
    }

    public void setImage(int Image) {
        this.Image = Image;
    }

    public String getTitle() {
        return Title;
    }

    public int getImage() {
        return Image;
    }
}
