/*
 * Holds one live program as Gson decodes it from JSON, with the annotations mapping JSON keys to
 * fields. The time checks compare the start and end timestamps with SystemUtil.currentTimeMillis
 * at each call, so their results change as time passes even when no field changes. Only the start
 * time, end time and extraInfo can be set after decoding. ProgramCategory.syncEndTimes uses the
 * end-time setter to copy a newer end time onto an older copy. fromJson2 and toJson2 wrap Gson and
 * return null instead of throwing.
 */
package com.alvilin.liveprogram.model;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.alvilin.base.util.CollectionUtil;
import com.alvilin.base.util.StringUtil;
import com.alvilin.common.util.SystemUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class LiveProgram {
    @SerializedName("_id")
    private String id;

    @SerializedName("default_stream_id")
    private String defaultStreamId;

    @SerializedName("start_time_ts")
    private long startTimeTs;

    /**
     * Left out of equals and hashCode, so two copies of a program that differ only in end time
     * compare equal.
     */
    @SerializedName("end_time_ts")
    private long endTimeTs;

    @SerializedName("title")
    private String title;

    @SerializedName("intro")
    private String intro;

    @SerializedName("start_time")
    private String startTime;

    @SerializedName("pid")
    private String pid;

    @SerializedName("poster")
    private String poster;

    @SerializedName("sids")
    private List<StreamInfo> streams;

    /**
     * It has no SerializedName, so Gson reads and writes it under the key extraInfo. It is also
     * left out of equals and hashCode.
     */
    private String extraInfo;

    public LiveProgram() {
    }

    public final String getId() {
        return id;
    }

    public final String getTitle() {
        return title;
    }

    public final String getIntro() {
        return intro;
    }

    public final long getStartTimeTs() {
        return startTimeTs;
    }

    public final void setStartTimeTs(long startTimeTs) {
        this.startTimeTs = startTimeTs;
    }

    public final long getEndTimeTs() {
        return endTimeTs;
    }

    public final void setEndTimeTs(long endTimeTs) {
        this.endTimeTs = endTimeTs;
    }

    /**
     * A span that is negative or zero is clamped to 0, so a start of 5000 and an end of 3000 give
     * 0 rather than -2000.
     */
    public final long getDuration() {
        long duration = (endTimeTs - startTimeTs);
        if (duration <= 0) {
            duration = 0;
        }
        return duration;
    }

    public final String getStartTime() {
        return startTime;
    }

    public final String getPid() {
        return pid;
    }

    public final String getPoster() {
        return poster;
    }

    public final String getDefaultStreamId() {
        return defaultStreamId;
    }

    /**
     * Both bounds are strict. At exactly startTimeTs the program is neither live nor ended, and at
     * exactly endTimeTs isEnded already returns true.
     */
    public final boolean isLiveNow() {
        long now = SystemUtil.currentTimeMillis();
        return (now < endTimeTs) && (now > startTimeTs);
    }

    public final boolean isEnded() {
        long now = SystemUtil.currentTimeMillis();
        return (now >= endTimeTs);
    }

    /**
     * The result is elapsed time over total time, truncated. With start 1000 and end 2000, a now
     * of 1500 gives 50. It is not capped, so after the end it goes past 100 (a now of 2500 gives
     * 150). Before the start, or when the end is not after the start, it returns 0.
     */
    public final int getProgressPercent() {
        long now = SystemUtil.currentTimeMillis();
        long dur = now - startTimeTs;
        long total = endTimeTs - startTimeTs;
        if ((dur >= 0) && (total > 0)) {
            return (int) ((dur * 100) / total);
        } else {
            return 0;
        }
    }

    public final String getExtraInfo() {
        return extraInfo;
    }

    public final void setExtraInfo(String extra) {
        extraInfo = extra;
    }

    /**
     * Returns null for null or empty input, or when Gson throws; the exception is only printed.
     */
    public static LiveProgram fromJson2(String json) {
        LiveProgram program = null;
        try {
            if (StringUtil.isNotEmpty(json)) {
                program = new Gson().fromJson(json, LiveProgram.class);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return program;
    }

    /**
     * Returns null for a null program, or when Gson throws; the exception is only printed.
     */
    public static String toJson2(LiveProgram program) {
        String json = null;
        try {
            if (program != null) {
                json = new Gson().toJson(program);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return json;
    }

    /**
     * Quality levels (sd = 1, hd = 2, shd = 3, fhd = 4) of the streams, highest first.
     */
    public final List<Integer> getQualities() {
        List<Integer> qualities = new ArrayList<Integer>();
        if (!CollectionUtil.isEmpty(streams)) {
            for (StreamInfo sid : streams) {
                if (sid != null) {
                    String q = sid.getQuality();
                    // -1 marks a quality string outside the four known ones, and a stream with
                    // such a quality adds nothing to the list.
                    int cmp = -1;
                    if ("sd".equals(q)) {
                        cmp = 1;
                    } else if ("hd".equals(q)) {
                        cmp = 2;
                    } else if ("shd".equals(q)) {
                        cmp = 3;
                    } else if ("fhd".equals(q)) {
                        cmp = 4;
                    }
                    if (cmp != -1) {
                        qualities.add(cmp);
                    }
                }
            }
        }
        // Duplicates are kept. Streams hd, sd, fhd, 4k, hd collect as 2, 1, 4, 2 and sort to 4, 2,
        // 2, 1.
        Collections.sort(qualities, Collections.reverseOrder());
        return qualities;
    }

    /**
     * Compares every field except endTimeTs and extraInfo. Stream lists are compared element by
     * element, in order, through StreamInfo.equals.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        LiveProgram that = (LiveProgram) o;

        if (startTimeTs != that.startTimeTs) return false;
        if (id != null ? !id.equals(that.id) : that.id != null) return false;
        if (title != null ? !title.equals(that.title) : that.title != null)
            return false;
        if (intro != null ? !intro.equals(that.intro) : that.intro != null)
            return false;
        if (poster != null ? !poster.equals(that.poster) : that.poster != null)
            return false;
        if (startTime != null ? !startTime.equals(that.startTime) : that.startTime != null)
            return false;
        if (pid != null ? !pid.equals(that.pid) : that.pid != null)
            return false;
        if (defaultStreamId != null ? !defaultStreamId.equals(that.defaultStreamId) : that.defaultStreamId != null)
            return false;
        return !(streams != null ? !streams.equals(that.streams) : that.streams != null);
    }

    /**
     * Uses the same fields as equals, so equal programs keep equal hash codes. The long start time
     * is folded into an int by XOR-ing its two halves.
     */
    @Override
    public int hashCode() {
        int result = id != null ? id.hashCode() : 0;
        result = 31 * result + (title != null ? title.hashCode() : 0);
        result = 31 * result + (intro != null ? intro.hashCode() : 0);
        result = 31 * result + (poster != null ? poster.hashCode() : 0);
        result = 31 * result + (int) (startTimeTs ^ (startTimeTs >>> 32));
        result = 31 * result + (startTime != null ? startTime.hashCode() : 0);
        result = 31 * result + (pid != null ? pid.hashCode() : 0);
        result = 31 * result + (defaultStreamId != null ? defaultStreamId.hashCode() : 0);
        result = 31 * result + (streams != null ? streams.hashCode() : 0);
        return result;
    }
}
