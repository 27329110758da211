/*
 * Holds a playlist's metadata and videos. The video list starts empty, not null, and loaded starts
 * false.
 */
package com.alvilin.common.api.impl.types;

public final class Playlist implements Model {
    public String url;
    public String logo;
    public String title;
    public int count;
    public long size;

    public TypedList<Video> videos = new TypedList<>();
    public boolean loaded = false;
}
