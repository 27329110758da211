/*
 * Collects playback statistics for on-demand video. It extends the shared play flow with program
 * duration, eye-protect state, a full-screen flag and extra caller-supplied fields. Basic info,
 * eye-protect permission and full-screen state must be set before the record is built, because
 * initRecord copies them in at that point. setProgramDuration must come before onPlayPrepared,
 * which writes program_duration and the first enter_time. Durations read back from the record pass
 * through checkDuration: a value that is negative or over one day becomes half the program
 * duration.
 */
package com.alvilin.datacenter.statistic.custom;

import android.text.format.DateUtils;

import shared.util.text.helper.LogHelper;
import app.time.TimeService;

import com.alvilin.base.util.LogUtil;
import com.alvilin.common.application.AlvilinApplication;
import com.alvilin.datacenter.statistic.StatisticUtils;

import java.util.HashMap;
import java.util.Map;

public class VideoStatistics extends PlayStatistics {

    private static final String TAG = "VideoStatistics";

    /**
     * One day, 86,400,000 ms.
     */
    private static final long MAX_PLAYBACK_DURATION = DateUtils.DAY_IN_MILLIS;

    private HashMap<String, Object> mBasicInfo;

    private long mProgramDuration;

    private boolean mAllowEyeProtectInCurrentActivity;

    private boolean mIsFullScreen;

    @Override
    protected void initRecord() {
        mRecord = new HashMap<String, Object>();
        addField("session_id", TAG + TimeService.getTime());
        addField("stat_id", "563736c9a3107987ddb67646");

        addField("stuck_times", 0);
        addField("stuck_duration", 0L);
        addField("playback_duration", 0L);

        addField("error_times", 0);
        // The path and entrance are taken from the PathStatistics singleton when the record is
        // created.
        addField("path_stat_id", PathStatistics.getInstance().getCurrPathStatId());
        addField("entrance", PathStatistics.getInstance().transEntrance());
        // eye_protect_work reflects only the activity permission. eye_protect_show also needs the
        // backend to report ready.
        addField("eye_protect_work", isEyeProtectWork() ? 1 : 0);
        addField("eye_protect_show", isEyeProtectShow() ? 1 : 0);
        // This is the flag's value at creation; onSetFullScreen can set it to 1 later.
        addField("full_screen", mIsFullScreen ? 1 : 0);

        StatisticUtils.appendBasicInfo(mRecord);
        // Appended after the common basic info. Because putAll replaces existing keys, mBasicInfo
        // wins on any shared key.
        appendVideoBasicInfo(mRecord);
    }

    @Override
    protected String getTag() {
        return TAG;
    }

    private void appendVideoBasicInfo(Map<String, Object> data) {
        if (data != null && mBasicInfo != null) {
            data.putAll(mBasicInfo);
        }
    }

    private boolean isEyeProtectWork() {
        return mAllowEyeProtectInCurrentActivity;
    }

    private boolean isEyeProtectShow() {
        return mAllowEyeProtectInCurrentActivity && isEyeProtectEnable();
    }

    private boolean isEyeProtectEnable() {
        // A null backend or a thrown exception both yield false.
        try {
            if (AlvilinApplication.getBackend() != null) {
                return AlvilinApplication.getBackend().isReady();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    public void setBasicInfo(HashMap<String, Object> basicInfo) {
        mBasicInfo = basicInfo;
    }

    public void setAllowEyeProtectInCurrentActivity(boolean allow) {
        mAllowEyeProtectInCurrentActivity = allow;
    }

    public void updateEndPosition(long position) {
        // Zero and negative positions are ignored, and nothing is uploaded for them. A positive
        // position is written and uploaded at once.
        if (position > 0) {
            addField("end_position", position);
            uploadRecord();
        }
    }

    public void setProgramDuration(long duration) {
        mProgramDuration = duration;
    }

    @Override
    public void onPlayLive(long endTime) {
        addField("exit_time", endTime);
        // The show duration is derived from the stored playback_duration; it is added only when
        // eye protection is shown.
        if (isEyeProtectShow()) {
            long showDuration = checkPlaybackDuration();
            addField("eye_protect_show_duration", showDuration);
        }

        super.onPlayLive(endTime);
    }

    @Override
    public void onPlayStart() {
        // The parent's start handling runs only while no record exists.
        if (mRecord == null) {
            super.onPlayStart();
        }
    }

    @Override
    public void onPlayEnd() {
        addField("exit_time", TimeService.getTime());
        // Clamps the stored playback_duration and writes it back. For example, 90,000,000 with a
        // program_duration of 3,600,000 exceeds one day and becomes 1,800,000.
        long duration = checkPlaybackDuration();
        addField("playback_duration", duration);
        if (isEyeProtectShow()) {
            addField("eye_protect_show_duration", duration);
        }

        super.onPlayEnd();
    }

    @Override
    public void onPlayPrepared() {
        addField("program_duration", mProgramDuration);
        // Only the first prepare sets enter_time, so re-preparing keeps the original entry time.
        if (getField("enter_time") == null) {
            addField("enter_time", TimeService.getTime());
        }
        LogUtil.v(TAG, LogHelper.newBuilder("mRecord is ").append(mRecord).toString());
    }

    private long checkPlaybackDuration() {
        // Both fields must hold Long values. initRecord stores 0L, and program_duration is a boxed
        // long. Without program_duration, the stored value is returned unclamped.
        Long enterTime = (Long)getField("playback_duration");
        Long duration = (Long)getField("program_duration");

        if (enterTime != null && duration != null) {
            return checkDuration(enterTime, MAX_PLAYBACK_DURATION, duration / 2);
        } else if (enterTime != null) {
            return enterTime;
        } else {
            return 0L;
        }
    }

    public void addExpandField(Map<String, Object> extraRecord) {
        // A null or empty map is ignored; otherwise it replaces any earlier expand value.
        if (extraRecord == null || extraRecord.isEmpty()) {
            return;
        }
        addField("expand", extraRecord);
    }

    public void onSetFullScreen() {
        // Only the first switch to full screen writes the field.
        if (mIsFullScreen) {
            return;
        }
        mIsFullScreen = true;
        addField("full_screen", 1);
    }

    public void resetFullScreenFlag() {
        // Only the flag is cleared; the current record keeps full_screen. A later onSetFullScreen
        // writes it again, and the next record starts from 0.
        mIsFullScreen = false;
    }

    public void calEyeProtectShowDuration(long currTime) {
        Long enterTimeObj = (Long)getField("enter_time");
        Long durationObj = (Long)getField("program_duration");
        Long eyeProtectShowObj = (Long)getField("eye_protect_show_duration");
        // Runs only if no show duration is recorded yet and both enter_time and program_duration
        // exist. onPlayLive and onPlayEnd may still overwrite the value. A currTime earlier than
        // enterTime gives a negative span, which falls back to half the program duration.
        if (eyeProtectShowObj == null && enterTimeObj != null && durationObj != null) {
            long enterTime = enterTimeObj.longValue();
            long duration = durationObj.longValue();

            long eyeProtectShow = checkDuration(currTime - enterTime, MAX_PLAYBACK_DURATION, duration / 2);

            addField("eye_protect_show_duration", eyeProtectShow);
        }
    }

    // Falls back to defDuration when the value is negative or above max
    private long checkDuration(long duration, long max, long defDuration) {
        if (duration < 0 || duration > max) {
            return defDuration;
        }
        return duration;
    }

}
