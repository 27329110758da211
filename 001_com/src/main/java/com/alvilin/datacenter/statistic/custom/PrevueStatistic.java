/*
 * Offers hooks for prevue playback state, errors, preparation, session start and end, play
 * duration, and module, ticket and play clicks. Every hook takes the backend service except
 * onPlayStartEvent. The object keeps the Context given at construction, along with per-play fields
 * and two stat id strings.
 */
package com.alvilin.datacenter.statistic.custom;

import android.content.Context;

import com.alvilin.backend.IBackendService;
import com.alvilin.common.api.impl.types.Sources;
import com.alvilin.prevue.model.Prevue;

import java.util.Map;

/**
 * 预览大片统计
 */
public class PrevueStatistic {
    private Context mContext;

    private Prevue mPrevue;
    private long mStartTime = -1;
    private String mPlaySessionId;
    private static final String STAT_ID_MODULE = "23";
    private static final String STAT_ID_PREVUE = "24";

    public PrevueStatistic(Context context) {
        mContext = context;
    }

    public void onPlayStateChange(IBackendService backend, Sources source, Map<String, Object> change) {

    }

    public void onPlayEventError(IBackendService backend, int errorType) {

    }

    public void onPlayEventPrepared(IBackendService backend, Sources currentSource, int flags) {
    }


    public void sendPrevueModuleClickEvent(IBackendService backend) {
    }

    public void sendBuyTicketClickEvent(IBackendService backend, Prevue prevueInfo) {

    }

    public void sendPlayEvent(IBackendService backend, Prevue prevueInfo) {

    }

    public void onPlayStartEvent() {

    }

    public void sendPlayDurationEvent(IBackendService backend, long duration) {

    }

    public void onPlaySessionStart(IBackendService backend, int position) {
    }

    public void onPlaySessionEnd(IBackendService backend) {

    }
}
