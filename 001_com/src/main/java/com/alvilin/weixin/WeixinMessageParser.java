/*
 * Parses JSON message strings into event codes, message codes and media records. Each method
 * builds its own JSONObject from the raw text and catches every exception, printing the stack
 * trace and returning a fallback of an empty string, 0 or null.
 */
package com.alvilin.weixin;

import com.alvilin.weixin.weixinphoto.data.WeixinMediaData;

import org.json.JSONObject;

public final class WeixinMessageParser {
    public static int BIND_EVENT = 0x11;
    public static int UNBIND_EVENT = 0x12;
    public static int MEDIA_MSG = 0x22;

    public static String getType(String msg) {
        String ret = "";
        try {
            JSONObject jsonObject = new JSONObject(msg);
            ret = jsonObject.optString("type");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

    public static int getEventType(String msg) {
        int result = 0;
        try {
            JSONObject jsonObject = new JSONObject(msg);
            // getString throws when evt is missing, so that case falls to the catch and yields 0,
            // as does any value other than bind or unbind.
            String evt = jsonObject.getString("evt");

            if ("bind".equals(evt)) {
                result = BIND_EVENT;
            } else if ("unbind".equals(evt)) {
                result = UNBIND_EVENT;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    public static int getMsgType(String msg) {
        int result = 0;
        try {
            JSONObject jsonObject = new JSONObject(msg);
            // optString gives an empty string for a missing key, so only msg equal to media yields
            // MEDIA_MSG.
            String m = jsonObject.optString("msg");
            if ("media".equals(m)) {
                result = MEDIA_MSG;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    public static WeixinMediaData parseMediaData(String msg) {
        WeixinMediaData data = null;
        try {
            JSONObject jsonObject = new JSONObject(msg);
            JSONObject dataObject = jsonObject.optJSONObject("data");
            data = new WeixinMediaData();
            // A missing data object makes this dereference throw, and the catch then discards the
            // partly filled result.
            data.type = dataObject.optString("type");
            data.id = dataObject.optString("id");
            data.openId = dataObject.optString("openid");
            data.mediaId = dataObject.optString("mediaid");
            // optLong yields 0 when CreateTime or expire is absent.
            data.createTime = dataObject.optLong("CreateTime");
            data.picUrl = dataObject.optString("PicUrl");
            data.msgId = dataObject.optString("MsgId");
            data.expire = dataObject.optLong("expire");
        } catch (Exception e) {
            e.printStackTrace();
            data = null;
        }
        return data;
    }
}
