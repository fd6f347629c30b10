package com.selrifen.v5.model;

/**
 * One entry of the floating button's menu; type is the two-letter code that picks its icon.
 */
public class FloatMenuModel {
    private String type;
    private String title;
    private String image;

    /**
     * Nothing is checked; null arguments come back as null from the getters.
     */
    public FloatMenuModel(String type, String title, String image) {
        this.type = type;
        this.title = title;
        this.image = image;
    }

    public String getType() {
        return type;
    }

    public String getTitle() {
        return title;
    }

    public String getImage() {
        return image;
    }
}
