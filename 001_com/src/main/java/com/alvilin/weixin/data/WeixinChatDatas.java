package com.alvilin.weixin.data;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The WeChat messages of videos, by video id, for showing each one at its second of playback.
 */
public class WeixinChatDatas implements Parcelable {
    private final HashMap<String, ArrayList<WeixinChat>> chats =
            new HashMap<String, ArrayList<WeixinChat>>();

    public WeixinChatDatas() {
    }

    /** The chats of video pId that belong to the given second, or null when there are none. */
    public List<WeixinChat> getChats(String pId, long second) {
        List<WeixinChat> list = pId == null ? null : chats.get(pId);
        if (list == null) {
            return null;
        }
        List<WeixinChat> result = null;
        for (WeixinChat chat : list) {
            if (chat.second == second) {
                if (result == null) {
                    result = new ArrayList<WeixinChat>();
                }
                result.add(chat);
            }
        }
        return result;
    }

    protected WeixinChatDatas(Parcel in) {
        int size = in.readInt();
        for (int i = 0; i < size; i++) {
            String pId = in.readString();
            ArrayList<WeixinChat> list = in.createTypedArrayList(WeixinChat.CREATOR);
            chats.put(pId, list);
        }
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(chats.size());
        for (Map.Entry<String, ArrayList<WeixinChat>> entry : chats.entrySet()) {
            dest.writeString(entry.getKey());
            dest.writeTypedList(entry.getValue());
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<WeixinChatDatas> CREATOR = new Creator<WeixinChatDatas>() {
        @Override
        public WeixinChatDatas createFromParcel(Parcel in) {
            return new WeixinChatDatas(in);
        }

        @Override
        public WeixinChatDatas[] newArray(int size) {
            return new WeixinChatDatas[size];
        }
    };
}
