/*
 * Records one TV playback load session as a lazily created singleton built on LoadStatistics.
 * initRecord builds the session record once, from a TvUiActivity. It keeps that activity and reads
 * the current channel and decoder through it, so every later channel or decoder lookup depends on
 * initRecord having received one. The record gets fixed session fields, an empty load list and
 * basic info, and is uploaded at once. parseAbnormalStep turns three load step names into numeric
 * codes.
 */
package com.alvilin.datacenter.statistic.custom;

import com.google.gson.JsonArray;
import com.alvilin.common.entity.livetv.Channel;
import com.alvilin.common.util.SystemUtil;
import com.alvilin.datacenter.statistic.StatisticUtils;
import com.alvilin.livetv.TvUiActivity;

import java.util.HashMap;

public class TvLoadStatistics extends LoadStatistics {

    private static final String TAG = "TvLoadStatistics";

    private static TvLoadStatistics sInstance;

    private static final String CUSTOM_NAME = "用户";

    /**
     * The constructor is private, so this lazy creation on first call is the only way to get an
     * instance.
     */
    public static TvLoadStatistics getInstance() {
        if (sInstance == null) {
            sInstance = new TvLoadStatistics();
        }
        return sInstance;
    }

    @Override
    public TvLoadStatistics init() {
        super.init();
        return sInstance;
    }

    /**
     * Set only in initRecord; getChannel and getDecoder dereference it, so they need a prior
     * initRecord with a TvUiActivity.
     */
    private TvUiActivity mActivity;

    private TvLoadStatistics() {
    }

    @Override
    public void initRecord(Object dataEx) {
        // A record already in progress or an ended URL event makes the call a no-op, and so does
        // an argument that is not a TvUiActivity.
        if (mRecord == null && !isUrlEventEnd()) {
            if (dataEx instanceof TvUiActivity) {
                mActivity = (TvUiActivity) dataEx;
                mRecord = new HashMap<String, Object>();

                addField("stat_id", "5652d813a310d72cf78f01ae");
                addField("session_id", "TvLoad" + SystemUtil.currentTimeMillis());
                addField("event_type", "event_session_start");

                addField("channel_num", getChannelNum());
                addField("channel_name", getChannelName());
                addField("decoder", getDecoderTypeStr());
                addField("use_media_cache", isUsingMediaCaching(false));
                // load_info starts as an empty JSON array, serialized as "[]".
                addField("load_info", new JsonArray().toString());

                StatisticUtils.appendBasicInfo(mRecord);
                uploadRecord();
            }
        }
    }

    @Override
    public void onUrlSetToPlayer(long timestamp) {
        super.onUrlSetToPlayer(timestamp);
    }

    @Override
    String getTag() {
        return TAG;
    }

    @Override
    protected int parseAbnormalStep(Step step) {
        // url_set_to_player gives 0, url_source_parsed gives 1 and url_local_parsed gives 2; any
        // other name keeps -1.
        int stepValue = -1;

        if (isEqual(step.name, "url_set_to_player")) {
            stepValue = 0;
        } else if (isEqual(step.name, "url_source_parsed")) {
            stepValue = 1;
        } else if (isEqual(step.name, "url_local_parsed")) {
            stepValue = 2;
        }

        return stepValue;
    }

    private String getChannelName() {
        String channelName = getChannel().name;
        // Here a channel counts as custom when Channel.isLocalCustom() says so, and it reports
        // CUSTOM_NAME followed by its number instead of its name.
        if (getChannel().isLocalCustom()) {
            channelName = CUSTOM_NAME + getChannelNum();
        }
        return channelName;
    }

    private int getChannelNum() {
        return getChannel().num;
    }

    private Channel getChannel() {
        return mActivity.getChannel();
    }

    @Override
    protected int getDecoder() {
        return mActivity.getDecoder();
    }

    private String getDecoderTypeStr() {
        // A decoder code missing from DECODER_TYPE becomes an empty string rather than null, so
        // the decoder field is always a string.
        String decoderTypeStr = DECODER_TYPE.get(getDecoder());
        if (decoderTypeStr == null) {
            decoderTypeStr = "";
        }
        return decoderTypeStr;
    }
}
