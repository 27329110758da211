package com.alvilin.weishi.model;

/**
 * A weishi video: its pictures, provider, upload time (seconds), likes and title. state 1 marks the
 * last item of a page after which another page can load, 0 the end of the list.
 */
public class VideoItem {
    public String id;
    public String picUrl;
    /** The large picture the play screen shows while the video loads. */
    public String url;
    public String providerHead;
    public String providerName;
    public long uploadTime;
    public int likeCount;
    public String videoTitle;
    public int state;

    @Override
    public boolean equals(Object obj) {
        return obj instanceof VideoItem && id != null && id.equals(((VideoItem) obj).id);
    }

    @Override
    public int hashCode() {
        return id == null ? 0 : id.hashCode();
    }
}
