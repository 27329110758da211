/*
 * Collects playback statistics for a live TV channel shown by a TvUiActivity. The record is filled
 * from whatever channel the activity reports at the moment initRecord runs. Channels numbered 1000
 * and up get a blank program URL and a name made of CUSTOM_NAME plus the channel number. The
 * parent's start handling runs only while no record exists. onPlayLive and onPlayEnd stamp
 * exit_time into the record before handing the event to the parent.
 */
package com.alvilin.datacenter.statistic.custom;

import shared.util.text.helper.LogHelper;
import app.time.TimeService;

import com.google.gson.JsonArray;
import com.alvilin.base.util.LogUtil;
import com.alvilin.common.entity.livetv.Channel;
import com.alvilin.datacenter.statistic.StatisticUtils;
import com.alvilin.livetv.TvUiActivity;

import java.util.HashMap;

public class TvStatistics extends PlayStatistics {

    private static final String TAG = "TvStatistics";

    private static final String CUSTOM_NAME = "用户";
    
    private TvUiActivity mActivity;
    
    public TvStatistics(TvUiActivity activity) {
        mActivity = activity;
    }

    @Override
    protected void initRecord() {
        // A fresh map replaces any earlier record, so the addField calls below all write into it.
        mRecord = new HashMap<String, Object>();
        addField("session_id", "Tv" + TimeService.getTime());
        addField("stat_id", "56373f05a3107987ddb6764f");

        addField("program_url", getProgramUrl());
        addField("enter_time", TimeService.getTime());
        addField("channel_num", getChannelNum());
        addField("channel_name", getChannelName());

        // Stuck, playback and error counters start at zero. Durations are stored as Long, counts
        // as Integer.
        addField("stuck_times", 0);
        addField("stuck_duration", 0L);
        addField("playback_duration", 0L);

        addField("error_times", 0);
        JsonArray infos = new JsonArray();
        // An empty Gson JsonArray serializes to "[]", so stuck_info starts as that string.
        addField("stuck_info", infos.toString());
        StatisticUtils.appendBasicInfo(mRecord);
    }

    @Override
    protected String getTag() {
        return TAG;
    }

    /**
     * The activity must return a non-null channel here. For a custom channel such as 1005, the
     * name becomes CUSTOM_NAME followed by 1005.
     */
    private String getChannelName() {
        Channel channel = getChannel();
        String name = channel.name;
        if (isCustomChannel()) {
            name = LogHelper.newBuilder(CUSTOM_NAME).append(getChannelNum()).toString();
        }
        return name;
    }

    private int getChannelNum() {
        return getChannel().num;
    }

    /**
     * Custom channels report an empty URL in place of their own.
     */
    private String getProgramUrl() {
        Channel channel = getChannel();
        String playUrl = channel.url;
        if (isCustomChannel()) {
            playUrl = "";
        }
        return playUrl;
    }

    // Channel numbers from 1000 up belong to user-defined channels
    private boolean isCustomChannel() {
        return getChannelNum() >= 1000;
    }

    /**
     * Nothing is cached: each call asks the activity, so the fields reflect the channel current at
     * that moment.
     */
    private Channel getChannel() {
        return mActivity.getChannel();
    }

    @Override
    public void onPlayLive(long endTime) {
        // Uses the caller's end time rather than the clock, and sets it before the parent handles
        // the event.
        addField("exit_time", endTime);
        super.onPlayLive(endTime);
    }

    @Override
    public void onPlayStart() {
        LogUtil.v(TAG, LogHelper.newBuilder("mRecord is ").append(mRecord).toString());
        if (mRecord == null) {
            super.onPlayStart();
        }
    }

    /**
     * Here exit_time is the current time at the moment playback ends.
     */
    @Override
    public void onPlayEnd() {
        addField("exit_time", TimeService.getTime());
        super.onPlayEnd();
    }
    
}
