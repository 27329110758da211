package com.alvilin.rebuild.news.model;

/** A news clip: its id, title, picture, where it plays from and its length in seconds. */
public class NewsEntity {
    public String vid;
    public String title;
    public String image;
    public String url;
    public long duration;
}
