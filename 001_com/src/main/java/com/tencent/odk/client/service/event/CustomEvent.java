package com.tencent.odk.client.service.event;

import android.content.Context;

import com.tencent.odk.StatService;
import com.tencent.odk.client.repository.EventStorage;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;
import java.util.Properties;

/**
 * A custom event: id "ei", labels "ar", key-values "kv" (with the common ones set for this id in
 * StatService) and duration "du" in seconds. A begin saved for the same id, labels and key-values
 * gives the duration since it; setTimeInterval sets it directly.
 */
public class CustomEvent extends Event {

    private final String eventId;
    private final String[] labels;
    private final Properties properties;
    private long duration = -1;

    public CustomEvent(Context context, String eventId, String[] labels, Properties properties) {
        super(context);
        this.eventId = eventId;
        this.labels = labels;
        this.properties = properties;
        Long begin = EventStorage.takeBeginTime(buildEventKey(eventId, labels, properties));
        if (begin != null) {
            duration = (timestamp - begin) / 1000;
        }
    }

    /**
     * The same id, labels and key-values always give the same key.
     */
    public static String buildEventKey(String eventId, String[] labels, Properties properties) {
        StringBuilder key = new StringBuilder(eventId);
        if (labels != null) {
            for (String label : labels) {
                key.append(',').append(label);
            }
        }
        if (properties != null) {
            key.append(properties.toString());
        }
        return key.toString();
    }

    public void setTimeInterval(int interval) {
        duration = interval;
    }

    @Override
    protected int getEventType() {
        return 1000;
    }

    @Override
    protected void putContent(JSONObject json) throws JSONException {
        json.put("ei", eventId);
        if (labels != null) {
            JSONArray array = new JSONArray();
            for (String label : labels) {
                array.put(label);
            }
            json.put("ar", array);
        }
        JSONObject kv = new JSONObject();
        Properties common = StatService.getCommonKeyValueForKVEvent(eventId);
        for (Properties props : new Properties[] {common, properties}) {
            if (props != null) {
                for (Map.Entry<Object, Object> entry : props.entrySet()) {
                    kv.put(String.valueOf(entry.getKey()), entry.getValue());
                }
            }
        }
        if (kv.length() > 0) {
            json.put("kv", kv);
        }
        if (duration >= 0) {
            json.put("du", duration);
        }
    }
}
