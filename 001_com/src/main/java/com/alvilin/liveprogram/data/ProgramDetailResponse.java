/*
 * Gson wrapper whose data key holds a ProgramDetail. getData returns null when that key is absent.
 */
package com.alvilin.liveprogram.data;

import com.google.gson.annotations.SerializedName;

public class ProgramDetailResponse {
    @SerializedName("data")
    private ProgramDetail data;
    
    public final ProgramDetail getData() {
        return data;
    }
}
