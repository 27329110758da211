package com.alvilin.weixin.weixinphoto.data;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A picture or video a WeChat user sent to this device: one row of the medias table (media_id,
 * media_type, weixin_id, device_id, create_time, media_url, media_path, msg_id, expire) and the
 * "data" object of a pushed media message (mediaid, type, openid, id, CreateTime, PicUrl, MsgId,
 * expire). savePath is the local file once downloaded.
 */
public class WeixinMediaData implements Parcelable {
    public String mediaId;
    public String type;
    public String openId;
    public String id;
    public long createTime;
    public String picUrl;
    public String savePath;
    public String msgId;
    public long expire;
    /** The "image" value of an item of the fetched media list. */
    public String content;
    /** Set when the photo's file changed (rotated): its images are loaded again; not parceled. */
    public transient int refreshFlag;

    public WeixinMediaData() {
    }

    protected WeixinMediaData(Parcel in) {
        mediaId = in.readString();
        type = in.readString();
        openId = in.readString();
        id = in.readString();
        createTime = in.readLong();
        picUrl = in.readString();
        savePath = in.readString();
        msgId = in.readString();
        expire = in.readLong();
        content = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mediaId);
        dest.writeString(type);
        dest.writeString(openId);
        dest.writeString(id);
        dest.writeLong(createTime);
        dest.writeString(picUrl);
        dest.writeString(savePath);
        dest.writeString(msgId);
        dest.writeLong(expire);
        dest.writeString(content);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<WeixinMediaData> CREATOR = new Creator<WeixinMediaData>() {
        @Override
        public WeixinMediaData createFromParcel(Parcel in) {
            return new WeixinMediaData(in);
        }

        @Override
        public WeixinMediaData[] newArray(int size) {
            return new WeixinMediaData[size];
        }
    };
}
