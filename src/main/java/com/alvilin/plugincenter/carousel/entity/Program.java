/*
 * A single scheduled carousel program parsed from a JSON object, with start time and duration in
 * milliseconds. mPlayedTime is a running count of milliseconds played, advanced by the ts creator
 * and read by the EPG and getProgress.
 */
package com.alvilin.plugincenter.carousel.entity;

import android.text.TextUtils;

import com.alvilin.plugincenter.carousel.util.TimeTicker;

import org.json.JSONObject;

public class Program implements Comparable<Program> {

    private static final float PERCENTAGE_100 = 100.0f;

    public String mTitle;
    public String mCid;
    public String mVid;
    public int mDefinition;
    public String mSite;
    public long mStartTime;
    public String mSource;
    public long mDuration;
    public String mEpisodeTitle;
    public long mPlayedTime;

    public static Program createProgramFromJSONObject(JSONObject object) {

        Program program = null;
        if (object != null) {
            program = new Program();
            program.mCid = object.optString("qq_cid");
            program.mVid = object.optString("qq_vid");
            program.mDefinition = object.optInt("alvilin_definition", 0);
            program.mSite = object.optString("site");
            // The JSON holds seconds, so a timestamp of 60 becomes 60000.
            program.mStartTime = object.optLong("timestamp") * 1000;
            program.mSource = object.optString("source");
            program.mDuration = object.optLong("duration") * 1000;
            program.mEpisodeTitle = object.optString("episode_title");
            program.mTitle = object.optString("title");
            if (!program.isValid()) {
                program = null;
            }
        }
        return program;
    }

    private boolean isValid() {

        // Requires a site, a positive start time, and either both ids or a source.
        return !TextUtils.isEmpty(mSite) && ((!TextUtils.isEmpty(mCid) && !TextUtils.isEmpty(mVid)) || !TextUtils.isEmpty(mSource)) && mStartTime > 0;

    }

    /**
     * By the carousel clock that picks the current program: 0 before the program starts, 1 while
     * it is on, 2 once it has ended.
     */
    public int getCurrentState() {
        long now = TimeTicker.getCurrentTime();
        if (now < mStartTime) {
            return 0;
        }
        return now < mStartTime + mDuration ? 1 : 2;
    }

    public String getProgramInfo() {

        return TextUtils.isEmpty(mEpisodeTitle) ? mTitle : mTitle + " " + mEpisodeTitle;
    }

    /**
     * 300000 played of 1200000 gives 25.0; played time beyond the duration gives 100.
     */
    public float getProgress() {

        float progress = PERCENTAGE_100;
        if (mPlayedTime <= mDuration) {
            progress = PERCENTAGE_100 * mPlayedTime / mDuration;
        }

        return progress;
    }

    @Override
    public int compareTo(Program another) {
        // Never returns 0: equal or later start in another gives −1, and a null or earlier one
        // gives 1.
        return another != null && ((another.mStartTime - mStartTime) >= 0) ? -1 : 1;
    }
}
