/*
 * Describes one channel with its type codes, category index constants and list parameters. It gets
 * Parcelable support by reflection from ParcelableObject instead of from hand-written parcel code.
 */
package com.tencent.ktsdk.common.model;

/**
 * 频道数据模型
 */
public class Channel extends ParcelableObject {
    public static final int ChannelType_LongVideo = 0;
    public static final int ChannelType_ShortVideo = 1;
    public static final int ChannelType_Live = 2;

    public static final int CategoryIndex_BY_TYPE = 0;
    public static final int CategoryIndex_BY_AREA = 1;
    public static final int CategoryIndex_BY_YEAR = 2;
    public static final int CategoryIndex_BY_SORT = 3;
    public static final int CategoryIndex_BY_PAGE = 4;

    public static final String C_LONG_VIDEO = "长视频";
    public static final String C_SHORT_VIDEO = "短视频";
    public static final String C_LIVE = "直播";

    public String channelId;
    public String channelName;
    public int channelType;
    public String listParam;
    public String topicId;
    public String englishName;
    public String smallImageUrl;
    public String bigImageUrl;
    public int typeCode;
    public int categoryId;
    public String sortList;
    public int versionList;
    public int versionIndex;
    public String showName;
    public boolean hide;

    static {
        // Stores a Channel creator in the single static CREATOR field declared on
        // ParcelableObject, replacing any creator assigned there before. writeToParcel records its
        // field list into whatever creator that field holds.
        CREATOR = new CreatorImpl<>(Channel.class);
    }
}
