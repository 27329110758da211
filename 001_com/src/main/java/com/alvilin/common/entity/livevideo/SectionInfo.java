package com.alvilin.common.entity.livevideo;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * A premium section as its page shows it: title, subtitle, price line and the labels (tabs) of its
 * programme lists.
 */
public class SectionInfo {
    @SerializedName("title")
    private String title;
    @SerializedName("subtitle")
    private String subtitle;
    @SerializedName("price_info")
    private String priceInfo;
    @SerializedName("labels")
    private List<SectionLabel> labels;

    public String getTitle() {
        return title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public String getPriceInfo() {
        return priceInfo;
    }

    public List<SectionLabel> getLabels() {
        return labels;
    }
}
