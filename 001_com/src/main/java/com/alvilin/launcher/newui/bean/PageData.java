package com.alvilin.launcher.newui.bean;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The home page layout: its id and its tabs in display order.
 */
public class PageData {
    @SerializedName("layoutId")
    private String layoutId;
    @SerializedName("tabs")
    private List<TabBean> tabs;

    public String getLayoutId() {
        return layoutId;
    }

    public List<TabBean> getTabs() {
        return tabs;
    }
}
