package com.alvilin.launcher.newui.bean;

import com.google.gson.annotations.SerializedName;

import java.util.Map;

/**
 * One tab of the home page, filled by Gson from the tab layout. Type 0 tabs show their name, type 1
 * tabs show images; a tab with status 1 is dropped. Two tabs are equal when every attribute is equal,
 * which is how the home page decides whether a new tab list needs a rebuild.
 */
public class TabBean {
    @SerializedName("tabId")
    private String tabId;
    @SerializedName("tabName")
    private String tabName;
    @SerializedName("type")
    private int type;
    @SerializedName("status")
    private int status;
    @SerializedName("defaultFlag")
    private int defaultFlag;
    @SerializedName("action")
    private String action;
    @SerializedName("data")
    private Map<String, String> data;
    @SerializedName("imageUrl")
    private String imageUrl;
    @SerializedName("backgroundColor")
    private String backgroundColor;
    @SerializedName("startColor")
    private String startColor;
    @SerializedName("endColor")
    private String endColor;
    @SerializedName("normalImage")
    private String normalImage;
    @SerializedName("focusImage")
    private String focusImage;
    @SerializedName("selectImage")
    private String selectImage;

    public String getTabId() {
        return tabId;
    }

    public void setTabId(String tabId) {
        this.tabId = tabId;
    }

    public String getTabName() {
        return tabName;
    }

    public void setTabName(String tabName) {
        this.tabName = tabName;
    }

    public int getType() {
        return type;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getDefaultFlag() {
        return defaultFlag;
    }

    public void setDefaultFlag(int defaultFlag) {
        this.defaultFlag = defaultFlag;
    }

    public String getAction() {
        return action;
    }

    public Map<String, String> getData() {
        return data;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getBackgroundColor() {
        return backgroundColor;
    }

    public String getStartColor() {
        return startColor;
    }

    public String getEndColor() {
        return endColor;
    }

    public String getNormalImage() {
        return normalImage;
    }

    public String getFocusImage() {
        return focusImage;
    }

    public String getSelectImage() {
        return selectImage;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof TabBean)) {
            return false;
        }
        TabBean t = (TabBean) o;
        return type == t.type && status == t.status && defaultFlag == t.defaultFlag
                && eq(tabId, t.tabId) && eq(tabName, t.tabName) && eq(action, t.action) && eq(data, t.data)
                && eq(imageUrl, t.imageUrl) && eq(backgroundColor, t.backgroundColor)
                && eq(startColor, t.startColor) && eq(endColor, t.endColor) && eq(normalImage, t.normalImage)
                && eq(focusImage, t.focusImage) && eq(selectImage, t.selectImage);
    }

    @Override
    public int hashCode() {
        return tabId == null ? 0 : tabId.hashCode();
    }

    private static boolean eq(Object a, Object b) {
        return a == null ? b == null : a.equals(b);
    }
}
