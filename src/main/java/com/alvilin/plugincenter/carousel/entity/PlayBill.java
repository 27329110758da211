/*
 * Holds a channel's program list and a cursor into it. The cursor stays unset until
 * getCurrentProgram finds the program airing at the carousel clock time, recording how far into it
 * that time falls as the offset. When the clock is outside the list, it maps the time onto the
 * list as if the list repeated end to end. getNextProgram advances the cursor and clears the
 * offset; stepping past the last program reloads the list from PlayBillFactory and locates the
 * current program again. getProgramEpg turns a program's played time into wall-clock start times
 * for it and the following program.
 */
package com.alvilin.plugincenter.carousel.entity;

import android.content.Context;

import com.alvilin.plugincenter.carousel.factory.PlayBillFactory;
import com.alvilin.plugincenter.carousel.util.Logcat;
import com.alvilin.plugincenter.carousel.util.TimeTicker;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedList;

import org.json.JSONObject;

public class PlayBill {

    private static final int INVALID_INDEX = -1;

    /**
     * The first and last entries bound the span used for the wrap-around lookup.
     */
    public LinkedList<Program> mPrograms = new LinkedList<Program>();
    public String mChannelId;
    /**
     * Milliseconds between the located program's start and the clock time used to find it.
     */
    private long mOffsetTime;
    private int mProgramIndex = INVALID_INDEX;

    public boolean isValid() {
        return !mPrograms.isEmpty();
    }

    public long getOffsetTime() {
        return mOffsetTime;
    }

    /**
     * Returns null until a current program has been located.
     */
    public Program getNextProgram(Context context) {

        if (mProgramIndex == INVALID_INDEX) {
            return null;
        }

        mProgramIndex++;
        resetOffsetTime();

        // With five programs and the cursor at 4, it moves to 5 and the list is reloaded.
        return mProgramIndex < mPrograms.size() ? mPrograms.get(mProgramIndex) : getRefreshedProgram(context);
    }

    /**
     * Once the cursor is set this returns that program without checking the clock again. It
     * returns null when neither lookup matches, and with an empty list the fallback's getFirst
     * throws NoSuchElementException.
     */
    public Program getCurrentProgram() {

        if (mProgramIndex != INVALID_INDEX) {
            return mPrograms.get(mProgramIndex);
        }

        long rTime = TimeTicker.getCurrentTime();

        mProgramIndex = getProgramIndexAndCalculateOffsetTime(rTime);
        Logcat.logcat("getProgramIndex >>>>>>> " + mProgramIndex);
        if (mProgramIndex == INVALID_INDEX) {
            mProgramIndex = getRelativelyProgramIndexByTime(rTime);
            Logcat.logcat("getRelativelyProgramIndex >>>>> " + mProgramIndex);
        }

        return mProgramIndex != INVALID_INDEX ? mPrograms.get(mProgramIndex) : null;
    }

    /**
     * Unsetting the cursor first makes getCurrentProgram search by time; if the reload returns
     * null, the old list is searched again.
     */
    private Program getRefreshedProgram(Context context) {

        mProgramIndex = INVALID_INDEX;

        PlayBill playBill = PlayBillFactory.getPlayBillByChannelId(context, mChannelId);
        Logcat.logcat("getRefreshedProgram >>> " + playBill);
        if (playBill != null) {
            mPrograms = playBill.mPrograms;
        }

        return getCurrentProgram();
    }

    private void resetOffsetTime() {
        mOffsetTime = 0;
    }

    private int getProgramIndexAndCalculateOffsetTime(long time) {

        int index = INVALID_INDEX;
        int length = mPrograms.size();
        for (int i = 0; i < length; i++) {
            Program program = mPrograms.get(i);
            // Both bounds are strict: a program starting at 1000 lasting 500 matches only times
            // 1001 to 1499.
            if (program.mStartTime < time && (program.mStartTime + program.mDuration) > time) {
                mOffsetTime = time - program.mStartTime;
                index = i;
                break;
            }
        }

        return index;
    }

    /**
     * Treats the list as repeating with period totalTime. First start 0, last start 900 lasting
     * 100 gives 1000, so time 2350 becomes 1350, then 350, and is looked up at 350. With first
     * start 1000 and time 750, (−250 % 1000) + 1000 gives 750, looked up at 1750. An offset of
     * exactly 0 leaves the index unset.
     */
    private int getRelativelyProgramIndexByTime(long time) {

        int progmaIndex = INVALID_INDEX;
        Program firstProgram = mPrograms.getFirst();
        Program lastProgram = mPrograms.getLast();
        long totalTime = (lastProgram.mStartTime - firstProgram.mStartTime) + lastProgram.mDuration;
        long timeOffset;

        if (time < firstProgram.mStartTime) {
            timeOffset = ((time - firstProgram.mStartTime) % totalTime + totalTime);
        } else {
            timeOffset = time - lastProgram.mStartTime - lastProgram.mDuration;
        }
        Logcat.logcat("getRelativelyProgramIndexByTime time offset >>>> " + timeOffset);
        if (timeOffset > 0) {
            timeOffset = timeOffset % totalTime;
            progmaIndex = getProgramIndexAndCalculateOffsetTime(firstProgram.mStartTime + timeOffset);
        }

        return progmaIndex;
    }

    /**
     * The EPG of a program played without a url of its own (the Tencent players); showNext false
     * leaves the next program out.
     */
    public JSONObject getProgramEpg(Program program, boolean showNext) {
        // The String cast selects the url overload with no url.
        JSONObject epg = getProgramEpg(program, (String) null);
        if (!showNext) {
            epg.remove("next_program");
        }
        return epg;
    }

    /**
     * Starts from the no-program EPG for the url and fills it. With exceptions swallowed, a
     * failure part way leaves whatever was already put.
     */
    public JSONObject getProgramEpg(Program program, String url) {

        JSONObject epg = PlayBillFactory.getNoProgramEpg(url);

        if (program != null) {
            try {
                int index = mPrograms.indexOf(program);
                int playBillSize = mPrograms.size();

                long rTime = System.currentTimeMillis();
                // Current start is now minus played time: at 20:30 with ten minutes played it
                // shows 20:20.
                String time = getCalendarTime(rTime - program.mPlayedTime);

                String current = time + " " + program.getProgramInfo();
                epg.put("current_program", current);
                epg.put("progress", program.getProgress());

                // The next program is listed only when this program is in the list and not its
                // last entry.
                if (index >= 0 && (index + 1) < playBillSize) {
                    Program next = mPrograms.get(index + 1);
                    // Thirty-minute program, ten minutes played, now 20:30: the next one shows
                    // 20:50.
                    time = getCalendarTime(rTime + program.mDuration - program.mPlayedTime);
                    String nextStr = time + " " + next.getProgramInfo();
                    epg.put("next_program", nextStr);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return epg;
    }

    public static String getCalendarTime(long time) {
        // A new formatter per call, using the default time zone, in 24-hour form.
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
        return sdf.format(new Date(time));
    }
}
