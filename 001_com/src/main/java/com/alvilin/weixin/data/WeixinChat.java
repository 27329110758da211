package com.alvilin.weixin.data;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One WeChat message sent about a video: who sent it (nickName, headImg), the text, and the
 * second of the video it belongs to.
 */
public class WeixinChat implements Parcelable {
    public String nickName;
    public String headImg;
    public String content;
    public long second;

    public WeixinChat() {
    }

    protected WeixinChat(Parcel in) {
        nickName = in.readString();
        headImg = in.readString();
        content = in.readString();
        second = in.readLong();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(nickName);
        dest.writeString(headImg);
        dest.writeString(content);
        dest.writeLong(second);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<WeixinChat> CREATOR = new Creator<WeixinChat>() {
        @Override
        public WeixinChat createFromParcel(Parcel in) {
            return new WeixinChat(in);
        }

        @Override
        public WeixinChat[] newArray(int size) {
            return new WeixinChat[size];
        }
    };
}
