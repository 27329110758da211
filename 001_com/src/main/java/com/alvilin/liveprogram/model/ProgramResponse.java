/*
 * Gson wrapper whose JSON "data" object is read as a LiveStatusInfo.
 */
package com.alvilin.liveprogram.model;

import com.google.gson.annotations.SerializedName;

public class ProgramResponse {
    @SerializedName("data")
    private LiveStatusInfo data;

    public LiveStatusInfo getData() {
        return data;
    }
}
