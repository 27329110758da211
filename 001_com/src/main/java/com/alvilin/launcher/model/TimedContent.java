/*
 * Maps a launcher item from JSON together with the time window in which it is active, parsed from
 * JSON by parse.
 */
package com.alvilin.launcher.model;

import com.google.gson.annotations.SerializedName;
import com.alvilin.base.util.StringUtil;
import com.alvilin.common.util.SystemUtil;
import com.alvilin.critical.parser.JsonDataParser;

public class TimedContent {
    @SerializedName("start_time")
    private long startTime;

    @SerializedName("end_time")
    private long endTime;

    @SerializedName("content")
    private LauncherItem content;

    public final LauncherItem getContent() {
        return content;
    }

    /**
     * Active strictly after startTime. An endTime of zero or less means no end, and the end itself
     * is excluded: start 1000, end 0, now 1001 is active. Both times are compared directly with
     * currentTimeMillis, so they must use its unit.
     */
    public final boolean isActive() {
        long nowTime = SystemUtil.currentTimeMillis();
        return nowTime > startTime && (endTime <= 0 || nowTime < endTime);
    }

    /**
     * Uses all three fields, and hashCode combines the same fields.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        TimedContent that = (TimedContent) o;

        if (startTime != that.startTime) return false;
        if (endTime != that.endTime) return false;
        return !(content != null ? !content.equals(that.content) : that.content != null);

    }

    @Override
    public int hashCode() {
        int result = (int) (startTime ^ (startTime >>> 32));
        result = 31 * result + (int) (endTime ^ (endTime >>> 32));
        result = 31 * result + (content != null ? content.hashCode() : 0);
        return result;
    }

    /**
     * Returns null for empty input or when parsing fails; the exception is printed.
     */
    public static TimedContent parse(String json) {
        if (StringUtil.isNotEmpty(json)) {
            try {
                JsonDataParser jsonParser = new JsonDataParser(
                        TimedContent.class);
                return (TimedContent) jsonParser.parseData(json);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return null;
    }
}
