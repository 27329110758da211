/*
 * Gson-mapped model of a scheduled program whose fields bind to JSON keys through @SerializedName,
 * plus a remark filled later from live status. Time helpers compare startTimeTs and endTimeTs with
 * TimeService.getTime(), so both timestamps must use the same unit as that clock. equals and
 * hashCode cover the serialized fields except endTimeTs, and they skip remark. As a result,
 * setEndTimeTs and setRemark leave equality and hash unchanged, while setStartTimeTs changes both,
 * which matters if an instance sits in a hash-based collection. getAvailableDefinitions turns the
 * stream list into sorted numeric definition levels for the player menu.
 */
package com.alvilin.liveprogram.model;

import com.google.gson.annotations.SerializedName;
import com.alvilin.base.util.CollectionUtil;
import app.time.TimeService;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ProgramInfo {

    @SerializedName("pid")
    private String pid;
    @SerializedName("end_time_ts")
    private long endTimeTs;
    @SerializedName("_id")
    private String programId;
    @SerializedName("title")
    private String title;
    @SerializedName("intro")
    private String intro;
    @SerializedName("poster")
    private String poster;
    @SerializedName("start_time_ts")
    private long startTimeTs;
    @SerializedName("start_time")
    private String startTime;
    @SerializedName("sids")
    private List<StreamInfo> streams;
    @SerializedName("default_stream_id")
    private String defaultStreamId;

    /**
     * Set through setRemark from the live status response; not part of equals or hashCode.
     */
    private String remark;

    public void setEndTimeTs(long endTimeTs) {
        this.endTimeTs = endTimeTs;
    }

    public void setStartTimeTs(long startTimeTs) {
        this.startTimeTs = startTimeTs;
    }
    
    /**
     * Scheduled length, clamped to 0 when the end is not after the start: start 1000 and end 4600
     * give 3600, while end 900 gives 0.
     */
    public long getDuration() {
        long duration = endTimeTs - startTimeTs;
        return duration > 0 ? duration : 0;
    }


    public long getEndTimeTs() {
        return endTimeTs;
    }

    public String getId() {
        return programId;
    }
    
    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        // Requires the exact class, so a subclass instance never equals a ProgramInfo.
        if (obj == null || ProgramInfo.class != obj.getClass()) return false;

        ProgramInfo that = (ProgramInfo) obj;

        if (startTimeTs != that.startTimeTs) return false;
        if (programId != null ? !programId.equals(that.programId) : that.programId != null) return false;
        if (title != null ? !title.equals(that.title) : that.title != null) return false;
        if (intro != null ? !intro.equals(that.intro) : that.intro != null) return false;
        if (poster != null ? !poster.equals(that.poster) : that.poster != null) return false;
        if (startTime != null ? !startTime.equals(that.startTime) : that.startTime != null)
            return false;
        if (pid != null ? !pid.equals(that.pid) : that.pid != null) return false;
        if (defaultStreamId != null ? !defaultStreamId.equals(that.defaultStreamId) : that.defaultStreamId != null)
            return false;
        // Streams compare with List.equals, so order matters and each element is compared with
        // StreamInfo.equals.
        return streams != null ? streams.equals(that.streams) : that.streams == null;

    }

    public String getIntro() {
        return intro;
    }

    public String getPid() {
        return pid;
    }

    public String getPoster() {
        return poster;
    }

    @Override
    public int hashCode() {
        int result = programId != null ? programId.hashCode() : 0;
        result = 31 * result + (title != null ? title.hashCode() : 0);
        result = 31 * result + (intro != null ? intro.hashCode() : 0);
        result = 31 * result + (poster != null ? poster.hashCode() : 0);
        // Folds the 64-bit start time into an int by XOR of its high and low halves, matching the
        // startTimeTs check in equals.
        result = 31 * result + (int) (startTimeTs ^ (startTimeTs >>> 32));
        result = 31 * result + (startTime != null ? startTime.hashCode() : 0);
        result = 31 * result + (pid != null ? pid.hashCode() : 0);
        result = 31 * result + (defaultStreamId != null ? defaultStreamId.hashCode() : 0);
        result = 31 * result + (streams != null ? streams.hashCode() : 0);
        return result;
    }

    /**
     * Elapsed share of the slot, truncated: start 1000, end 2000 and now 1250 give 250 * 100 /
     * 1000 = 25. It returns 0 before the start or when the length is not positive, and it is not
     * capped, so now 2500 gives 150.
     */
    public int getProgressPercent() {
        long currentTime = TimeService.getTime();
        long startTime = startTimeTs;
        long total = endTimeTs - startTimeTs;
        long difference = currentTime - startTime;
        if(difference < 0 || total <= 0) {
            return 0;
        }
        return (int) (difference * 100 / total);
    }
    
    public String getStartTime() {
        return startTime;
    }

    public long getStartTimeTs() {
        return startTimeTs;
    }

    public String getTitle() {
        return title;
    }

    public String getRemark() {
        return remark;
    }

    public boolean isEnded() {
        // Inclusive of endTimeTs, while isOnAir excludes both ends, so at exactly startTimeTs the
        // program is neither on air nor ended.
        return TimeService.getTime() >= endTimeTs;
    }

    public boolean isOnAir() {
        long t = TimeService.getTime();
        return t < endTimeTs && t > startTimeTs;
    }

    public String getDefaultStreamId() {
        return defaultStreamId;
    }

    // maps the stream ids to definition levels, highest first
    public List<Integer> getAvailableDefinitions() {
        List<Integer> list = new ArrayList<Integer>();
        // When isEmpty reports no streams, an empty list is returned.
        if(!CollectionUtil.isEmpty(streams)) {
            for(StreamInfo stream : streams) {
                if(stream == null) {
                    continue;
                }
                String def = stream.getStreamId();
                // Unknown ids keep -1 and are skipped, null entries are skipped, and duplicates
                // stay: ids sd, fhd, sd give [4, 1, 1].
                int val = -1;
                if("sd".equals(def)) {
                    val = 1;
                } else if("hd".equals(def)) {
                    val = 2;
                } else if("shd".equals(def)) {
                    val = 3;
                } else if("fhd".equals(def)) {
                    val = 4;
                }
                if(val != -1) {
                    list.add(val);
                }
            }
        }
        Collections.sort(list, Collections.reverseOrder());
        return list;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }
}
