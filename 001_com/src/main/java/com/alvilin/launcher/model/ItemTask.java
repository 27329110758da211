package com.alvilin.launcher.model;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.alvilin.common.TimeService;

/**
 * The live task of a tile, fetched from the tile's URL: content that replaces the tile's basic
 * content while the task is within its time window.
 */
public class ItemTask {

    @SerializedName("content")
    private ItemIntentInfo content;

    @SerializedName("start_time")
    private long startTime;

    @SerializedName("end_time")
    private long endTime;

    /** Null for an empty or malformed body. */
    public static ItemTask parse(String json) {
        if (json == null || json.trim().length() == 0) {
            return null;
        }
        try {
            return new Gson().fromJson(json, ItemTask.class);
        } catch (RuntimeException e) {
            e.printStackTrace();
            return null;
        }
    }

    public ItemIntentInfo getContent() {
        return content;
    }

    /**
     * True when server time lies within start_time..end_time; a bound of 0 or less is open.
     */
    public boolean isAvailable() {
        long now = TimeService.getServerTime();
        return (startTime <= 0 || now >= startTime) && (endTime <= 0 || now <= endTime);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        ItemTask that = (ItemTask) o;
        return startTime == that.startTime && endTime == that.endTime
                && (content == null ? that.content == null : content.equals(that.content));
    }

    @Override
    public int hashCode() {
        int result = content != null ? content.hashCode() : 0;
        result = 31 * result + (int) (startTime ^ (startTime >>> 32));
        return 31 * result + (int) (endTime ^ (endTime >>> 32));
    }
}
