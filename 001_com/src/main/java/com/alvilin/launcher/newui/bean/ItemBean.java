package com.alvilin.launcher.newui.bean;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Payload of a module-detail response: the items of one module.
 */
public class ItemBean {
    @SerializedName("items")
    private List<ModuleDetailBean> items;

    public List<ModuleDetailBean> getItems() {
        return items;
    }
}
