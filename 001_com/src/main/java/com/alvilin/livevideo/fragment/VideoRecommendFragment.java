/*
 * Builds one recommendation row per non-empty section and reports item page views (PV) from focus
 * movement. Each row gets a presenter, a layout manager and spacing chosen by the section style,
 * and its item list is kept in mRowItems under the row's RecyclerView. ItemFocusListener turns a
 * focus gain into a range of positions, cancels any pending PV message and queues a new one after
 * the valid-PV delay on a background handler that is created lazily. collectProgramPv reports one
 * statistic per given position, reading each item from mRowItems. onPause cancels the pending
 * message unless pauseForClick was called first.
 */
package com.alvilin.livevideo.fragment;

import android.app.Fragment;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.support.annotation.Nullable;
import androidx.leanback.widget.ArrayObjectAdapter;
import androidx.leanback.widget.ItemBridgeAdapter;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.alvilin.base.util.CollectionUtil;
import com.alvilin.base.util.LogUtil;
import com.alvilin.common.application.ServiceBindHelper;
import com.alvilin.common.entity.livevideo.LiveVideoSection;
import com.alvilin.common.imageloader.ImageLoaderManager;
import com.alvilin.livevideo.R;
import com.alvilin.livevideo.newprogramlist.presenter.ActorPresenter;
import com.alvilin.livevideo.newprogramlist.presenter.MoviePresenter;
import com.alvilin.livevideo.newprogramlist.presenter.SubjectPresenter;
import com.alvilin.livevideo.newprogramlist.presenter.VarietyPresenter;
import com.alvilin.livevideo.widget.LeanbackFocusRecyclerView;
import com.alvilin.livevideo.widget.RecommendSetView;
import com.alvilin.plugincenter.misc.statistic.CollectConfig;
import com.alvilin.plugincenter.misc.statistic.StatisticEventBuilder;

import shared.util.text.helper.LogHelper;
import app.display.scale.ScaleUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class VideoRecommendFragment extends Fragment {
    private static final String TAG = "VideoRecommendFragment";

    /**
     * PV_COLLECT_MSG and ON_THREAD_EXIT_MSG are sent to the background PV handler, and
     * REMOVE_PV_COLLECT_MSG to mHandler.
     */
    private static final int PV_COLLECT_MSG = 1;
    private static final int REMOVE_PV_COLLECT_MSG = 2;
    private static final int ON_THREAD_EXIT_MSG = 3;

    // 推荐列表列数
    private static final int COLUMN_NUMBER = 6;
    /**
     * Column counts for subject and variety grid rows.
     */
    private static final int SUBJECT_COLUMN_NUMBER = 3;
    private static final int VARIETY_COLUMN_NUMBER = 4;

    /**
     * Values of a section's style that select the row's presenter and layout; any other value gets
     * the same presenter, grid and spacing as STYLE_RECOMMEND.
     */
    private static final String STYLE_RECOMMEND = "recommend";
    private static final String STYLE_HORIZONTAL = "horizontal";
    private static final String STYLE_VARIETY = "variety";
    private static final String STYLE_SUBJECT = "subject";
    private static final String STYLE_ACTOR = "actor";
    private static final String STYLE_VARIETY_HORIZONTAL = "variety_horizontal";
    private static final String STYLE_CARTOON_ACTOR = "cartoon_actor";

    /**
     * Holds one RecommendSetView per row; releaseItems and recycleItemsPoster cast every child to
     * that type.
     */
    LinearLayout mContainer;
    /**
     * Shared by every row's presenter, so its range state spans all rows and it tracks which list
     * held focus last.
     */
    ItemFocusListener mOnItemFocusChangeListener = new ItemFocusListener();

    private int mCategoryId;
    private String mProgramId;

    /**
     * Set by pauseForClick and cleared in onResume, so only the pause that follows a click keeps
     * the pending PV message.
     */
    boolean mForClick;
    /**
     * Receives REMOVE_PV_COLLECT_MSG when an item loses focus.
     */
    Handler mHandler = new PvCollectHandler(this);
    /**
     * Created on first use by getPvHandler; code that reads this field directly must run after
     * that call.
     */
    private Handler mPvHandler;
    /**
     * Section items for each row, keyed by the row's RecyclerView, so a position in that list maps
     * to its item; the concurrent map allows reads from other threads without extra locking.
     */
    private final Map<RecyclerView, List<?>> mRowItems = new ConcurrentHashMap<RecyclerView, List<?>>();

    /**
     * Starts a named handler thread on the first call and binds the PV handler to its looper;
     * later calls return the same handler.
     */
    final Handler getPvHandler() {
        if (mPvHandler != null) {
            return mPvHandler;
        }
        HandlerThread ht = LogHelper.newHandlerThread(TAG + "_PV_stat");
        mPvHandler = new PvThreadHandler(this, ht.getLooper());
        return mPvHandler;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LogUtil.d(TAG, "onCreateView");
        mContainer = (LinearLayout) inflater.inflate(R.layout.recommend_layout,
                container, false);
        ScaleUtil.scaleView(mContainer);
        return mContainer;
    }

    @Override
    public void onDestroy() {
        LogUtil.d(TAG, "onDestroy");
        super.onDestroy();
        try {
            if (mPvHandler != null) {
                // Sent with the same valid-PV delay as PV messages, so a PV message queued earlier
                // with that delay falls due no later than this exit message.
                mPvHandler.sendEmptyMessageDelayed(ON_THREAD_EXIT_MSG, CollectConfig.getProgramListValidPvTime());
            }
            // Image requests for the activity are paused and each row list's children removed; any
            // failure here is printed, not thrown.
            ImageLoaderManager.getInstance().pauseRequests(getActivity());
            recycleItemsPoster();
        } catch (Throwable ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onPause() {
        LogUtil.d(TAG, "onPause");
        super.onPause();
        //对于点击操作，不要中断PV统计
        if (!mForClick) {
            // Cancels the pending PV report so items are not counted while paused; getPvHandler
            // starts the thread if it is not yet running.
            getPvHandler().removeMessages(PV_COLLECT_MSG);
        }
    }

    @Override
    public void onResume() {
        LogUtil.d(TAG, "onResume");
        super.onResume();
        mForClick = false;

    }

    public void pauseForClick() {
        mForClick = true;
    }

    public void setCategoryId(int categoryId) {
        mCategoryId = categoryId;
    }

    public void setProgramId(String programId) {
        mProgramId = programId;
    }

    /**
     * Sorts the caller's list in place, then appends a row for each section that has items; rows
     * already in the container stay. mContainer must already be set by onCreateView.
     */
    public void setRecommendData(List<LiveVideoSection> data) {
        LogUtil.d(TAG, "setRecommendData: " + data);
        Collections.sort(data, new ItemOrderComparator(this));
        for (LiveVideoSection section : data) {
            if (CollectionUtil.isNotEmpty(section.getItems())) {
                View newView = createViewFromRecommendSet(section);
                mContainer.addView(newView);
            }
        }
    }


    /**
     * Reports one detail-show statistic per position in aPositions. When both visible bounds are
     * non-negative, positions outside them are skipped, e.g. bounds 6 and 11 skip position 4; a
     * negative bound turns the filter off. A row with no stored items reports nothing.
     */
    final void collectProgramPv(ArrayList<Integer> aPositions, RecommendRowTag aItem, int aFirstVisible, int aLastVisible) {
        RecyclerView recyclerView = aItem.getRecyclerView();
        for (int position : aPositions) {
            if (aFirstVisible >= 0 && aLastVisible >= 0 && (position < aFirstVisible || position > aLastVisible)) {
                LogUtil.t(TAG, "collectProgramPv position out of current visible range:" + position);
                continue;
            }
            // The row's items are read from the section data kept for its list, so the report does
            // not depend on which views are laid out.
            List<?> rowItems = mRowItems.get(recyclerView);
            if (rowItems == null) {
                continue;
            }
            // Positions must be valid indices into the stored section items of this row.
            LiveVideoSection.SectionItem item = (LiveVideoSection.SectionItem) rowItems.get(position);
            String tag = aItem.getTitle();
            String style = aItem.getStyle();
            LogUtil.d(TAG, LogHelper.buildMessage("collectProgramPv tag=", tag, ". item title=").append(item.getTitle())
                    .append(". style=").append(style).toString());
            ServiceBindHelper.reportStat(
                    StatisticEventBuilder.buildDetailShow(
                            item,
                            mProgramId,
                            position,
                            tag, style, mCategoryId
                    )
            );
        }
    }

    /**
     * Inflates a row, sets its title and wires its list by style: a presenter holding a
     * RecommendRowTag for this list and the shared focus listener, an item adapter, a layout
     * manager and a spacing decoration. The hosting activity must implement
     * RecommendClickListener, since it is cast and passed to every presenter.
     */
    private View createViewFromRecommendSet(LiveVideoSection section) {
        ArrayObjectAdapter adapter = null;
        ItemBridgeAdapter itemBridgeAdapter = null;
        RecommendSetView rowView = (RecommendSetView) LayoutInflater.from(getActivity()).inflate(R.layout.recommend_row_view, mContainer, false);
        rowView.setTitle(section.getTitle());
        LeanbackFocusRecyclerView recyclerView = rowView.getRecyclerView();
        RecommendClickListener listener = (RecommendClickListener) getActivity();
        switch (section.getStyle()) {
            // Grid of COLUMN_NUMBER columns with GridSpacingDecoration; unlike the default case it
            // also enables a custom child drawing order.
            case STYLE_RECOMMEND:
                rowView.setRecyclerViewLayoutParams();
                MoviePresenter presenter1 = new MoviePresenter(getActivity(), section.getAction(), listener);
                presenter1.setItem(new RecommendRowTag(section.getTitle(), section.getStyle(), recyclerView));
                presenter1.focusListener = mOnItemFocusChangeListener;
                adapter = new ArrayObjectAdapter(presenter1);
                itemBridgeAdapter = new ItemBridgeAdapter(adapter, null);
                recyclerView.setDrawingOrderEnabled(true);
                recyclerView.addItemDecoration(new GridSpacingDecoration(ScaleUtil.scaleWidth(16), ScaleUtil.scaleHeight(40)));
                GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(), COLUMN_NUMBER);
                gridLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
                recyclerView.setLayoutManager(gridLayoutManager);
                break;
            case STYLE_HORIZONTAL:
                MoviePresenter presenter2 = new MoviePresenter(getActivity(), section.getAction(), listener);
                presenter2.setItem(new RecommendRowTag(section.getTitle(), section.getStyle(), recyclerView));
                presenter2.focusListener = mOnItemFocusChangeListener;
                adapter = new ArrayObjectAdapter(presenter2);
                itemBridgeAdapter = new ItemBridgeAdapter(adapter, null);
                recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false)); // 水平布局图
                // Horizontal rows only add a right gap after each item.
                recyclerView.addItemDecoration(new FixedOffsetDecoration(0, ScaleUtil.scaleWidth(32)));
                break;
            case STYLE_CARTOON_ACTOR:
                //卡通角色，走明星的presenter
            case STYLE_ACTOR:
                ActorPresenter actorPresenter = new ActorPresenter(getActivity(), section.getAction(), listener);
                actorPresenter.setItem(new RecommendRowTag(section.getTitle(), section.getStyle(), recyclerView));
                actorPresenter.focusListener = mOnItemFocusChangeListener;
                adapter = new ArrayObjectAdapter(actorPresenter);
                itemBridgeAdapter = new ItemBridgeAdapter(adapter, null);
                LinearLayoutManager manager5 = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
                recyclerView.setLayoutManager(manager5); // 水平布局图
                recyclerView.addItemDecoration(new FixedOffsetDecoration(0, ScaleUtil.scaleWidth(32)));
                break;
            case STYLE_VARIETY: {
                VarietyPresenter varietyPresenter = new VarietyPresenter(getActivity(), section.getAction(), listener); // 综艺
                varietyPresenter.setItem(new RecommendRowTag(section.getTitle(), section.getStyle(), recyclerView));
                varietyPresenter.focusListener = mOnItemFocusChangeListener;
                adapter = new ArrayObjectAdapter(varietyPresenter);
                itemBridgeAdapter = new ItemBridgeAdapter(adapter, null);
                recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), VARIETY_COLUMN_NUMBER));
                // Variety and subject grids use zero offsets, so their items sit flush.
                recyclerView.addItemDecoration(new FixedOffsetDecoration(0, 0));
                break;
            }
            case STYLE_SUBJECT:
                SubjectPresenter subjectPresenter = new SubjectPresenter(getActivity(), section.getAction(), listener);
                subjectPresenter.setItem(new RecommendRowTag(section.getTitle(), section.getStyle(), recyclerView));
                subjectPresenter.focusListener = mOnItemFocusChangeListener;
                adapter = new ArrayObjectAdapter(subjectPresenter); // 专题布局图
                itemBridgeAdapter = new ItemBridgeAdapter(adapter, null);
                recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), SUBJECT_COLUMN_NUMBER));
                recyclerView.addItemDecoration(new FixedOffsetDecoration(0, 0));
                break;
            case STYLE_VARIETY_HORIZONTAL:
                VarietyPresenter presenter4 = new VarietyPresenter(getActivity(), section.getAction(), listener); // 水平综艺布局图
                presenter4.setItem(new RecommendRowTag(section.getTitle(), section.getStyle(), recyclerView));
                presenter4.focusListener = mOnItemFocusChangeListener;
                adapter = new ArrayObjectAdapter(presenter4);
                itemBridgeAdapter = new ItemBridgeAdapter(adapter, null);
                recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
                recyclerView.addItemDecoration(new FixedOffsetDecoration(0, ScaleUtil.scaleWidth(32)));
                break;
            default:
                rowView.setRecyclerViewLayoutParams();
                MoviePresenter defaultPresenter = new MoviePresenter(getActivity(), section.getAction(), listener);
                defaultPresenter.setItem(new RecommendRowTag(section.getTitle(), section.getStyle(), recyclerView));
                defaultPresenter.focusListener = mOnItemFocusChangeListener;
                adapter = new ArrayObjectAdapter(defaultPresenter);
                itemBridgeAdapter = new ItemBridgeAdapter(adapter, null);
                recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), COLUMN_NUMBER, LinearLayoutManager.VERTICAL, false));
                recyclerView.addItemDecoration(new GridSpacingDecoration(ScaleUtil.scaleWidth(16), ScaleUtil.scaleHeight(40)));
                break;
        }
        // Items are copied into the adapter, and the same list is stored so collectProgramPv can
        // index it by adapter position; the list is non-empty here, which matters because the
        // concurrent map rejects null values.
        adapter.addAll(0, section.getItems());
        mRowItems.put(recyclerView, section.getItems());
        recyclerView.setAdapter(itemBridgeAdapter);
        return rowView;
    }

    /**
     * Removes the children of each row's list and of the row itself; every container child must be
     * a RecommendSetView.
     */
    public void releaseItems() {
        if (mContainer != null) {
            for (int i = 0; i < mContainer.getChildCount(); i++) {
                RecommendSetView set = (RecommendSetView) mContainer.getChildAt(i);
                set.getRecyclerView().removeAllViews();
                set.removeAllViews();
            }
        }
    }

    /**
     * Only empties each row's list and leaves the row views in place; called from onDestroy.
     */
    private void recycleItemsPoster() {
        if (mContainer != null) {
            for (int i = 0; i < mContainer.getChildCount(); i++) {
                RecommendSetView set = (RecommendSetView) mContainer.getChildAt(i);
                set.getRecyclerView().removeAllViews();
            }
        }
    }

    /**
     * Adds a fixed right gap and a fixed bottom gap after every item. The constructor takes the
     * bottom gap first, so (0, 32 scaled) means no bottom gap and a right gap.
     */
    private static class FixedOffsetDecoration extends RecyclerView.ItemDecoration {
        private final int rightSpacing;
        private final int bottomSpacing;

        public FixedOffsetDecoration(int aBottomSpacing, int aSideSpacing) {
            this.bottomSpacing = aBottomSpacing;
            this.rightSpacing = aSideSpacing;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            outRect.bottom = bottomSpacing;
            outRect.right = rightSpacing;
        }
    }

    /**
     * Gives every grid item equal left and right gaps and a full bottom gap, halved on the last
     * row. The row count is worked out on the first call and cached; for a non-grid layout the
     * full bottom gap always applies.
     */
    private class GridSpacingDecoration extends RecyclerView.ItemDecoration {
        private int sideSpacing;
        private int bottomSpacing;
        private int rowCount = -1;

        GridSpacingDecoration(int aSideSpacing, int aBottomSpacing) {
            sideSpacing = aSideSpacing;
            bottomSpacing = aBottomSpacing;
        }

        @Override public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            outRect.left = outRect.right = sideSpacing;

            RecyclerView.LayoutManager layoutManager = parent.getLayoutManager();
            int spanCount = -1;
            if (layoutManager instanceof GridLayoutManager) {
                spanCount = ((GridLayoutManager) layoutManager).getSpanCount();
            }
            int childCount = parent.getAdapter().getItemCount();

            RecyclerView.LayoutManager LayoutManager = parent.getLayoutManager();
            int position = LayoutManager.getPosition(view);
            boolean isLastRow = false;
            if (LayoutManager instanceof GridLayoutManager) {
                // Example: 14 items in 6 columns give 14 / 6 = 2 rows plus one for the remainder,
                // so 3 rows; position 12 lies in row 2, which is the last.
                if (rowCount == -1) {
                    rowCount = childCount / spanCount;
                    if (childCount % spanCount != 0) {
                        rowCount = rowCount + 1;
                    }
                }
                isLastRow = position / spanCount >= rowCount - 1;
            }

            if (isLastRow) {
                outRect.bottom = bottomSpacing / 2;
            } else {
                outRect.bottom = bottomSpacing;
            }
        }
    }

    /**
     * Turns focus changes into ranges of positions to report. firstPosition and lastPosition hold
     * the range last scheduled, recordStart and recordEnd a range whose positions are left out,
     * and lastRecyclerView the list that range belongs to.
     */
    class ItemFocusListener implements FocusChangeListener {
        private int firstPosition = -1;
        private int lastPosition = -1;
        private int recordStart = -1;
        private int recordEnd = -1;
        private RecyclerView lastRecyclerView;

        @Override
        public void onItemFocusChange(View view, boolean hasFocus, Object aArg) {
            try {
                RecommendRowTag item = (RecommendRowTag) aArg;
                RecyclerView recyclerView = item.getRecyclerView();
                // Losing focus asks mHandler to drop the PV report; a focus gain that arrives
                // before that request is handled cancels it below.
                if (!hasFocus) {
                    LogUtil.d(TAG, "item lose focus");
                    mHandler.sendEmptyMessage(REMOVE_PV_COLLECT_MSG);
                    return;
                }
                mHandler.removeMessages(REMOVE_PV_COLLECT_MSG);
                int position = recyclerView.getChildAdapterPosition(view);
                LogUtil.d(TAG, "item focus:" + hasFocus + ". RecyclerView:" + recyclerView + ". position:" + position);
                // A view that is not bound to an adapter position is ignored.
                if (position < 0) {
                    return;
                }

                int first = -1;
                int last = -1;
                boolean isNewRange = false;
                if (recyclerView.getLayoutManager() instanceof GridLayoutManager) {
                    //grid layout
                    int spanCount = ((GridLayoutManager) recyclerView.getLayoutManager()).getSpanCount();
                    // A grid range is the focused item's whole row, e.g. 6 columns and position 8
                    // give 6 to 11, clamped to 8 when only 9 items exist.
                    first = position / spanCount * spanCount;
                    last = first + spanCount - 1;
                    int count = recyclerView.getAdapter().getItemCount();
                    LogUtil.d(TAG, "item grid span count:" + spanCount);
                    if (last >= count) {
                        last = count - 1;
                    }
                    // Moving within the same row returns before cancelling, so the pending report
                    // for that row keeps its original delay.
                    if (recyclerView == lastRecyclerView && firstPosition == first && lastPosition == last) {
                        LogUtil.d(TAG, "item focus change in same grid line.");
                        return;
                    }
                } else { //linear layout
                    // A linear range is the fully visible items, widened to include the focused
                    // one, e.g. visible 2 to 5 with focus on 6 gives 2 to 6, and focus on 1 gives
                    // 1 to 5.
                    first = ((LinearLayoutManager) recyclerView.getLayoutManager()).findFirstCompletelyVisibleItemPosition();
                    last = ((LinearLayoutManager) recyclerView.getLayoutManager()).findLastCompletelyVisibleItemPosition();
                    if (position >= first) {
                        last = last > position ? last : position;
                    } else {
                        first = position;
                    }
                    if (recyclerView == lastRecyclerView) {
                        if (firstPosition == first && lastPosition == last) {
                            LogUtil.d(TAG, "item focus change linear line is stable.");
                            return;
                        }
                        // Only a changed range in the same list uses the record range; switching
                        // to another list clears it.
                        isNewRange = true;
                    } else {
                        recordStart = recordEnd = -1;
                    }
                }
                firstPosition = first;
                lastPosition = last;

                ArrayList<Integer> collectPositions = null;
                if (isNewRange) {
                    //新的行范围
                    if (recordStart >= 0 && recordEnd >= 0 && recordStart <= recordEnd) {
                        //当前范围和记录范围重合，上报完全不在记录范围的位置列表
                        if (first <= recordEnd && last >= recordStart) {
                            // Example: record 2 to 5 and new range 4 to 8 narrow the record to 4
                            // to 5 and report only 6, 7 and 8.
                            LogUtil.d(TAG, "preCollectPvEvent should check range:" + first + " , " + last + ". record:" + recordStart + " , " + recordEnd);
                            recordStart = first > recordStart ? first : recordStart;
                            recordEnd = last < recordEnd ? last : recordEnd;
                            collectPositions = new ArrayList<Integer>();
                            for (int i = first; i <= last; i++) {
                                if (i < recordStart || i > recordEnd) {
                                    collectPositions.add(i);
                                }
                            }
                            LogUtil.t(TAG, "after adjust record:" + recordStart + " , " + recordEnd);
                        } else {
                            // With no overlap the record is cleared and the whole range is
                            // reported.
                            recordStart = recordEnd = -1;
                        }
                    } else {
                        LogUtil.d(TAG, "item focus change no record range.");
                    }
                }
                lastRecyclerView = recyclerView;
                //上报PV
                //移除当前排队的PV统计
                getPvHandler().removeMessages(PV_COLLECT_MSG);
                // getPvHandler above cancelled the previous range and made sure mPvHandler exists
                // for the direct uses below; with no record adjustment the whole range is
                // reported.
                if (collectPositions == null) {
                    collectPositions = new ArrayList<Integer>();
                    for (int i = first; i <= last; i++) {
                        collectPositions.add(i);
                    }
                }
                // Empty when the whole range lies inside the record, so nothing is queued.
                if (collectPositions.size() > 0) {
                    LogUtil.d(TAG, "send preCollectPvEvent range:" + collectPositions);
                    // The message carries the range bounds as arg1 and arg2 and fires after the
                    // valid-PV delay, so a range is reported only if no new range or pause cancels
                    // it first.
                    Message message = mPvHandler.obtainMessage(PV_COLLECT_MSG, firstPosition, lastPosition, new PvCollectArgs(collectPositions, item));
                    mPvHandler.sendMessageDelayed(message, CollectConfig.getProgramListValidPvTime());
                } else {
                    LogUtil.d(TAG, "no collect for range is not available");
                }
            } catch (Throwable ex) {
                ex.printStackTrace();
            }
        }

        /**
         * Forgets the scheduled range, the record range and the last list, so the next focus gain
         * schedules a full report.
         */
        public void reset() {
            firstPosition = lastPosition = -1;
            recordStart = recordEnd = -1;
            lastRecyclerView = null;
        }

        /**
         * 设置记录范围，记录范围内的位置不再上报
         */
        public void setRecordRange(int aStart, int aEnd) {
            // Only read when a linear list's range changes within the same list; a negative bound
            // disables it.
            this.recordStart = aStart;
            this.recordEnd = aEnd;
        }
    }

    /**
     * This fragment's listener casts aArg to RecommendRowTag, so presenters must pass their row
     * tag.
     */
    public interface FocusChangeListener {
        public void onItemFocusChange(View view, boolean hasFocus, Object aArg);
    }


    /**
     * Identifies a row to the focus listener and to PV reports: its title and style go into each
     * statistic, and its RecyclerView is the key in mRowItems.
     */
    public static class RecommendRowTag {
        private String title;
        private String style;
        private RecyclerView recyclerView;

        RecommendRowTag(String aTitle, String aStyle, RecyclerView aRecyclerView) {
            title = aTitle;
            style = aStyle;
            recyclerView = aRecyclerView;
        }

        public RecyclerView getRecyclerView() {
            return recyclerView;
        }

        public String getStyle() {
            return style;
        }

        public String getTitle() {
            return title;
        }
    }

    /**
     * Implemented by the hosting activity; createViewFromRecommendSet casts getActivity() to it.
     */
    public interface RecommendClickListener {
        public void onRecommendItemClick(String aType, Object aItem, Object aArg);
    }

    /**
     * Payload of a PV_COLLECT_MSG: the positions to report and the row they belong to.
     */
    class PvCollectArgs {
        public ArrayList<Integer> positions;
        public RecommendRowTag row;

        PvCollectArgs(ArrayList<Integer> aPositions, RecommendRowTag aRow) {
            positions = aPositions;
            row = aRow;
        }
    }

}
