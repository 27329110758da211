/*
 * Builds a sliding HLS playlist for one carousel channel from its play bill and keeps it moving
 * forward in time on a HandlerThread of its own. prepareSync starts that thread and loads the play
 * bill and the current program's ts segments. If the current program has already played out, it
 * loads the next program instead. It then schedules a refresh timed to the head segment and an EPG
 * notice. Each refresh drops the head segment, adds its duration to that program's played time and
 * bumps the media sequence, then appends the following program while less than two minutes is
 * queued. getTsTable renders the head of the queue, and EPG and logo positions go out through the
 * bridge callback; release clears the queue and quits the thread's looper.
 */
package com.alvilin.plugincenter.carousel;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.alvilin.plugincenter.carousel.entity.PlayBill;
import com.alvilin.plugincenter.carousel.entity.Program;
import com.alvilin.plugincenter.carousel.entity.Ts;
import com.alvilin.plugincenter.carousel.factory.PlayBillFactory;
import com.alvilin.plugincenter.carousel.factory.TsParserFactory;
import com.alvilin.plugincenter.carousel.parsers.ITsParser;
import com.alvilin.plugincenter.carousel.parsers.QQTsParser;
import com.alvilin.plugincenter.carousel.util.Logcat;
import com.alvilin.plugincenter.parsers.AbstractParser;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;

import org.json.JSONObject;

public class TsTableCreator {

    private static final String TAG = "TsTableCreator";

    /**
     * The %d takes mSquence, the count of segments dropped from the head, so each rendered
     * playlist numbers its first entry consistently.
     */
    private static final String M3U8_HEADER = "#EXTM3U\n#EXT-X-VERSION:3\n#EXT-X-MEDIA-SEQUENCE:%d\n#EXT-X-TARGETDURATION:15";

    private static final int MSG_REFRESH_TS_TABLE = 24577;
    private static final int MSG_NOTIFY_PROGRAM_EPG = 24578;

    /**
     * At most this many queued segments are written into one rendered playlist.
     */
    private static final int M3U8_SIZE = 6;
    /**
     * Minimum queue length that lets prepareSync skip reloading, and below which a freshly built
     * queue is topped up from the next program.
     */
    private static final int BASIC_TS_SIZE = 3;
    private static final int CHANNEL_ID_POSITION = 3;
    /**
     * Once the consecutive failure count passes this, getNextProgramTs stops retrying and moves to
     * the next program.
     */
    private static final int MAX_FAILED_TIME = 6;

    private static final long TIME_2_MIN = 120000;

    private Context mContext;
    private String mPlayUrl;

    private String mChannelId;
    private PlayBill mPlayBill;

    /**
     * Incremented once per segment removed and never reset, so it tracks how far the head has
     * moved since creation.
     */
    private int mSquence = 0;

    /**
     * Queued segments in play order; the head is the one the next refresh is timed from.
     */
    private LinkedList<Ts> mTsList = new LinkedList<Ts>();
    private AbstractParser.BridgeCallback mCallback;

    /**
     * Last program whose segments were appended; getNextProgramTs compares against it to avoid
     * loading the same program twice.
     */
    private Program mCurrentProgram;
    private int mFailedTime;

    private Handler mTaskHandler;

    /**
     * A url with fewer than four "/"-separated parts makes the channel id lookup throw
     * ArrayIndexOutOfBoundsException.
     */
    public TsTableCreator(Context context, String url) {
        mPlayUrl = url;
        String[] splits = url.split("/");
        mChannelId = splits[CHANNEL_ID_POSITION];
        mContext = context;
    }

    public void setBridgeCallback(AbstractParser.BridgeCallback callback) {
        mCallback = callback;
    }

    /**
     * Compares the full url; TextUtils.equals treats two nulls as equal.
     */
    public boolean isBindedChannel(String url) {
        return TextUtils.equals(url, mPlayUrl);
    }

    public void release() {
        try {
            mTsList.clear();
        } catch (Exception e) {
            e.printStackTrace();
        }
        releaseTaskHandler();
    }

    /**
     * Blocks on the caller's thread. The handler thread is created first and stays alive even when
     * this returns false, until release is called.
     */
    public boolean prepareSync() {

        boolean success = false;
        createTaskHandler();
        if (hasEnoughBasicTs() || getPlayBillAndCreateTsList()) {
            loopRefreshTsList();
            sendTaskMessage(MSG_NOTIFY_PROGRAM_EPG, 0);
            success = true;
        }

        return success;
    }

    public JSONObject getProgramEpg() {

        try {
            if (mPlayBill != null) {
                if (!mTsList.isEmpty()) {
                    Ts ts = mTsList.getFirst();
                    return mPlayBill.getProgramEpg(ts.mProgram, mPlayUrl);
                } else {
                    Program program = mPlayBill.getCurrentProgram();
                    return program != null ? mPlayBill.getProgramEpg(program, mPlayUrl) : PlayBillFactory.getNoProgramEpg(mPlayUrl);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return PlayBillFactory.getEmptyProgramEpg(mPlayUrl);
    }

    /**
     * Clears the queue first, so on success it holds only segments loaded by this call.
     */
    private synchronized boolean getPlayBillAndCreateTsList() {

        Logcat.logcat(TAG, "getPlayBillAndCreateTsList >>>>>>>> ");
        boolean isSuccess = false;
        long rTime = System.currentTimeMillis();

        mPlayBill = PlayBillFactory.getPlayBillByChannelId(mContext, mChannelId);
        mTsList.clear();
        if (mPlayBill != null) {
            Program program = mPlayBill.getCurrentProgram();
            notifyCarouselProgramEpg(program);
            // A null list means no program or no parser for its site, while an empty list comes
            // from the parser itself.
            LinkedList<Ts> list = getProgramTs(program);

            if (list != null && list.isEmpty()) {        // it means tv stream had playing finished, start next program
                Logcat.logcat(TAG, "last ts seek completely get next program ts stream!!!!!!!");
                program = mPlayBill.getNextProgram(mContext);
                list = getProgramTs(program);
            }

            if (list != null && !list.isEmpty()) {
                mTsList.addAll(list);
                mCurrentProgram = program;
                // A current program that yields fewer than three segments is followed immediately
                // by the next program.
                checkHasBasicTs();
                Logcat.logcat(TAG, "getPlayBillAndCreateTsList >>>>> cast >>>> " + (System.currentTimeMillis() - rTime));
                isSuccess = true;
            }
        }

        return isSuccess;
    }

    public synchronized String getTsTable() {

        // For example, with mSquence 5 the header ends its sequence line with ":5".
        StringBuilder sBuilder = new StringBuilder(String.format(M3U8_HEADER, mSquence));
        sBuilder.append("\n");
        // With ten segments queued only the first six are written; with two, both are.
        for (int i = 0; i < M3U8_SIZE && i < mTsList.size(); i++) {
            sBuilder.append(mTsList.get(i).toString());
            sBuilder.append("\n");
        }

        return sBuilder.toString();
    }

    /**
     * Schedules the next refresh 100 ms before the head segment's duration elapses (10000 gives
     * 9900). A duration of 100 or less is used as is, so 80 gives 80.
     */
    private synchronized void loopRefreshTsList() {

        if (!mTsList.isEmpty()) {
            Ts ts = mTsList.getFirst();
            notifyLogoPosition(ts.mProgram.mVid);
            int time = ts.mDuration - 100;
            if (time > 0) {
                sendTaskMessage(MSG_REFRESH_TS_TABLE, time);
            } else {
                sendTaskMessage(MSG_REFRESH_TS_TABLE, ts.mDuration);
            }
        }
    }

    private void notifyLogoPosition(String vid) {

        Map<String, Object> map = QQTsParser.getInstance(mContext).getLogoPosition(vid);
        if (mCallback != null && map != null) {
            mCallback.messageEvent(map);
        }
    }

    /**
     * Runs on the handler thread. The played time added here is what getProgress and the EPG times
     * later read.
     */
    private synchronized void refreshTsList() {

        if (!mTsList.isEmpty()) {
            Ts ts = mTsList.removeFirst();
            ts.mProgram.mPlayedTime += ts.mDuration;
            mSquence++;
            loopRefreshTsList();
        } else {
            Logcat.writeLogcat("ts list is empty, is playing finish??????  channel id : " + mChannelId);
        }

        // This runs even when the list is empty, and tops up whenever less than two minutes of
        // media is queued. A list refilled from empty has no refresh pending yet, so it gets one.
        boolean empty = mTsList.isEmpty();
        checkAndGetNextProgramTs();
        if (empty) {
            loopRefreshTsList();
        }
    }

    /**
     * True only when the queued durations sum past 120000; twelve segments of 10000 leave timeLeft
     * at exactly 0 and return false, while thirteen return true.
     */
    private boolean isHasEnoughTs() {

        long timeLeft = TIME_2_MIN;
        boolean isEnough = false;
        Iterator<Ts> iterator = mTsList.iterator();
        Ts ts;
        while (iterator.hasNext()) {
            ts = iterator.next();
            timeLeft -= ts.mDuration;
            // it has duration 2 min ts
            if (timeLeft < 0) {
                isEnough = true;
                break;
            }
        }
        return isEnough;
    }

    /**
     * The program becomes mCurrentProgram only when it produced at least one segment.
     */
    private boolean isGetProgramTsSuccess(Program program) {

        boolean result = false;

        LinkedList<Ts> list = getProgramTs(program);
        if (list != null && !list.isEmpty()) {
            mTsList.addAll(list);
            result = true;
            mCurrentProgram = program;
        }

        return result;
    }

    /**
     * Passes the play bill's offset, which is nonzero only after the current program was located
     * by the clock and before getNextProgram clears it.
     */
    private LinkedList<Ts> getProgramTs(Program program) {

        LinkedList<Ts> tsList = null;
        if (program == null) {
            Logcat.logcat(TAG, "program is null, return directly !!!!!!!!!!!!");
        } else {
            ITsParser parser = TsParserFactory.getTsParser(mContext, program.mSite);
            if (parser != null) {
                tsList = parser.getTsList(program, mPlayBill.getOffsetTime());
            }
        }

        return tsList;
    }

    private boolean hasEnoughBasicTs() {

        // at least BASIC_TS_SIZE ts are needed
        return mTsList.size() >= BASIC_TS_SIZE;
    }

    private void checkHasBasicTs() {
        if (!hasEnoughBasicTs()) {
            Logcat.logcat(TAG, "it not has basic ts get next program ts !!!!!!!!!");
            getNextProgramTs();
        }
    }

    /**
     * Loads at most one more program per call, so a queue far under two minutes is filled over
     * several refreshes.
     */
    private void checkAndGetNextProgramTs() {

        if (isHasEnoughTs()) {
            Logcat.logcat(TAG, "it has enough ts or not init success, no need get next program ts");
        } else {
            getNextProgramTs();
        }
    }

    /**
     * Once the cursor is set, getCurrentProgram returns the program at it, which usually equals
     * mCurrentProgram, so the branch advances. If the advanced program then fails, later calls
     * retry it, since it differs from mCurrentProgram, until the count passes six and the next one
     * is tried.
     */
    private void getNextProgramTs() {

        Logcat.logcat(TAG, "getNextProgramTs >>>>> >> ");

        Program program = mPlayBill.getCurrentProgram();

        if (mFailedTime > MAX_FAILED_TIME || program == null || (program.equals(mCurrentProgram))) {
            // move on to the next program if the current one is missing, already loaded or failed too often
            program = mPlayBill.getNextProgram(mContext);
            // Resets before the attempt so the new program gets its own run of retries.
            mFailedTime = 0;
        }

        boolean success = isGetProgramTsSuccess(program);
        if (success) {
            mFailedTime = 0;
        } else {
            mFailedTime += 1;
        }
    }

    /**
     * One thread per instance, named after the channel id; repeated prepareSync calls reuse it.
     */
    private void createTaskHandler() {

        if (mTaskHandler == null) {
            HandlerThread thread = new HandlerThread("ts_thread_" + mChannelId);
            thread.start();
            mTaskHandler = new TsHandler(thread.getLooper());
        }
    }

    /**
     * Clearing the field makes later sendTaskMessage calls no-ops, and a later prepareSync would
     * start a fresh thread.
     */
    private void releaseTaskHandler() {

        try {
            if (mTaskHandler != null) {
                mTaskHandler.removeCallbacksAndMessages(null);
                mTaskHandler.getLooper().quit();
                mTaskHandler = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Removing any pending message of the same kind first keeps at most one of each kind queued;
     * the delay is in milliseconds.
     */
    private void sendTaskMessage(int message, int delayed) {

        if (mTaskHandler != null) {
            mTaskHandler.removeMessages(message);
            mTaskHandler.sendEmptyMessageDelayed(message, delayed);
            Logcat.logcat(TAG, "send message : " + getMessage(message) + "  delayed:  " + delayed);
        }
    }

    /**
     * Inner class, so the creator's methods run on the handler thread's looper.
     */
    class TsHandler extends Handler {

        public TsHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_REFRESH_TS_TABLE:
                    refreshTsList();
                    break;

                case MSG_NOTIFY_PROGRAM_EPG:
                    notifyCarouselProgramEpg();
                    break;

                default:
                    break;
            }
        }
    }

    /**
     * Reports the program of the head segment; nothing is sent while the queue is empty.
     */
    private synchronized void notifyCarouselProgramEpg() {

        if (!mTsList.isEmpty()) {
            Ts ts = mTsList.getFirst();
            notifyCarouselProgramEpg(ts.mProgram);
        }
    }

    private synchronized void notifyCarouselProgramEpg(Program program) {

        if (mPlayBill == null || mCallback == null || program == null) {
            return;
        }

        long offset = mPlayBill.getOffsetTime();
        // Raises the played time to at least the offset, so a program joined mid-way shows
        // matching progress; offset 300000 with played time 0 becomes 300000.
        if (offset > 0 && program.mPlayedTime < mPlayBill.getOffsetTime()) {
            program.mPlayedTime = mPlayBill.getOffsetTime();
        }

        Map<String, Object> map = new HashMap<String, Object>();
        map.put("message_type", "get_epg");
        JSONObject epg = mPlayBill.getProgramEpg(program, mPlayUrl);
        map.put("program_epg", epg);

        mCallback.messageEvent(map);
    }

    /**
     * Used only to label log lines.
     */
    private String getMessage(int what) {

        String what_name = "msg_unknow";

        switch (what) {
            case MSG_REFRESH_TS_TABLE:
                what_name = "MSG_REFRESH_TS_TABLE";
                break;

            case MSG_NOTIFY_PROGRAM_EPG:
                what_name = "MSG_NOTIFY_PROGRAM_EPG";
                break;

            default:
                break;
        }

        return what_name;
    }
}
