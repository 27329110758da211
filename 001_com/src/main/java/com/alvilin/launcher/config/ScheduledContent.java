/*
 * Wraps a Content with its own start and end times, so the content applies only while server time
 * is inside that window. parse builds an instance from a JSON string.
 */
package com.alvilin.launcher.config;

import com.google.gson.annotations.SerializedName;
import com.alvilin.base.util.StringUtil;
import com.alvilin.common.TimeService;
import com.alvilin.critical.parser.JsonDataParser;

public class ScheduledContent {
    @SerializedName("start_time")
    private long startTime;

    @SerializedName("end_time")
    private long endTime;

    @SerializedName("content")
    private Content content;

    public Content getContent() {
        return content;
    }

    /**
     * Active strictly after start and strictly before end, where an end of 0 or less means no end.
     * With start 100 and end 0, server time 101 is active and 100 is not.
     */
    public boolean isActive() {
        final long now = TimeService.getServerTime();
        return now > startTime && (endTime <= 0 || now < endTime);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        final ScheduledContent that = (ScheduledContent) o;

        if (startTime != that.startTime) return false;
        if (endTime != that.endTime) return false;
        return content != null ? content.equals(that.content) : that.content == null;
    }

    @Override
    public int hashCode() {
        int result = (int) (startTime ^ (startTime >>> 32));
        result = 31 * result + (int) (endTime ^ (endTime >>> 32));
        result = 31 * result + (content != null ? content.hashCode() : 0);
        return result;
    }

    /**
     * Returns null for an empty string, or when the parser throws, after printing the stack trace.
     */
    public static ScheduledContent parse(final String json){
        if(StringUtil.isNotEmpty(json)){
            try{
                JsonDataParser parser = new JsonDataParser(ScheduledContent.class);
                return (ScheduledContent) parser.parseData(json);
            }catch (Exception e){
                e.printStackTrace();
            }
        }

        return null;
    }
}
