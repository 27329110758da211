package com.alvilin.launcher.model;

import com.google.gson.annotations.SerializedName;

/**
 * One tile of a launcher page: its id (also the URL of its live task), its statistics location,
 * its place and the content it opens.
 */
public class PageItem {

    @SerializedName("item_id")
    private String itemId;

    @SerializedName("location_id")
    private String locationId;

    @SerializedName("key")
    private ItemKey key;

    @SerializedName("position")
    private GridLocation position;

    @SerializedName("intent_info")
    private ItemIntentInfo intentInfo;

    public String getItemId() {
        return itemId;
    }

    public void setItemId(String itemId) {
        this.itemId = itemId;
    }

    public String getLocationId() {
        return locationId;
    }

    public void setLocationId(String locationId) {
        this.locationId = locationId;
    }

    public ItemKey getKey() {
        return key;
    }

    public void setKey(ItemKey key) {
        this.key = key;
    }

    public GridLocation getPosition() {
        return position;
    }

    public void setPosition(GridLocation position) {
        this.position = position;
    }

    public ItemIntentInfo getContent() {
        return intentInfo;
    }

    public void setIntentInfo(ItemIntentInfo intentInfo) {
        this.intentInfo = intentInfo;
    }
}
