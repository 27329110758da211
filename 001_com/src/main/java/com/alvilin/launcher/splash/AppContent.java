package com.alvilin.launcher.splash;

import com.google.gson.annotations.SerializedName;

/**
 * The app part of a launcher tile: which app it binds, how it is named and drawn.
 */
public class AppContent {

    @SerializedName("item_id")
    protected String itemId;

    @SerializedName("package_name")
    protected String packageName;

    @SerializedName("title")
    protected String title;

    @SerializedName("label")
    protected String label;

    @SerializedName("icon_url")
    protected String iconUrl;

    @SerializedName("bind_type")
    protected int bindType;

    public String getAppId() {
        return itemId;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getAppName() {
        return title;
    }

    public String getLabel() {
        return label;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    /**
     * Above 0 when the app is bound by the backend instead of fetched from the market.
     */
    public int getBindState() {
        return bindType;
    }
}
