package com.alvilin.common.entity.livevideo;

import com.google.gson.annotations.SerializedName;

/**
 * One label (tab) of a premium section: its name and the address of its programme list, asked by
 * GET or, for method "post", by POST.
 */
public class SectionLabel {
    @SerializedName("name")
    private String name;
    @SerializedName("url")
    private String url;
    @SerializedName("method")
    private String method;

    public String getName() {
        return name;
    }

    public String getUrl() {
        return url;
    }

    public String getMethod() {
        return method;
    }
}
