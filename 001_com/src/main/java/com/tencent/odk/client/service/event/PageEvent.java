package com.tencent.odk.client.service.event;

import android.content.Context;

import com.tencent.odk.client.service.scheduler.session.PageInfo;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;

/**
 * A page view: page "pi", previous page "rf", activity "an", number in the session "seq",
 * duration "du" in seconds and the page's key-values "kv".
 */
public class PageEvent extends Event {

    private final PageInfo page;
    private final long duration;
    private final Map properties;

    public PageEvent(Context context, PageInfo page, long duration, Map properties) {
        super(context);
        this.page = page;
        this.duration = duration;
        this.properties = properties;
    }

    @Override
    protected int getEventType() {
        return 1;
    }

    @Override
    protected void putContent(JSONObject json) throws JSONException {
        json.put("pi", page.getName());
        json.putOpt("rf", page.getReferrer());
        json.putOpt("an", page.getActivityName());
        json.put("seq", page.getSequence());
        json.put("du", duration);
        if (properties != null && !properties.isEmpty()) {
            json.put("kv", new JSONObject(properties));
        }
    }
}
