/*
 * Reports the start of a live program loading session through one shared instance, which
 * getInstance creates on its first call. After init, initRecord reads the program and decoder from
 * a LiveProgramVideoActivity and builds a session-start record. It then adds basic info to that
 * record and uploads it through the inherited methods. The activity is kept in mActivity so the
 * private getters can read it.
 */
package com.alvilin.datacenter.statistic.custom;

import com.google.gson.JsonArray;
import com.alvilin.common.util.SystemUtil;
import com.alvilin.datacenter.statistic.StatisticUtils;
import com.alvilin.liveprogram.LiveProgramVideoActivity;

import java.util.HashMap;

public class LiveProgramLoadStatistics extends LoadStatistics {
    private final static String TAG = "LiveProgramLoadStatistics";
    private static LiveProgramLoadStatistics sInstance;
    /**
     * Set only in initRecord, so the program and decoder getters rely on an earlier successful
     * initRecord call.
     */
    private LiveProgramVideoActivity mActivity;

    private LiveProgramLoadStatistics() {
    }

    public static LiveProgramLoadStatistics getInstance() {
        if (sInstance == null) {
            sInstance = new LiveProgramLoadStatistics();
        }
        return sInstance;
    }

    @Override
    public LiveProgramLoadStatistics init() {
        super.init();
        return sInstance;
    }

    @Override
    public void initRecord(Object activityObj) {
        // A record is built only when none exists, the URL event has not ended and the argument is
        // the live program activity; otherwise nothing happens.
        if (mRecord == null && !isUrlEventEnd() && (activityObj instanceof LiveProgramVideoActivity)) {
            mActivity = (LiveProgramVideoActivity) activityObj;
            mRecord = new HashMap<String, Object>();
            addField("stat_id", "5653dbb7a3108707b3ed34b3");
            // The tag plus the current millisecond time, for example
            // LiveProgramLoadStatistics1700000000000.
            String sessionId = TAG + SystemUtil.currentTimeMillis();
            addField("session_id", sessionId);
            addField("event_type", "event_session_start");
            addField("decoder", getDecoderTypeStr());
            addField("use_media_cache", isUsingMediaCaching(true));
            addField("program_id", getProgramId());
            addField("program_title", getProgramTitle());

            // load_info starts as an empty JSON array, serialized as "[]".
            JsonArray loadInfo = new JsonArray();
            addField("load_info", loadInfo.toString());
            StatisticUtils.appendBasicInfo(mRecord);
            uploadRecord();
        }
    }

    @Override
    protected int isUsingMediaCaching(boolean isVideo) {
        // Live programs report no media cache whatever isVideo is.
        return NOT_USE_MEDIA_CACHE;
    }

    private String getProgramTitle() {
        // A missing program gives an empty title instead of failing.
        String title = mActivity.getProgram() == null ? "" : mActivity.getProgram().getTitle();
        return title;
    }

    private String getProgramId() {
        String programId = mActivity.getProgramId();
        return programId;
    }

    private String getDecoderTypeStr() {
        // A decoder code with no entry in DECODER_TYPE becomes an empty string.
        String decoder = DECODER_TYPE.get(getDecoder());
        return decoder == null ? "" : decoder;
    }

    @Override
    protected int getDecoder() {
        return mActivity.getDecoder();
    }

    @Override
    String getTag() {
        return TAG;
    }
}
