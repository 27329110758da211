package com.alvilin.livevideo.model;

/**
 * A play record as the history screen lists it: the programme's name and cover, the episode played
 * with the time it was played ("episode;time" in detail), and where playback stopped.
 */
public class HistoryRecord extends Bookmark {
    public String name;
    public String detail;
    public String cover;
    /** Milliseconds played. */
    public long position;
    /** Milliseconds in all. */
    public long duration;
}
