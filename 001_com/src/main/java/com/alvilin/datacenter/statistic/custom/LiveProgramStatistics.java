/*
 * Tracks one playback session of a live program shown by a LiveProgramVideoActivity, keeping a
 * single record map that is changed in place and reuploaded after each event. onPlayStart builds
 * the record and sends it, and onPlayPrepared stamps the time from which playback is counted.
 * onIntervalUpdate and onPlayPause fold the elapsed time into playback_duration and upload.
 * onPlayError counts failures. onPlayEnd adds the last segment, marks the session ended and drops
 * the record, after which most callbacks report nothing until onPlayStart runs again.
 */
package com.alvilin.datacenter.statistic.custom;

import shared.util.text.helper.LogHelper;
import app.time.TimeService;

import com.alvilin.base.util.LogUtil;
import com.alvilin.common.application.AlvilinApplication;
import com.alvilin.datacenter.statistic.StatisticUtils;
import com.alvilin.liveprogram.LiveProgramVideoActivity;
import com.alvilin.liveprogram.model.ProgramInfo;

import java.util.HashMap;
import java.util.Map;

public class LiveProgramStatistics {

    private static final String TAG = "LiveProgramStatistics";
    /**
     * Thirty seconds in milliseconds; updatePlaybackDuration caps a single step at this once the
     * gap exceeds 1.5 times it.
     */
    public static final int UPDATE_INTERVAL = 1000 * 30;
    /**
     * Zero marks that playback time is not being counted.
     */
    private static final int INVALID_TIME = 0;

    private LiveProgramVideoActivity mActivity;
    private ProgramInfo mProgram;
    /**
     * One session record, reused and reuploaded on every event until onPlayEnd sets it back to
     * null.
     */
    private Map<String, Object> mRecord;
    private long mPlayStartTime = 0;

    public LiveProgramStatistics(LiveProgramVideoActivity activity) {
        this.mActivity = activity;
    }

    private ProgramInfo getProgram() {
        return mActivity != null ? mActivity.getProgram() : null;
    }

    private String getProgramId() {
        return mActivity.getProgramId();
    }

    private String getProgramTitle() {
        String title = "";
        if (mProgram != null) {
            if (mProgram.getTitle() != null) {
                title = mProgram.getTitle();
            }
            if (mProgram.getIntro() != null) {
                title = LogHelper.concatBuilder(title, "-").append(mProgram.getIntro()).toString();
            }
        }
        return title;
    }

    /**
     * Built only when no record exists, so a repeated onPlayStart keeps the running counters.
     * playback_duration is stored as a long and error_times as an int because later code casts
     * them to Long and Integer.
     */
    private void initRecord() {
        if (mRecord == null) {
            mRecord = new HashMap<String, Object>();
            mRecord.put("event_type", "event_session_start");
            mRecord.put("stat_id", "562f8230a310473e74a3b811");
            mRecord.put("session_id", getProgramId() + TimeService.getTime());
            mRecord.put("program_id", getProgramId());
            mRecord.put("program_title", getProgramTitle());
            mRecord.put("play_times", 1);
            mRecord.put("stuck_times", 0);
            mRecord.put("stuck_duration", 0l);
            mRecord.put("playback_duration", 0l);
            mRecord.put("error_times", 0);

            mRecord.put("enter_time", TimeService.getTime());
            if (mProgram != null) {
                mRecord.put("program_duration", mProgram.getDuration());
            }
            StatisticUtils.appendBasicInfo(mRecord);
        }
    }

    private void resetParams() {
        LogUtil.i(TAG, "resetParams");
        mPlayStartTime = INVALID_TIME;

        // reset mRecord so that later onIntervalUpdate() or onPlayPause() calls report nothing.
        if (mRecord != null) {
            mRecord = null;
        }
    }

    /**
     * Example: start 100000 and now 130000 add 30000; now 200000 gives 100000, above 45000, so
     * only 30000 is added; a negative gap adds 0.
     */
    private void updatePlaybackDuration(long currentTime) {
        if (mPlayStartTime != INVALID_TIME && mRecord != null) {
            Long oldDuration = (Long) mRecord.get("playback_duration");
            long durationOffset = currentTime - mPlayStartTime;
            if (durationOffset < 0) {
                durationOffset = INVALID_TIME;
            } else if (durationOffset > UPDATE_INTERVAL * 1.5) {
                // If an update was missed, the offset since the last update is too large;
                // count UPDATE_INTERVAL instead.
                durationOffset = UPDATE_INTERVAL;
            }
            Long newDuration = oldDuration + durationOffset;
            mRecord.put("playback_duration", newDuration);
            LogUtil.i(TAG, "updatePlaybackDuration, new total duration: " + newDuration);
        }
    }

    private void uploadRecord() {
        try {
            if (mRecord != null) {
                LogUtil.i(TAG, "uploadRecord");
                AlvilinApplication.getBackend().onSessionEvent(mRecord);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Moves the start time to now after adding the elapsed part, so each interval counts only its
     * own time; exit_time is refreshed so the latest upload holds the last seen time.
     */
    public void onIntervalUpdate() {
        if (mRecord == null) {
            return;
        }
        LogUtil.t(TAG, "onIntervalUpdate");
        long currentTime = TimeService.getTime();

        // NOTE: program title may not be set at onPlayStart().
        mRecord.put("program_title", getProgramTitle());
        mRecord.put("exit_time", currentTime);

        if (mPlayStartTime != INVALID_TIME) {
            updatePlaybackDuration(currentTime);
            mPlayStartTime = currentTime;
        }

        // NOTE: program duration may not be set at onPlayStart().
        if (mProgram == null) {
            mProgram = getProgram();
            if (mProgram != null) {
                mRecord.put("program_duration", mProgram.getDuration());
            }
        }
        uploadRecord();
    }

    /**
     * onPlayPause adds the final segment and uploads, then the record is marked as ended, uploaded
     * again and discarded.
     */
    public void onPlayEnd() {
        if (mRecord == null) {
            return;
        }
        onPlayPause(TimeService.getTime());
        LogUtil.t(TAG, "onPlayEnd");
        mRecord.put("event_type", "event_session_end");
        uploadRecord();

        resetParams();
    }

    /**
     * Counts errors and keeps only the most recent error code.
     */
    public void onPlayError(int errorcode) {
        if (mRecord == null) {
            return;
        }
        LogUtil.t(TAG, "onPlayError");
        Integer errorTimes = (Integer) mRecord.get("error_times");
        mRecord.put("error_times", errorTimes + 1);
        mRecord.put("error_code", errorcode);
        uploadRecord();
    }

    /**
     * With no record this only clears the start time, because the duration update and the upload
     * both skip.
     */
    public void onPlayPause(long currentTime) {
        LogUtil.t(TAG, "onPlayPause");
        updatePlaybackDuration(currentTime);
        mPlayStartTime = INVALID_TIME;
        uploadRecord();
    }

    /**
     * Starts counting even before a record exists; the next duration update measures from this
     * time.
     */
    public void onPlayPrepared() {
        LogUtil.i(TAG, "onPlayPrepared");
        mPlayStartTime = TimeService.getTime();
    }

    public void onPlayStart() {
        LogUtil.t(TAG, "onPlayStart");
        mProgram = getProgram();

        initRecord();
        uploadRecord();
    }
}
