/*
 * Adds up play time and stall time for one play session in a map record that a subclass builds in
 * initRecord, and uploads it to the backend. Player states arrive with timestamps through
 * onPlayStateChange or the onPlay* methods. The previous state is read back from the record's
 * event_type field, and each transition adds the time since the matching start time to
 * playback_duration or stuck_duration. onPlayStart must run first, since field updates do nothing
 * while the record is null. onPlayEnd uploads the final record and clears all state.
 */
package com.alvilin.datacenter.statistic.custom;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.alvilin.base.util.LogUtil;
import com.alvilin.common.application.AlvilinApplication;

import java.util.Map;

public abstract class PlayStatistics {

    private static final String TAG = "PlayStatistics";

    /**
     * Start times of the current play and stall spans; 0 means unset, and calDuration then adds
     * nothing.
     */
    private long mPlayStartTime = 0;
    private long mStuckStartTime = 0;
    /**
     * Created by the subclass's initRecord; null outside a session.
     */
    protected Map mRecord;

    private static final int INVALID_TIME = 0;

    public void onPlayPrepared() {}

    /**
     * Exceptions from the backend call, including when no backend is available, are caught and
     * printed.
     */
    protected void uploadRecord()
    {
        try
        {
            if (mRecord != null)
            {
                AlvilinApplication.getBackend().onSessionEvent(mRecord);
            }
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Adds the time elapsed since the key's start time to the stored total. Example: stored 5000,
     * start 10000 and now 12500 give 7500. A negative span keeps the stored total. Returns 0 when
     * there is no record or no start time.
     */
    private long calDuration(String key, long currTime)
    {
        long duration = 0L;
        if (mRecord != null && getStartTime(key) > 0)
        {
            Long currDuration = (Long) getField(key);
            if (currDuration == null)
            {
                currDuration = 0L;
            }
            long newDuration = currTime - getStartTime(key);
            LogUtil.t(getTag(), "add " + key + ": " + currTime + "-" + getStartTime(key) + " = " + newDuration);
            if (newDuration < 0 )
                duration = currDuration;
            else
                duration = currDuration + newDuration;

            LogUtil.t(getTag(), "total " + key + ": " + duration);
        }

        return duration;
    }

    private long getStartTime(String key)
    {
        long time = INVALID_TIME;
        if("playback_duration".equals(key))
            time = mPlayStartTime;
        else if("stuck_duration".equals(key))
            time = mStuckStartTime;

        return time;
    }

    private String getLastState()
    {
        return (String)getField("event_type");
    }

    private boolean isLastState(String state)
    {
        if (state != null && state.equals(getLastState()))
        {
            return true;
        }

        return false;
    }

    private void setCurrState(String state)
    {
        addField("event_type", state);
    }

    protected abstract void initRecord();

    /**
     * Stores the new total, counts a stall when the key is stuck_duration, then uploads.
     */
    private void updateDuration(String key, long currTime)
    {
        long val = calDuration(key, currTime);
        addField(key, val);
        if ("stuck_duration".equals(key))
            calStuckTimes();
        uploadRecord();
    }

    protected Object getField(String key)
    {
        if (mRecord != null)
        {
            return mRecord.get(key);
        }
        return null;
    }

    public void addField(String key, Object value)
    {
        if (mRecord != null)
        {
            mRecord.put(key, value);
        }
    }

    public void onPlayLaunch()
    {
        addField("event_type", "launch");
    }

    public void onPlayStart()
    {
        LogUtil.t(getTag(), "onPlayStart");
        initRecord();
        addField("event_type", "event_session_start");
        uploadRecord();
    }

    /**
     * Closes any open stall interval, then marks play as running and restarts the play clock.
     */
    public void onPlayContinue(long currTime)
    {
        LogUtil.t(getTag(), "onPlayContinue");
        if (isLastState("stuck_start"))
        {
            updateDuration("stuck_duration", currTime);
            addStuckInfo(currTime);
        }
        setCurrState("continue");
        mPlayStartTime = currTime;
    }

    /**
     * Consecutive stalls close the previous stall interval before opening a new one. Coming from
     * continue, the play time so far is banked first.
     */
    public void onPlayStuck(long currTime)
    {
        LogUtil.t(getTag(), "onPlayStuck");
        if (isLastState("stuck_start"))
        {
            updateDuration("stuck_duration", currTime);
            addStuckInfo(currTime);
        }
        if (isLastState("continue"))
            updateDuration("playback_duration", currTime);

        setCurrState("stuck_start");
        mStuckStartTime = currTime;
    }

    /**
     * Periodic update that banks play time and restarts the clock without changing state. Example:
     * start 1000 and ticks at 4000 and 6000 add 3000, then 2000.
     */
    public void onPlayLive(long currTime)
    {
        LogUtil.t(getTag(), "onPlayLive");
        LogUtil.v(getTag(), "lastStatus is " + getLastState());
        if (isLastState("continue") || isLastState("launch"))
        {
            updateDuration("playback_duration", currTime);
            mPlayStartTime = currTime;
        }
    }

    /**
     * The start times are not cleared; onPlayContinue restarts the play clock when play resumes.
     */
    public void onPlayPause(long currTime)
    {
        LogUtil.t(getTag(), "onPlayPause");
        if (isLastState("continue"))
            updateDuration("playback_duration", currTime);

        if (isLastState("stuck_start"))
        {
            updateDuration("stuck_duration", currTime);
            addStuckInfo(currTime);
        }

        setCurrState("pause");
    }

    public void onPlayEnd()
    {
        LogUtil.t(getTag(), "onPlayEnd");
        setCurrState("event_session_end");
        uploadRecord();
        resetParams();
    }

    /**
     * error_times is incremented only when the record already holds a non-negative Integer under
     * that key.
     */
    public void onPlayError(int errorCode)
    {
        LogUtil.t(getTag(), "onPlayError");
        addField("error_code", errorCode);
        Integer val = (Integer) getField("error_times");
        if (val != null && val >= 0)
            addField("error_times", val + 1);

        uploadRecord();
    }

    /**
     * Intervals are appended only when stuck_info already holds a JSON array string; when the
     * field is absent it stays null and the interval is dropped.
     */
    private void addStuckInfo(long currTime)
    {
        JsonObject stuckInfoUnit = new JsonObject();
        try
        {
            stuckInfoUnit.addProperty("stuck_start_time", mStuckStartTime);
            stuckInfoUnit.addProperty("stuck_end_time", currTime);
            LogUtil.v(getTag(), "stuckInfoUnit is " + stuckInfoUnit.toString());
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }

        String stuckInfo = (String)getField("stuck_info");
        if (stuckInfo != null)
        {
            JsonParser jParser = new JsonParser();
            JsonArray jsonArray = jParser.parse(stuckInfo).getAsJsonArray();
            jsonArray.add(stuckInfoUnit);
            stuckInfo = jsonArray.toString();
        }

        LogUtil.v(getTag(), "stuckInfo is " + stuckInfo);
        addField("stuck_info", stuckInfo);
    }

    /**
     * Counts only when the record already holds an Integer under stuck_times.
     */
    private void calStuckTimes()
    {
        Integer stuckTimes = (Integer) getField("stuck_times");
        if (stuckTimes != null)
        {
            stuckTimes = stuckTimes.intValue() + 1;
            addField("stuck_times", stuckTimes);
        }

        LogUtil.t(getTag(), "stuckTimes = " + stuckTimes);
    }

    protected void resetParams()
    {
        mPlayStartTime = 0;
        mStuckStartTime = 0;
        mRecord = null;
    }

    protected String getTag()
    {
        return TAG;
    }

    /**
     * A missing timestamp becomes 0. Returns false for any state other than launch, continue,
     * pause and stuck_start.
     */
    public boolean onPlayStateChange(Map playerMap)
    {
        String currState = (String)playerMap.get("event_type");
        Long currTime = (Long)playerMap.get("time_stamp");
        if (currTime == null)
        {
            currTime = 0L;
        }

        LogUtil.t(getTag(), "onPlayStateChange: currState is " + currState);

        if ("launch".equals(currState))
        {
            onPlayLaunch();
        }
        else if ("continue".equals(currState))
        {
            onPlayContinue(currTime);
        }
        else if ("pause".equals(currState))
        {
            onPlayPause(currTime);
        }
        else if ("stuck_start".equals(currState))
        {
            onPlayStuck(currTime);
        }
        else
        {
            return false;
        }
        return true;
    }
}
