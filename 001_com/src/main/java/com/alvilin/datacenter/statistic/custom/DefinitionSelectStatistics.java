/*
 * Collects one session record of definition choices and sends it through the application's backend
 * service. initRecord must run first: it builds the shared map with a session id, a temporary
 * event type, an empty selection list, a not-played flag and basic info. Each onSelect appends one
 * entry and re-sends the whole record. onEnd marks the session ended with the play flag, sends the
 * record only if it holds at least one selection, then drops it. Calls made while no record exists
 * are ignored, because field access and upload both check for null.
 */
package com.alvilin.datacenter.statistic.custom;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.alvilin.base.util.LogUtil;
import com.alvilin.base.util.StringUtil;
import com.alvilin.common.AlvilinApplication;
import com.alvilin.common.util.SystemUtil;
import com.alvilin.datacenter.statistic.StatisticUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 清晰度选择
 *
 */
public class DefinitionSelectStatistics {
    private static final String TAG = "DefinitionSelectStatistics";
    
    private static final String SESSION_TEMP = "event_session_temp";
    private static final String SESSION_END = "event_session_end";
    
    private static final int PLAY = 1;
    private static final int NOT_PLAY = 0;

    private static final String SELECT_MODE_AUTO = "自动";
    private static final String SELECT_MODE_MANUAL = "手动";
    
    private HashMap<String, Object> mRecord;
    
    private static DefinitionSelectStatistics sInstance;
    
    private DefinitionSelectStatistics() {
    }
    
    /**
     * Creates the single instance lazily on the first call, so all callers share one record.
     */
    public static DefinitionSelectStatistics getInstance() {
        if (null == sInstance) {
            sInstance = new DefinitionSelectStatistics();
        }
        return sInstance;
    }
    
    public void initRecord() {
        mRecord = new HashMap<String, Object>();
        addField("stat_id", "56811782a310d42665362cd6");
        // The session id is the tag followed by the current time in milliseconds; a time of 1234
        // gives "DefinitionSelectStatistics1234".
        addField("session_id", TAG + SystemUtil.currentTimeMillis());
        addField("event_type", SESSION_TEMP);
        addField("def_select_info", new ArrayList<HashMap<String, Object>>());
        addField("if_play", NOT_PLAY);
        StatisticUtils.appendBasicInfo(mRecord);
    }
    
    public void onSelect(String beforeSize, String currentSize, long selectTime, boolean isManual) {
        LogUtil.d(TAG, "onSelect " + getSelectMode(isManual) + ", " + selectTime);
        // This is the list placed by initRecord. It is null when no record exists, and then the
        // selection is dropped and the upload below is skipped.
        List<HashMap<String, Object>> list = (List<HashMap<String, Object>>) getField("def_select_info");
        if (null != list) {
            list.add(createOneSelectInfo(beforeSize, currentSize, selectTime, isManual));
        }
        // Every selection re-sends the full record, still marked as a temporary event, so the
        // backend receives growing snapshots.
        uploadRecord();
    }
    
    public void onEnd(boolean isPlay) {
        LogUtil.d(TAG, "onEnd >>>>");
        addField("event_type", SESSION_END);
        addField("if_play", isPlay? PLAY : NOT_PLAY);
        List<HashMap<String, Object>> list = (List<HashMap<String, Object>>) getField("def_select_info");
        // A session with no selections is ended without any upload.
        if (null != list && !list.isEmpty()) {
            uploadRecord();
        }
        // After this, every call does nothing until initRecord runs again.
        reset();
    }
    
    private void reset() {
        mRecord = null;
    }
    
    private HashMap createOneSelectInfo(String before, String current, long interval, boolean isManual) {
        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("def_before_size", before);
        map.put("def_current_size", current);
        // The selectTime passed to onSelect is stored here unchanged.
        map.put("def_select_time", interval);
        map.put("def_select_mode", getSelectMode(isManual));
        return map;
    }
    
    private void addField(String key, Object value) {
        if (null != mRecord) {
            mRecord.put(key, value);
        }
    }
    
    private Object getField(String key) {
        Object obj = null;
        // An empty key is treated as absent and yields null.
        if (null != mRecord && StringUtil.isNotEmpty(key)) {
            obj = mRecord.get(key);
        }
        return obj;
    }
    
    private String getSelectMode(boolean isManual) {
        return isManual ? SELECT_MODE_MANUAL : SELECT_MODE_AUTO;
    }
    
    protected void uploadRecord() {
        try {
            // Upload is skipped when there is no record or no backend service, and any exception
            // is printed rather than rethrown.
            if (mRecord != null && AlvilinApplication.getBackendService() != null) {
                AlvilinApplication.getBackendService().onSessionEvent(mRecord);
                // The JSON is built only for the debug log; turning off HTML escaping keeps
                // characters such as < and = readable there.
                Gson gson = new GsonBuilder().disableHtmlEscaping().create();
                LogUtil.d(TAG, "mRecord is " + gson.toJson(mRecord));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
