/*
 * Plain holder for one media segment: URL, index, start time, duration.
 */
package com.alvilin.common.entity.livevideo;

public final class VideoSegment {
    public String url;
    public int index;
    public int startTime;
    public int duration;
}
