package com.tencent.odk.client.service.event;

import android.content.Context;

import com.tencent.odk.StatAppMonitor;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One monitored interface call, named under "na".
 */
public class AppMonitorEvent extends Event {

    private final StatAppMonitor monitor;

    public AppMonitorEvent(Context context, StatAppMonitor monitor) {
        super(context);
        this.monitor = monitor;
    }

    @Override
    protected int getEventType() {
        return 1002;
    }

    @Override
    protected void putContent(JSONObject json) throws JSONException {
        json.put("na", monitor.getInterfaceName());
    }
}
