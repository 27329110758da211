package com.alvilin.launcher.newui.bean;

import com.google.gson.annotations.SerializedName;

/**
 * Envelope of the launcher's layout, tab and module responses; the payload is under "data".
 */
public class ModuleResponse<T> {
    @SerializedName("data")
    private T data;

    public T getData() {
        return data;
    }
}
