/*
 * Holds one live program as read from JSON by Gson, with its schedule timestamps, descriptive text
 * and the list of available streams. The timestamps are compared directly with
 * TimeService.getServerTime() to tell whether the program is on air, has ended, or how far it has
 * run, so they must use that clock's unit. fromJson and toJson convert single instances, and
 * getQualities turns the stream list into ranked quality codes. Equality and hashing cover the
 * same fields and both leave out endTimeTs and extra, so an entry whose end time is rewritten
 * still matches its earlier copy.
 */
package com.alvilin.liveprogram.data;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.alvilin.base.util.CollectionUtil;
import com.alvilin.base.util.StringUtil;
import com.alvilin.common.TimeService;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * One of the live program info in the same category.
 */
public class LiveProgramInfo {
    @SerializedName("intro")
    private String       intro;
    @SerializedName("_id")
    private String       id;
    @SerializedName("start_time_ts")
    private long         startTimeTs;
    @SerializedName("end_time_ts")
    private long         endTimeTs;
    @SerializedName("start_time")
    private String       startTime;
    @SerializedName("pid")
    private String       pid;
    @SerializedName("poster")
    private String       poster;
    @SerializedName("title")
    private String       title;
    @SerializedName("default_stream_id")
    private String       defaultStreamId;
    @SerializedName("sids")
    private List<StreamInfo> streams;
    /**
     * Gson uses the field name itself as the key here, so toJson output carries it even though
     * equals ignores it.
     */
    private String       extra;
    
    public final String getId() {
        return id;
    }
    
    public final String getTitle() {
        return title;
    }

    /** Returns an introduction of program. */
    public final String getIntro() {
        return intro;
    }

    public final long getStartTimeTs() {
        return startTimeTs;
    }
    
    /**
     * Set the start time stamp of this live program. 
     * @param timeStamp Milliseconds
     */
    public final void setStartTimeTs(long timeStamp) {
        this.startTimeTs = timeStamp;
    }

    public final long getEndTimeTs() {
        return endTimeTs;
    }
    
    public final void setEndTimeTs(long timeStamp) {
        this.endTimeTs = timeStamp;
    }
    
    /**
     * Clamps a negative span to 0. Start 5000 and end 8000 give 3000, while start 5000 and end
     * 4000 give 0.
     */
    public final long getDuration() {
        long len = endTimeTs - startTimeTs;
        return len <= 0 ? 0 : len;
    }

    public final String getStartTime() {
        return startTime;
    }

    /**
     * Returns a program id.
     */
    public final String getPid() {
        return pid;
    }

    /**
     * Returns a poster url of the program.
     */
    public final String getPoster() {
        return poster;
    }

    /**
     * Returns the default stream id.
     */
    public final String getDefaultStreamId() {
        return defaultStreamId;
    }

    /**
     * Both bounds are strict. At exactly startTimeTs the program is neither living nor ended, and
     * at endTimeTs it counts as ended.
     */
    public final boolean isLiving() {
        long cur = TimeService.getServerTime();
        return cur < endTimeTs && cur > startTimeTs;
    }
    
    public final boolean isEnded() {
        return TimeService.getServerTime() >= endTimeTs;
    }

    /**
     * Returns the percent of program.
     */
    public final int getProgress() {
        // The result is an integer percent of elapsed time: start 0, end 200 and now 50 give 25.
        // It is 0 before the start or when the span is not positive. It is not capped, so now 300
        // gives 150.
        long gap = TimeService.getServerTime() - startTimeTs;
        long total = endTimeTs - startTimeTs;
        return gap < 0 || total <= 0 ? 0 : (int)(gap * 100 / total);
    }
    
    public final String getExtra() {
        return extra;
    }
    
    public final void setExtra(String view) {
        extra = view;
    }
    
    /**
     * Returns null when the text fails the isNotEmpty check or when Gson throws. The exception is
     * printed, not rethrown.
     */
    public static LiveProgramInfo fromJson(String json) {
        try {
            if (StringUtil.isNotEmpty(json)) {
                return new Gson().fromJson(json, LiveProgramInfo.class);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
    
    /**
     * Returns null for a null info or when serialization throws.
     */
    public static String toJson(LiveProgramInfo info) {
        if (info != null) {
            try {
                return new Gson().toJson(info);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * These are ranks for the quality strings sd, hd, shd and fhd. A larger number means a higher
     * quality.
     */
    private static final int FLUENT_SMOOTH = 1, FLUENT_HD = 2, FLUENT_BLUE_WAVE = 3, FLUENT_FULL = 4;

    /**
     * @return 返回排好序的码率
     */
    public final List<Integer> getQualities() {
        // Null entries and unrecognised or null quality strings are skipped, and duplicates are
        // kept. The list is sorted in descending order, so sd, fhd, xx, hd gives [4, 2, 1]. The
        // result is never null, and it is empty when there are no streams.
        List<Integer> array = new ArrayList<>();
        if (!CollectionUtil.isEmpty(streams)) {
            for (StreamInfo info : streams) {
                if (info != null) {
                    int fluency = -1;
                    String fluenString = info.getQuality();
                    if("sd".equals(fluenString)) {
                        fluency  = FLUENT_SMOOTH;
                    }
                    else if ("hd".equals(fluenString)) {
                        fluency  = FLUENT_HD;
                    }
                    else if ("shd".equals(fluenString)) {
                        fluency  = FLUENT_BLUE_WAVE;
                    }
                    else if ("fhd".equals(fluenString)) {
                        fluency  = FLUENT_FULL;
                    }
                    if (fluency != -1) {
                        array.add(fluency);
                    }
                }
            }
        }
        Collections.sort(array, Collections.reverseOrder());
        return array;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        LiveProgramInfo that = (LiveProgramInfo) o;

        if (startTimeTs != that.startTimeTs) return false;
        if (id != null ? !id.equals(that.id) : that.id != null) return false;
        if (title != null ? !title.equals(that.title) : that.title != null) return false;
        if (intro != null ? !intro.equals(that.intro) : that.intro != null) return false;
        if (poster != null ? !poster.equals(that.poster) : that.poster != null) return false;
        if (startTime != null ? !startTime.equals(that.startTime) : that.startTime != null) return false;
        if (pid != null ? !pid.equals(that.pid) : that.pid != null) return false;
        if (defaultStreamId != null ? !defaultStreamId.equals(that.defaultStreamId) : that.defaultStreamId != null) return false;
        // Uses List.equals, so stream order matters and each element is compared with
        // StreamInfo.equals.
        if (streams != null ? !streams.equals(that.streams) : that.streams != null) return false;

        return true;
    }

    @Override
    public int hashCode() {
        int result = id != null ? id.hashCode() : 0;
        result = 31 * result + (title != null ? title.hashCode() : 0);
        result = 31 * result + (intro != null ? intro.hashCode() : 0);
        result = 31 * result + (poster != null ? poster.hashCode() : 0);
        // Folds the 64-bit timestamp into an int the same way Long.hashCode does.
        result = 31 * result + (int) (startTimeTs ^ (startTimeTs >>> 32));
        result = 31 * result + (startTime != null ? startTime.hashCode() : 0);
        result = 31 * result + (pid != null ? pid.hashCode() : 0);
        result = 31 * result + (defaultStreamId != null ? defaultStreamId.hashCode() : 0);
        result = 31 * result + (streams != null ? streams.hashCode() : 0);
        return result;
    }
}
