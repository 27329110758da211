package com.alvilin.launcher.model;

import com.google.gson.annotations.SerializedName;

/**
 * One image of a carousel tile, read by Gson from the tile's "images" parameter.
 */
public class CarouselItem {

    @SerializedName("image_url")
    private String imageUrl;

    /** "qeyy", "djjc" or null. */
    @SerializedName("flag")
    private String flag;

    /** -1 or 0 hides the label, 1 shows it. */
    @SerializedName("label_type")
    private int labelType;

    @SerializedName("label")
    private String label;

    public String getImageUrl() {
        return imageUrl;
    }

    public String getFlag() {
        return flag;
    }

    public int getLabelType() {
        return labelType;
    }

    public String getLabel() {
        return label;
    }
}
