package com.tencent.odk.client.service.event;

import android.content.Context;
import android.os.Build;

import com.tencent.odk.client.service.scheduler.session.SessionInfo;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A session start, resume or pause: session "si" and sub-session "ssi", status "st", action "act",
 * durations "du" and "tdu", intervals "bi" and "ii" (seconds), start "sst", and the device model,
 * maker and OS version.
 */
public class SessionEvent extends Event {

    private final long sessionId;
    private final SessionInfo session;

    public SessionEvent(Context context, long sessionId, SessionInfo session) {
        super(context);
        this.sessionId = sessionId;
        this.session = session;
    }

    @Override
    protected int getEventType() {
        return 2;
    }

    @Override
    protected void putContent(JSONObject json) throws JSONException {
        json.put("si", sessionId);
        json.put("ssi", session.getSubSessionId());
        json.put("st", session.getStatus());
        json.put("act", session.getAction());
        json.put("du", session.getDuration());
        json.put("tdu", session.getTotalDuration());
        json.put("bi", session.getBackgroundInterval());
        json.put("ii", session.getIdleInterval());
        json.put("sst", session.getStartTime() / 1000);
        json.putOpt("md", Build.MODEL);
        json.putOpt("mf", Build.MANUFACTURER);
        json.putOpt("ov", Build.VERSION.RELEASE);
    }
}
