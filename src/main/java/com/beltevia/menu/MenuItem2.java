/*
 * Holds one list row's key, label and icon resources, plus optional note and subtitle, for the row
 * adapters and Bahasa.
 */
package com.beltevia.menu;

public class MenuItem2 {
    String label;
    int iconResource;
    int creditIconResource;
    String key;
    String subtitle;
    String note;

    /**
     * Leaves note and subtitle null and creditIconResource 0.
     */
    public MenuItem2(String key, String label, int iconResource) {
        this.key = key;
        this.label = label;
        this.iconResource = iconResource;

    }


    /**
     * Note comes before subtitle in the parameters, the reverse of the getters below; swapped
     * arguments compile without complaint.
     */
    public MenuItem2(String key, String label, String note, String subtitle, int iconResource, int creditIconResource) {
        this.key = key;
        this.label = label;
        this.subtitle = subtitle;
        this.note = note;
        this.iconResource = iconResource;
        this.creditIconResource = creditIconResource;

    }

    public String getKey() {
        return key;
    }

    public String getLabel() {
        return label;
    }

    public int getIconResource() {
        return iconResource;
    }

    public int getCreditIconResource() {
        return creditIconResource;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public String getNote() {
        return note;
    }
}
