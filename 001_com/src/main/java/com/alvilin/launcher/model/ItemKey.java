package com.alvilin.launcher.model;

import com.google.gson.annotations.SerializedName;

/**
 * Where a tile stands: page, slot and size in grid cells. -1 for page or slot means not placed
 * yet, so the manager picks one.
 */
public class ItemKey {

    @SerializedName("page")
    private int pageIndex = -1;

    @SerializedName("position")
    private int position = -1;

    @SerializedName("width")
    private int width;

    @SerializedName("height")
    private int height;

    public int getPageIndex() {
        return pageIndex;
    }

    public void setPageIndex(int pageIndex) {
        this.pageIndex = pageIndex;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public void resetPage() {
        this.pageIndex = -1;
    }

    public void resetPosition() {
        this.position = -1;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }
}
