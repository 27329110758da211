/*
 * Records one video playback load session as a lazily created singleton built on LoadStatistics.
 * initRecord builds the session record once, with fixed fields and basic info. It then merges a
 * caller map, whose integer "decoder" entry is swapped for its name and kept as the code that
 * getDecoder returns. onDecoderChange keeps that code current. onUrlDefinitionChanged ends the
 * current load on a manual definition switch: it adds a step, parses the result, uploads and
 * resets.
 */
package com.alvilin.datacenter.statistic.custom;

import com.google.gson.JsonArray;
import com.alvilin.base.util.LogUtil;
import com.alvilin.common.util.SystemUtil;
import com.alvilin.datacenter.statistic.StatisticUtils;

import java.util.HashMap;

public class VideoLoadStatistics extends LoadStatistics {

    private static final String TAG = "VideoLoadStatistics";

    private static VideoLoadStatistics sInstance;

    public static VideoLoadStatistics getInstance() {
        if (sInstance == null) {
            sInstance = new VideoLoadStatistics();
        }
        return sInstance;
    }

    /**
     * Holds the raw decoder code from the dataEx map or onDecoderChange; it stays 0 until one of
     * them sets it.
     */
    private int mDecoderType;

    @Override
    public VideoLoadStatistics init() {
        super.init();
        return sInstance;
    }

    private VideoLoadStatistics() {
    }

    @Override
    public void initRecord(Object dataEx) {
        if (mRecord == null && !isUrlEventEnd()) {
            mRecord = new HashMap<String, Object>();
            addField("stat_id", "5652da05a310d72cf78f01af");
            addField("session_id", TAG + SystemUtil.currentTimeMillis());
            addField("event_type", "event_session_start");

            // Passes true here, while the TV class passes false.
            addField("use_media_cache", isUsingMediaCaching(true));
            addField("url_pre_ad_play", 0);
            addField("load_info", new JsonArray().toString());

            StatisticUtils.appendBasicInfo(mRecord);

            // Caller entries override same-named fields because putAll runs last; a dataEx that is
            // not a HashMap adds nothing.
            if (dataEx instanceof HashMap) {
                @SuppressWarnings("unchecked")
                HashMap<String, Object> customRecord = (HashMap<String, Object>) dataEx;
                // This alters the caller's map. An Integer decoder is put back as its name, while
                // any other value is removed and not sent.
                Object decoderType = customRecord.remove("decoder");
                if (decoderType instanceof Integer) {
                    mDecoderType = (Integer) decoderType;
                    customRecord.put("decoder", getDecoderTypeStr(mDecoderType));
                }
                mRecord.putAll(customRecord);
            }

            uploadRecord();
        }
    }

    @Override
    public void onUrlSetToPlayer(long timeMillis) {
        super.onUrlSetToPlayer(timeMillis);
    }

    /**
     * 手动切清晰度上报
     *
     * @param timeMillis 切换的时间
     */
    public void onUrlDefinitionChanged(long timeMillis) {
        LogUtil.d(getTag(), "onUrlDefinitionChanged, changeTime = " + timeMillis);
        // The upload comes before resetInOneLoad, so it carries the url_reconnect_manual step just
        // added.
        addStep(buildStep("url_reconnect_manual", timeMillis));
        parseLoadResult();

        uploadRecord();
        resetInOneLoad();
    }

    @Override
    String getTag() {
        return TAG;
    }

    protected String getDecoderTypeStr(int decoderType) {
        // Unknown codes give an empty string instead of null.
        String decoderTypeStr = DECODER_TYPE.get(decoderType);
        if (decoderTypeStr == null) {
            decoderTypeStr = "";
        }
        return decoderTypeStr;
    }

    @Override
    protected int getDecoder() {
        return mDecoderType;
    }

    /**
     * @param decoderType 解码类型
     */
    @Override
    public void onDecoderChange(int decoderType) {
        // The code is stored first so getDecoder already returns it while super.onDecoderChange
        // runs.
        mDecoderType = decoderType;
        super.onDecoderChange(decoderType);
    }
}
