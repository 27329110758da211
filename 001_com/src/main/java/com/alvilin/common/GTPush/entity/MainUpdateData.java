package com.alvilin.common.GTPush.entity;

import com.google.gson.annotations.SerializedName;

/**
 * Payload of a "main_update" push: the new home screen layout, as JSON text.
 */
public final class MainUpdateData {
    @SerializedName("content")
    public String content;
}
