/*
 * Maps the JSON of a live program push message onto the accessors that AbsPushMessage declares. It
 * renames program_id, program_pic, program_info and the two timestamps to the generic id, image,
 * info and time properties. Nothing converts the timestamps; they are returned as decoded.
 */
package com.alvilin.liveprogram.model;

import com.google.gson.annotations.SerializedName;
import com.alvilin.base.notification.AbsPushMessage;
import com.alvilin.base.util.StringUtil;

public class LiveProgramPushMessage extends AbsPushMessage {
    @SerializedName("program_id")
    private String programId;
    @SerializedName("program_pic")
    private String imageUrl;
    @SerializedName("program_info")
    private String info;
    @SerializedName("start_timestamp")
    private long startTime;
    @SerializedName("end_timestamp")
    private long endTime;

    /**
     * The type code is the same fixed constant for every instance of this class.
     */
    @Override
    public int getMessageType() {
        return 2;
    }

    @Override
    public String getId() {
        return programId;
    }

    @Override
    public void setId(String id) {
        programId = id;
    }

    @Override
    public String getImageUrl() {
        return imageUrl;
    }

    @Override
    public void setImageUrl(String url) {
        imageUrl = url;
    }

    @Override
    public String getInfo() {
        return info;
    }

    @Override
    public void setInfo(String info) {
        this.info = info;
    }

    @Override
    public long getStartTime() {
        return startTime;
    }

    @Override
    public void setStartTime(long time) {
        startTime = time;
    }

    @Override
    public long getEndTime() {
        return endTime;
    }

    @Override
    public void setEndTime(long time) {
        endTime = time;
    }

    /**
     * A message counts as valid only when it has a non-empty program id; any other field may be
     * missing.
     */
    @Override
    public boolean isValid() {
        return !StringUtil.isEmpty(programId);
    }
}
