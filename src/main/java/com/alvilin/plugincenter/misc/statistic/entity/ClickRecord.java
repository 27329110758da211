/*
 * Builds one click statistic as a JSON object from a single event map. The type, id and timestamp
 * are taken out of the map, and search events get their pinyin strings parsed as JSON arrays.
 * Every entry still left in the map is then copied in verbatim. The record always reports the
 * ended state, and a non-empty id makes it valid.
 */
package com.alvilin.plugincenter.misc.statistic.entity;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class ClickRecord extends RecordEntity {

    private static final String KEY_TYPE = "type";
    private static final String KEY_DATE_TIME = "date_time";

    private static final String STARTUP_SET_ID = "startup_set";

    /**
     * Reused across calls, so a second onSessionEvent adds to or overwrites keys written by the
     * first.
     */
    private JSONObject mResult = new JSONObject();
    private String mId;

    @Override
    public void onSessionEvent(Map<String, Object> eventMap) {
        if (null != eventMap) {
            try {
                String type = removeStringFromMap(RecordEntity.KEY_SESSION_TYPE, eventMap);
                // A missing or non-String id leaves "", which makes isValid return false.
                mId = removeStringFromMap(RecordEntity.KEY_SESSION_ID, eventMap);
                mResult.put(KEY_TYPE, type);
                // A missing or non-Long timestamp is stored as -1.
                mResult.put(KEY_DATE_TIME, removeLongFromMap(RecordEntity.KEY_TIME_STAMP, eventMap));
                // Every startup-set event gets this same fixed id, so they all map to one table
                // row.
                if (STARTUP_SET_ID.equals(type)) {
                    mId = STARTUP_SET_ID;
                }
                if (RecordEntity.SESSION_SEARCH.equals(type)) {
                    buildSearchRecord(eventMap);
                } else {
                    addFieldToRecord(mResult, eventMap);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void buildSearchRecord(Map<String, Object> eventMap) {
        if (null == eventMap) {
            return;
        }

        String jianpin = removeStringFromMap(RecordEntity.KEY_JIANPIN, eventMap);
        try {
            // If jianpin is not a valid JSON array, the exception skips the quanpin step too.
            // Quanpin then stays in the map and is copied below as a plain string.
            if (!RecordEntity.isEmptyString(jianpin)) {
                mResult.put(RecordEntity.KEY_JIANPIN, new JSONArray(jianpin));
            }

            String quanpin = removeStringFromMap(RecordEntity.KEY_QUANPIN, eventMap);
            if (!RecordEntity.isEmptyString(quanpin)) {
                mResult.put(RecordEntity.KEY_QUANPIN, new JSONArray(quanpin));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        addFieldToRecord(mResult, eventMap);
    }

    @Override
    public String record2String() {
        return mResult.toString();
    }

    @Override
    public boolean isValid() {
        return !RecordEntity.isEmptyString(mId);
    }

    @Override
    public String getId() {
        return mId;
    }

    @Override
    public int getState() {
        return RecordEntity.STATE_END;
    }
}
