/*
 * Read-only holder for one extra entry of an item, made of a title, an action and a string map.
 * Gson fills it from the matching JSON keys, and it is not Parcelable.
 */
package com.alvilin.launcher.newui.bean;

import com.google.gson.annotations.SerializedName;

import java.util.Map;

public class ModuleExtraBean {
    public String getAction() {
        return action;
    }

    public Map<String, String> getData() {
        return data;
    }

    public String getTitle() {
        return title;
    }

    @SerializedName("title")
    private String title;
    @SerializedName("action")
    private String action;
    @SerializedName("data")
    private Map<String, String> data;


}
