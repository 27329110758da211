package com.tencent.ktsdk.common.model;

/**
 * 直播节目
 *
 */
public class Live extends BaseVideoItem {

    /**
     * Live items are keyed and titled through the base vid and title fields.
     */
    public Live() {
        ctype = 3;
    }

    public String getId() {
        return vid;
    }

    public void setId(String id) {
        this.vid = id;
    }

    public String getLiveTitle() {
        return title;
    }

    public void setLiveTitle(String liveTitle) {
        this.title = liveTitle;
    }
}
