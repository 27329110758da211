/*
 * Gson model of a program's viewer count and schedule. The getters multiply the raw start_time and
 * end_time values by 1000, so 1500 becomes 1500000.
 */
package com.alvilin.liveprogram.data;

import com.google.gson.annotations.SerializedName;

public final class ProgramDetail {

    @SerializedName("viewer_num")
    private String viewerNum;
    @SerializedName("start_time")
    private long   startTime;
    @SerializedName("end_time")
    private long   endTime;
    
    public final long getStartTimeMillis() {
        return startTime * 1000;
    }
    
    public final long getEndTimeMillis() {
        return endTime * 1000;
    }
    
    public final String getViewerNum() {
        return viewerNum;
    }
    
}
