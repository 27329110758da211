package com.tencent.odk.client.service.event;

import android.content.Context;

import com.tencent.odk.client.repository.AppInfo;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reports the user's QQ number or account, as set in AppInfo, under "qq".
 */
public class QQEvent extends Event {

    public QQEvent(Context context) {
        super(context);
    }

    @Override
    protected int getEventType() {
        return 1001;
    }

    @Override
    protected void putContent(JSONObject json) throws JSONException {
        json.putOpt("qq", AppInfo.getAccount());
    }
}
