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

    /** What the local-app row sets in code; transient, so Gson reads none of it. */
    protected transient String action;
    protected transient String background;
    protected transient String focusColor;
    protected transient String source;
    protected transient int type;
    protected transient int contentType;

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

    public String getItemId() {
        return itemId;
    }

    public void setItemId(String itemId) {
        this.itemId = itemId;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getIcon() {
        return iconUrl;
    }

    public void setIcon(String icon) {
        this.iconUrl = icon;
    }

    /** The tip is the label the tile shows on focus. */
    public String getTip() {
        return label;
    }

    public void setTip(String tip) {
        this.label = tip;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public String getBackground() {
        return background;
    }

    public void setBackground(String background) {
        this.background = background;
    }

    public String getFocusColor() {
        return focusColor;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setContentType(int contentType) {
        this.contentType = contentType;
    }

    public void setSource(String source) {
        this.source = source;
    }
}
