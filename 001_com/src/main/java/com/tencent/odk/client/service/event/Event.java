package com.tencent.odk.client.service.event;

import android.content.Context;

import com.tencent.odk.client.repository.AppInfo;
import com.tencent.odk.client.utils.ODKException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One reported event: the app and user fields every event carries ("ky", "ui", "ut", "ch", "av",
 * "sv", "mid", "cui"), its type "et", its time "ts" in seconds, and the fields of its kind.
 */
public abstract class Event {

    protected final Context context;
    protected final long timestamp = System.currentTimeMillis();

    protected Event(Context context) {
        this.context = context;
    }

    /** Value of "et". */
    protected abstract int getEventType();

    /** Adds the fields of this kind of event. */
    protected abstract void putContent(JSONObject json) throws JSONException;

    public long getTimestamp() {
        return timestamp;
    }

    public JSONObject toJsonObject() throws JSONException {
        JSONObject json = new JSONObject();
        json.putOpt("ky", AppInfo.getAppKey(context));
        json.putOpt("ui", AppInfo.getUserId(context));
        json.put("ut", AppInfo.getUserType());
        json.putOpt("ch", AppInfo.getInstallChannel(context));
        json.putOpt("av", AppInfo.getAppVersion(context));
        json.put("sv", AppInfo.getSdkVersion(context));
        json.putOpt("mid", AppInfo.getMid(context));
        json.putOpt("cui", AppInfo.getCustomUserId(context));
        json.put("et", getEventType());
        json.put("ts", timestamp / 1000);
        putContent(json);
        return json;
    }

    public String toJsonString() {
        try {
            return toJsonObject().toString();
        } catch (JSONException e) {
            throw new ODKException(e.getMessage(), e);
        }
    }
}
