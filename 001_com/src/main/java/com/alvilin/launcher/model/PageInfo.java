package com.alvilin.launcher.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * One page of the home screen layout: its place among the pages, its kind, the tab title, the
 * background shown with it and its tiles. Mapped by Gson.
 */
public class PageInfo {

    @SerializedName("index")
    private int index;

    @SerializedName("type")
    private String type;

    @SerializedName("title")
    private String title;

    @SerializedName("background")
    private String background;

    @SerializedName("items")
    private List<PageItem> items;

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public String getType() {
        return type;
    }

    public String getTitle() {
        return title;
    }

    public String getBackground() {
        return background;
    }

    public List<PageItem> getItems() {
        return items;
    }

    public void setItems(List<PageItem> items) {
        this.items = items;
    }
}
