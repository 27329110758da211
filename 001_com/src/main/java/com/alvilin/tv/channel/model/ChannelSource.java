package com.alvilin.tv.channel.model;

/**
 * A source address of a channel, with the decoder that plays it and how often it played or
 * failed. Written from its callers.
 */
public class ChannelSource {

    public String url;
    public String channelId;
    public int num;
    public String name;
    public String group;
    public int decoderType;
    public int playCount;
    public int errorCount;

    public ChannelSource(String url, String channelId, int num, String name, String group) {
        this.url = url;
        this.channelId = channelId;
        this.num = num;
        this.name = name;
        this.group = group;
    }
}
