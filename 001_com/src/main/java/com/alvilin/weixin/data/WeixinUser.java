package com.alvilin.weixin.data;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A WeChat user bound to this device: one row of the users table (open_id, nike_name, user_img,
 * bind_status) and one entry of the server's user list (openid, nickname, headimgurl).
 * bindState is 1 while bound, 0 after unbinding.
 */
public class WeixinUser implements Parcelable {
    public String openId;
    public String nickName;
    public String headImg;
    public int bindState;

    public WeixinUser() {
    }

    protected WeixinUser(Parcel in) {
        openId = in.readString();
        nickName = in.readString();
        headImg = in.readString();
        bindState = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(openId);
        dest.writeString(nickName);
        dest.writeString(headImg);
        dest.writeInt(bindState);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<WeixinUser> CREATOR = new Creator<WeixinUser>() {
        @Override
        public WeixinUser createFromParcel(Parcel in) {
            return new WeixinUser(in);
        }

        @Override
        public WeixinUser[] newArray(int size) {
            return new WeixinUser[size];
        }
    };
}
