/*
 * Holds one schedule entry (start time, end time and the tile content it carries), filled from
 * JSON by parse through the serialized names on its fields. isActive compares the two bounds with
 * SystemUtil.currentTimeMillis, and equals and hashCode both use the same three fields.
 */
package com.alvilin.launcher.content;

import com.google.gson.annotations.SerializedName;
import com.alvilin.base.util.StringUtil;
import com.alvilin.common.util.SystemUtil;
import com.alvilin.critical.parser.JsonDataParser;

public class ScheduledItem {
    
    @SerializedName("start_time")
    private long startTime;
    
    @SerializedName("end_time")
    private long endTime;
    
    @SerializedName("content")
    private TileContent content;

    public final TileContent getContent() {
        return content;
    }
    
    /**
     * Both bounds are exclusive: with startTime 1000 and endTime 2000, now 1000 and now 2000 are
     * inactive while now 1500 is active.
     */
    public final boolean isActive() {

        long now = SystemUtil.currentTimeMillis();
        
        // active after the start time and before the end time; an end time of 0 or less means no end
        if ((startTime < now) && (endTime <= 0 || now < endTime)) {
            return true;
        }
        
        return false;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        ScheduledItem that = (ScheduledItem) o;

        // Content is compared with its own equals, and two null contents count as equal, so parsed
        // items with identical JSON compare equal.
        return (startTime == that.startTime)
                && (endTime == that.endTime)
                && ((content != null) ? content.equals(that.content) : that.content == null);
    }

    @Override
    public int hashCode() {
        // Each long is folded into an int by XOR of its high and low halves, then combined by 31,
        // so items equal under equals always get the same hash.
        int result = (int) (startTime ^ (startTime >>> 32));
        result = 31 * result + (int) (endTime ^ (endTime >>> 32));
        result = 31 * result + (content != null ? content.hashCode() : 0);
        return result;
    }

    /**
     * Returns null for a null or empty string and for any exception during parsing, which is only
     * printed, so callers must check for null.
     */
    public static ScheduledItem parse(String scheduler) {
        ScheduledItem schedule = null;
        
        if (StringUtil.isNotEmpty(scheduler)) {
            try {
                JsonDataParser parser = new JsonDataParser(ScheduledItem.class);
                schedule = (ScheduledItem) parser.parseData(scheduler);
            } catch (Exception e) {
                e.printStackTrace();
            }            
        }
        return schedule;
    }
}
