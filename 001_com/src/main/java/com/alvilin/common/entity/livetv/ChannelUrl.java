package com.alvilin.common.entity.livetv;

import com.alvilin.base.util.StringUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * One playing address of a channel with what was learnt while playing it (a row of the channel
 * URL table).
 */
public class ChannelUrl implements Serializable {

    public String url;
    public String channelId;
    public int channelNum;
    public String channelTitle;
    public List<String> channelCategory = new ArrayList<String>();
    public int codec;
    public int ratio;
    public int volume;
    public int accessCount;
    public long accessTime;
    public long usedTime;

    public ChannelUrl() {
    }

    /**
     * A new row for an address of a channel. The category comes in its stored form (a joined
     * string) and is split into the list.
     */
    public ChannelUrl(String url, String channelId, int channelNum, String channelTitle, String channelCategory) {
        this.url = url;
        this.channelId = channelId;
        this.channelNum = channelNum;
        this.channelTitle = channelTitle;
        if (!StringUtil.isEmpty(channelCategory)) {
            this.channelCategory = StringUtil.convert2List(channelCategory);
        }
    }

    /**
     * The category list is copied, so the copy can change it alone.
     */
    public ChannelUrl(ChannelUrl other) {
        this.url = other.url;
        this.channelId = other.channelId;
        this.channelNum = other.channelNum;
        this.channelTitle = other.channelTitle;
        if (other.channelCategory != null) {
            this.channelCategory = new ArrayList<String>(other.channelCategory);
        }
        this.codec = other.codec;
        this.ratio = other.ratio;
        this.volume = other.volume;
        this.accessCount = other.accessCount;
        this.accessTime = other.accessTime;
        this.usedTime = other.usedTime;
    }
}
