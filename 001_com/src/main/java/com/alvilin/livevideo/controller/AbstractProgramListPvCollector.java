/*
 * Turns the visible range of a scrolled program list into delayed page-view stat reports, one per
 * item. onProgramListChanged2 drops repeated ranges and works out the new part against the last
 * recorded range. It then posts one delayed message to a worker thread that is started on first
 * use, and a newer change, reset or onPause removes that message before it fires. PvHandler then
 * calls collectPv on that thread, which asks the listener, reloads the items, builds one stat map
 * per item through the subclass's buildPvParams, reports them and records the range. lastRange is
 * read on the caller's thread and written on both threads.
 */
package com.alvilin.livevideo.controller;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.alvilin.base.util.CollectionUtil;
import com.alvilin.common.util.JsonUtil;
import com.alvilin.base.util.LogUtil;
import com.alvilin.common.api.impl.types.Video;
import com.alvilin.common.application.ServiceBindHelper;
import com.alvilin.livevideo.util.PvCollectListRange;
import com.alvilin.livevideo.widget.PageItemSource;
import com.alvilin.plugincenter.misc.statistic.CollectConfig;
import com.alvilin.plugincenter.misc.statistic.event.StatisticEvent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * in charge of item pv collecting
 */
public abstract class AbstractProgramListPvCollector implements PvCollector
{
    /**
     * Created on first use by getHandler; its looper belongs to a worker thread that release
     * quits.
     */
    private Handler handler;
    /**
     * Last range passed to onProgramListChanged2, kept only to drop repeat calls; reset sets -1,
     * so afterwards any valid start (0 or more) counts as a change.
     */
    private int visibleStart;
    private int visibleCount;
    /**
     * Range recorded by the last collection or range calculation; reports cover only what
     * calculateRange finds new against it.
     */
    private final PvCollectListRange lastRange = new PvCollectListRange();
    protected PreCollectListener listener;
    private final PageItemSource programProvider;

    public AbstractProgramListPvCollector(PreCollectListener listener, PageItemSource programProvider) {
        this.listener = listener;
        this.programProvider = programProvider;
    }

    /**
     * The listener is cleared first, so a collection already running skips onPreCollect; queued
     * messages are then dropped and the worker looper stops.
     */
    public void release() {
        try {
            listener = null;
            if (handler != null) {
                handler.removeCallbacksAndMessages(null);
                handler.getLooper().quit();
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Forgets both ranges and any queued collection, so the next list change is compared against
     * an empty last range.
     */
    public void reset() {
        try {
            visibleStart = -1;
            visibleCount = 0;
            lastRange.reset();
            if (handler != null) {
                handler.removeMessages(MSG_PV_COLLECT_EVENT);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    static final int MSG_PV_COLLECT_EVENT = 1;

    protected Handler getHandler() {
        if (handler != null) {
            return handler;
        }
        final HandlerThread worker = new HandlerThread("AbstractProgramListPVCollector");
        worker.start();
        handler = new PvHandler(this, worker.getLooper());
        return handler;
    }


    /**
     * Travels with the message: the full visible range to record after collecting, and the
     * caller's payload; the message's arg1 and arg2 hold only the new part to report.
     */
    private class PvTask
    {
        public PvCollectListRange range;
        public Object payload;

        PvTask(final PvCollectListRange r, final Object p) {
            range = r;
            payload = p;
        }
    }

    /**
     * Runs on the worker thread. When onPreCollect returns false the whole task is dropped and
     * lastRange stays as it was; otherwise lastRange becomes the task's visible range, even when
     * no items could be loaded.
     */
    void collectPv(Message msg) {
        PvTask task = (PvTask) msg.obj;
        final PreCollectListener l = listener;
        if (l != null) {
            boolean cancel = !l.onPreCollect(msg.arg1, msg.arg2, task.payload);
            if (cancel) {
                return;
            }
        }

        final int startIndex = msg.arg1;
        final int count = msg.arg2;
        final Object initData = task.payload;

        final List<Map<String, Object>> statDatas;

        // the programs of the range are loaded again at collecting time
        final List<Video> programs = programProvider.loadItems(startIndex, count);

        if (CollectionUtil.isEmpty(programs)) {
            LogUtil.w("AbstractProgramListPVCollector", "collectPVEvent drop msg as programs invalidate");
            statDatas = null;
        } else {
            statDatas = new ArrayList<Map<String, Object>>();
            HashMap<String, Object> item;
            Video program;
            int pos;

            // The loop follows the loaded list's size, which may be below the requested count;
            // position is the absolute list index, e.g. startIndex 4 and i 2 give position 6.
            for (int i=0, size = programs.size(); i<size; i++) {
                program = programs.get(i);
                pos = startIndex + i;
                // A null map from the subclass leaves this item out of the report.
                item = buildPvParams(pos, initData);
                if (item == null) {
                    item = null;
                } else {
                    item.put("program_id", program.id);
                    item.put("program_title", program.title);
                    item.put("program_category_id", program.categoryId);
                    item.put("position", pos);
                    final JSONObject expand = program.expand;
                    //  add sub columns
                    if (expand != null) {
                        item.put("expand", JsonUtil.jsonObject2Map(expand));
                    }
                }

                if (item != null) {
                    statDatas.add(item);
                }
            }
        }

        if (statDatas != null) {
            ServiceBindHelper.reportStats(statDatas);
        }
        lastRange.copyFrom(task.range);
    }

    /**
     * Example: a call with (0, 5) followed by (0, 5) again returns at the first range check; a
     * negative start or a zero count is ignored before any state changes.
     */
    public void onProgramListChanged2(int start, int count, Object params) {
        LogUtil.d("AbstractProgramListPVCollector", "onProgramListChanged(" + start + ", " + count + ")");
        if (start < 0 || count <= 0) {
            return;
        }

        try {
            PvCollectListRange cur;

            if (visibleStart == start && visibleCount == count) {
                return;
            }

            visibleStart = start;
            visibleCount = count;
            // Any pending collection goes as soon as the range changes, so only a range that stays
            // put for the configured delay gets reported.
            getHandler().removeMessages(MSG_PV_COLLECT_EVENT);

            LogUtil.t("AbstractProgramListPVCollector", "pre-collect range last record:" + lastRange);
            if (lastRange.matches(start, count)) {
                LogUtil.i("AbstractProgramListPVCollector", "collect range is the same");
                return;
            }

            cur = new PvCollectListRange(start, count);
            final PvCollectListRange lastVisible = new PvCollectListRange();
            // lastVisible, as left by calculateRange, replaces lastRange before anything is
            // reported; a null diff means nothing new to collect.
            final PvCollectListRange diff = PvCollectListRange.calculateRange(cur, lastRange, lastVisible);
            lastRange.copyFrom(lastVisible);
            LogUtil.t("AbstractProgramListPVCollector", "collect range got current visible:" + cur + ". diff:" + diff + ". lastVisible:" + lastVisible);
            if (diff == null) {
                LogUtil.i("AbstractProgramListPVCollector", "collect range has no new elements");
                return;
            }
            start = diff.startIndex;
            count = diff.count;

            // The task keeps cur for recording, while the message args carry only the diff.
            final PvTask task = new PvTask(cur, params);
            long delay = CollectConfig.getProgramListValidPvTime();
            LogUtil.t("AbstractProgramListPVCollector", "send collectPVEvent for scroll delay " + delay);
            final Handler handler = getHandler();
            handler.removeMessages(MSG_PV_COLLECT_EVENT);
            handler.sendMessageDelayed(handler.obtainMessage(MSG_PV_COLLECT_EVENT, start, count, task), delay);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * With lostFocus true the queued collection is kept and still fires; otherwise it is
     * cancelled. No handler is created here.
     */
    public void onPause(boolean lostFocus) {
        try {
            LogUtil.d("AbstractProgramListPVCollector", "onPause:" + lostFocus);
            if (lostFocus) {
                return;
            }
            if (handler != null) {
                handler.removeMessages(MSG_PV_COLLECT_EVENT);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the base stat map for one absolute index, to which collectPv adds the program
     * fields; null skips the item. Called on the worker thread.
     */
    protected abstract StatisticEvent<String, Object> buildPvParams(int index, Object payload);
}
