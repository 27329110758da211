package com.alvilin.datacenter.statistic.custom;

import android.content.Context;

import com.alvilin.backend.BackendService;
import com.alvilin.common.api.impl.types.Sources;
import com.alvilin.prevue.data.PrevueInfo;

import java.util.Map;

/**
 * 预览大片统计
 */
public class PrevueStatistic {
    private Context mContext;

    private PrevueInfo mPrevue;
    /**
     * -1 means no play start time has been set.
     */
    private long mStartTime = -1;
    private String mPlaySessionId;
    private static final String STAT_ID_MODULE = "23";
    private static final String STAT_ID_PREVUE = "24";

    /**
     * The given context is held for the lifetime of this object.
     */
    public PrevueStatistic(Context context) {
        mContext = context;
    }

    public void onPlayStateChange(BackendService backend, Sources source, Map<String, Object> change) {

    }

    public void onPlayEventError(BackendService backend, int errorType) {

    }

    public void onPlayEventPrepared(BackendService backend, Sources currentSource, int flags) {
    }


    public void sendPrevueModuleClickEvent(BackendService backend) {
    }

    public void sendBuyTicketClickEvent(BackendService backend, PrevueInfo prevueInfo) {

    }

    public void sendPlayEvent(BackendService backend, PrevueInfo prevueInfo) {

    }

    public void onPlayStartEvent() {

    }

    public void sendPlayDurationEvent(BackendService backend, long duration) {

    }

    public void onPlaySessionStart(BackendService backend, int position) {
    }

    public void onPlaySessionEnd(BackendService backend) {

    }
}
