package com.alvilin.livevideo.model;

/**
 * A programme as the favourite and chase-drama screens list it, read from its play record in the
 * video store (VideoDbOperator).
 */
public class Bookmark {
    public String programId;
    public int categoryId;
    public String title;
    public String poster;
    /** The latest episode the server knows. */
    public int latestEpisode;
    /** The episode last played. */
    public int playedEpisode;
    /** Where playback stopped, in milliseconds. */
    public long playedPosition;
    /** The programme has episodes newer than when it was last opened. */
    public boolean hasUpdate;
}
