package com.tencent.odk.client.service.event;

import android.content.Context;

import com.tencent.odk.client.utils.OdkMiscUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An error: the message, or the stack trace of the throwable when there is one, and the thread it
 * happened on.
 */
public class ErrorEvent extends Event {

    private final ErrorType type;
    private final String message;
    private final Throwable throwable;
    private final Thread thread;

    public ErrorEvent(Context context, ErrorType type, String message, Throwable throwable, Thread thread) {
        super(context);
        this.type = type;
        this.message = message;
        this.throwable = throwable;
        this.thread = thread;
    }

    @Override
    protected int getEventType() {
        return 3;
    }

    @Override
    protected void putContent(JSONObject json) throws JSONException {
        json.put("ea", type.getCode());
        json.putOpt("er", throwable != null ? OdkMiscUtils.getStackTraceTruncated(throwable, 10000) : message);
        if (thread != null) {
            json.put("thn", thread.getName());
        }
    }
}
