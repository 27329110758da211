package com.alvilin.liveprogram.model;

import com.google.gson.annotations.SerializedName;

/**
 * The live status of one program from the status reply: its current start and end times and a
 * remark shown with it.
 */
public class LiveStatusInfo {
    @SerializedName("start_time_ts")
    private long startTimeTs;
    @SerializedName("end_time_ts")
    private long endTimeTs;
    @SerializedName("remark")
    private String remark;

    public long getStartTimeTs() {
        return startTimeTs;
    }

    public long getEndTimeTs() {
        return endTimeTs;
    }

    public String getRemark() {
        return remark;
    }
}
