/*
 * Holds start and end times and a viewer count string decoded from JSON. The time getters return
 * the stored values multiplied by 1000, so a start_time of 1500 comes back as 1500000.
 */
package com.alvilin.liveprogram.model;

import com.google.gson.annotations.SerializedName;

public final class ProgramTimeInfo {
    @SerializedName("start_time")
    private long startTime;

    @SerializedName("end_time")
    private long endTime;

    @SerializedName("viewer_num")
    private String viewerNum;

    public ProgramTimeInfo() {
    }

    public final long getStartTimeMillis() {
        return (startTime * 1000);
    }

    public final long getEndTimeMillis() {
        return (endTime * 1000);
    }

    public final String getViewerNum() {
        return viewerNum;
    }
}
