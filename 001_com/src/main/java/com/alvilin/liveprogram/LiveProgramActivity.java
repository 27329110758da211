/*
 * Shows a horizontal, focus-driven list of live programs and keeps it current by polling through a
 * handler on the main looper. Controller callbacks arrive in onNotifySuccess or onNotifyError and
 * become messages, which the handler routes to onLoadedLivePrograms or showErrorInfo.
 * loadLivePrograms, loadLiveStatus and refreshItemViews each reschedule themselves, so one queued
 * message keeps each polling loop running. A null mProgramInfo means nothing has loaded yet:
 * onResume then starts loading, and only then does showErrorInfo show an error.
 * LiveProgramParamParser writes the polling intervals straight into this activity's fields.
 */
package com.alvilin.liveprogram;

import com.alvilin.livevideo.R;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.time.TimeService;
import app.notify.NotifyListener;
import app.display.scale.ScaleUtil;
import shared.util.text.helper.LogHelper;

import com.google.gson.Gson;
import com.alvilin.base.setting.OnlineParamsLoader;
import com.alvilin.base.setting.ParamParser;
import com.alvilin.base.util.LogUtil;
import com.alvilin.base.util.SystemUtil;
import com.alvilin.common.activity.AlvilinActivity;
import com.alvilin.common.widget.LoadingView;
import com.alvilin.common.widget.TipPopupManager;
import com.alvilin.liveprogram.controller.LiveProgramController;
import com.alvilin.liveprogram.model.LiveProgramInfo;
import com.alvilin.liveprogram.model.LiveStatusInfo;
import com.alvilin.liveprogram.model.ProgramInfo;
import com.alvilin.livevideo.adapter.holder.LiveProgramHolder;
import com.alvilin.livevideo.adapter.LiveProgramsAdapter;
import com.alvilin.livevideo.RecommendListView;

public class LiveProgramActivity extends AlvilinActivity implements NotifyListener, RecommendListView.OnItemClickListener,
        RecommendListView.OnItemSelectedListener {
    /**
     * Scaled pixel gap, used both as the outer inset of the first and last items and as the list's
     * scroll space.
     */
    private static final int LISTVIEW_SPACE = ScaleUtil.scale(70);
    /**
     * LiveProgramScrollListener sends codes 4 and 5 as literals, so renumbering
     * MSG_REFRESH_ITEMVIEWS or MSG_LOAD_LIVESTATUS means changing that class as well.
     */
    private static final int MSG_LOAD_LIVEPROGRAMS = 1;
    private static final int MSG_LOAD_LIVESTATUS = 5;
    private static final int MSG_ON_LOADED_LIVEPROGRAMS = 2;
    private static final int MSG_ON_LOAD_LIVEPROGRAMS_FAILED = 3;
    private static final int MSG_REFRESH_ITEMVIEWS = 4;
    private static final String TAG = "LiveProgramActivity";
    /**
     * Default polling delays in milliseconds; the param parser replaces them only with positive
     * values.
     */
    private static final int TIME_30_S = 30000;
    private static final int TIME_60_S = 60000;
    /**
     * Program id from the "intent.extra.episode" extra, handed to the adapter on every setPrograms
     * call; it stays null when the extra is absent.
     */
    private String mAppointProgramId;
    private LiveProgramController mController;
    private TextView mCountView;
    private TextView mDividerView;
    private TextView mEmptyHint;
    private ImageView mEmptyIcon;
    private TextView mErrorView;
    private TextView mIndexView;
    private RecommendListView mListView;
    /**
     * The listener reads mHandler and calls sendUiMessage on this activity, so it works only while
     * the handler exists.
     */
    private RecyclerView.OnScrollListener mScorllListener = new LiveProgramScrollListener(this);
    private TextView mTitleView;
    private View mMainView;
    /**
     * These fields are package-private so that the scroll listener and the param parser in this
     * package can read or write them.
     */
    LiveProgramsAdapter mAdapter;
    UiMessageHandler mHandler;
    LoadingView mLoadingView;
    LiveProgramInfo mProgramInfo;
    int mRefreshLiveStatusInterval = TIME_30_S;
    int mRefreshLiveProgramsInterval = TIME_60_S;
    /**
     * Registered under "live_program"; onDestroy unregisters it so that later param updates no
     * longer reach this activity.
     */
    private ParamParser mParamParser = new LiveProgramParamParser(this, "live_program", true);

    /**
     * Turns each message code into a call to the matching activity method on the main thread;
     * unknown codes are ignored.
     */
    private class UiMessageHandler extends Handler {
        UiMessageHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_LOAD_LIVEPROGRAMS:
                    LiveProgramActivity.this.loadLivePrograms();
                    return;
                case MSG_ON_LOADED_LIVEPROGRAMS:
                    // The spinner is hidden even when the payload is not a LiveProgramInfo, so a
                    // bad payload leaves the screen without loading, list or error.
                    LiveProgramActivity.this.mLoadingView.hideLoading();
                    if (msg.obj instanceof LiveProgramInfo) {
                        LiveProgramActivity.this.onLoadedLivePrograms((LiveProgramInfo) msg.obj);
                        return;
                    }
                    return;
                case MSG_ON_LOAD_LIVEPROGRAMS_FAILED:
                    LiveProgramActivity.this.showErrorInfo();
                    return;
                case MSG_REFRESH_ITEMVIEWS:
                    LiveProgramActivity.this.refreshItemViews();
                    return;
                case MSG_LOAD_LIVESTATUS:
                    LiveProgramActivity.this.loadLiveStatus();
                    return;
                default:
                    return;
            }
        }
    }

    /** Adds outer spacing before the first and after the last program item. */
    public class ItemSpaceDecoration extends RecyclerView.ItemDecoration {
        private int spacing;

        public ItemSpaceDecoration(int space) {
            this.spacing = space;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            // The first position takes the left inset. The last one takes the right inset, counted
            // from mProgramInfo and not from the adapter, so before any load no item gets a right
            // inset. With a single program, position 0 matches the first branch and gets only the
            // left inset.
            int position = parent.getChildAdapterPosition(view);
            if (position == 0) {
                outRect.left = this.spacing;
            } else if (LiveProgramActivity.this.mProgramInfo != null && LiveProgramActivity.this.mProgramInfo.getCount() > 0 && position == LiveProgramActivity.this.mProgramInfo.getCount() - 1) {
                outRect.right = this.spacing;
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        createViews();
        initData();
        readIntentDate();
    }

    private void readIntentDate() {
        Intent intent = getIntent();
        if (intent == null) {
            LogUtil.e(TAG, "Get intent FAILED.");
        } else if (!intent.hasExtra("intent.extra.episode")) {
            LogUtil.d(TAG, "Not appoint live program");
        } else {
            this.mAppointProgramId = intent.getStringExtra("intent.extra.episode");
            LogHelper.logAppended(new StringBuilder("appoint live program: "), this.mAppointProgramId, TAG);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onPause() {
        super.onPause();
        LogUtil.i(TAG, "onPause");
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            // No data yet: the first list load runs 100 ms from now, and loadLivePrograms then
            // keeps rescheduling itself.
            if (this.mProgramInfo == null) {
                LogUtil.i(TAG, "onResume load programs");
                sendUiMessage(MSG_LOAD_LIVEPROGRAMS, null, 100);
            } else if (this.mAdapter != null) {
                LogUtil.i(TAG, "onResume recover View");
                // When the activity comes back with data, this waits 300 ms, restores focus in
                // non-touch mode and restarts the 10-second item refresh loop through
                // refreshItemViews.
                this.mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (!LiveProgramActivity.this.mListView.isInTouchMode()) {
                            LiveProgramActivity.this.mListView.focusChild();
                            LiveProgramActivity.this.refreshItemViews();
                        }
                    }
                }, 300);
            }
        } catch (Throwable e) {
            LogUtil.e(TAG, "Error msg: " + e.getMessage());
            e.printStackTrace();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only list polling stops here. Pending status and item refresh messages stay queued until
        // a scroll or onDestroy clears them.
        removeMessage(MSG_LOAD_LIVEPROGRAMS);
        LogUtil.i(TAG, "onStop");
    }

    @Override
    protected void onDestroy() {
        // Requests are cancelled before teardown. releaseUiHandler then nulls mHandler, so any
        // later sendUiMessage call does nothing.
        if (this.mController != null) {
            this.mController.cancelRequests();
        }
        super.onDestroy();
        releaseUiHandler();
        if (this.mListView != null) {
            this.mListView.setItemClickListener(null);
            this.mListView.setItemSelectedListener(null);
        }
        OnlineParamsLoader.unregisterUpdateNotify(this.mParamParser);
    }

    private void createViews() {
        setContentView(R.layout.livepragrames_activity);
        this.mTitleView = (TextView) findViewById(R.id.live_title);
        this.mIndexView = (TextView) findViewById(R.id.live_index);
        this.mDividerView = (TextView) findViewById(R.id.live_divider);
        this.mCountView = (TextView) findViewById(R.id.live_count);
        this.mErrorView = (TextView) findViewById(R.id.error_info);
        this.mEmptyIcon = (ImageView) findViewById(R.id.empty_icon);
        this.mEmptyHint = (TextView) findViewById(R.id.empty_hint);
        this.mListView = (RecommendListView) findViewById(R.id.lv_live_programes);
        initListView();
        this.mMainView = findViewById(R.id.main_view);
        this.mLoadingView = (LoadingView) findViewById(R.id.loading_view);
    }

    /**
     * Sets up a horizontal layout with edge spacing and a 20-view cache. It also creates mAdapter,
     * which exists before initData runs.
     */
    private void initListView() {
        this.mListView.setFocusable(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        this.mListView.addItemDecoration(new ItemSpaceDecoration(LISTVIEW_SPACE));
        this.mListView.setLayoutManager(layoutManager);
        this.mListView.setItemViewCacheSize(20);
        this.mListView.setScrollSpace(LISTVIEW_SPACE);
        this.mListView.setItemClickListener(this);
        this.mListView.setItemSelectedListener(this);
        this.mListView.addOnScrollListener(this.mScorllListener);
        this.mAdapter = new LiveProgramsAdapter(this);
        this.mListView.setAdapter(this.mAdapter);
    }

    private void initData() {
        OnlineParamsLoader.readParamConfig(this.mParamParser);
        // Built on the main looper so that every message handler touches views on the UI thread,
        // whatever thread sent the message.
        this.mHandler = new UiMessageHandler(Looper.getMainLooper());
        this.mController = new LiveProgramController(this);
        showLoading();
    }

    /**
     * Visits only the children attached at this moment. For each on-air program it copies the
     * latest remark from the controller's status map, then rebinds the holder. Afterwards it
     * schedules itself again in 10 s. That call sits inside the try, so an exception ends this
     * loop until a scroll or onResume starts it again.
     */
    private void refreshItemViews() {
        try {
            if (this.mListView != null) {
                for (int index = 0; index < this.mListView.getChildCount(); index++) {
                    View view = this.mListView.getChildAt(index);
                    int position = this.mListView.getChildAdapterPosition(view);
                    RecyclerView.ViewHolder viewHolder = this.mListView.getChildViewHolder(view);
                    ProgramInfo program = (ProgramInfo) this.mAdapter.getItem(position);
                    if (program != null && program.isOnAir()) {
                        LiveStatusInfo statusInfo = this.mController.getPrograms().get(program.getId());
                        if (statusInfo != null) {
                            program.setRemark(statusInfo.getRemark());
                        }
                    }
                    ((LiveProgramHolder) viewHolder).notifyChangeData(program);
                }
                sendUiMessage(MSG_REFRESH_ITEMVIEWS, null, 10000);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Asks the controller for fresh status on each visible on-air program. The reschedule sits
     * outside the try, so the loop keeps its mRefreshLiveStatusInterval period (30 s by default)
     * even when one pass throws.
     */
    private void loadLiveStatus() {
        try {
            if (this.mListView != null) {
                for (int index = 0; index < this.mListView.getChildCount(); index++) {
                    int position = this.mListView.getChildAdapterPosition(this.mListView.getChildAt(index));
                    ProgramInfo program = (ProgramInfo) this.mAdapter.getItem(position);
                    if (program != null && program.isOnAir()) {
                        this.mController.loadProgramInfo(program);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        sendUiMessage(MSG_LOAD_LIVESTATUS, null, this.mRefreshLiveStatusInterval);
    }

    private void readOnlineParams() {
        OnlineParamsLoader.readParamConfig(this.mParamParser);
    }

    /**
     * Has an effect only while nothing has loaded. A failed refresh after a successful load keeps
     * the old list on screen. The text shown depends on whether the device reports a network
     * connection.
     */
    private void showErrorInfo() {
        if (this.mProgramInfo == null) {
            this.mLoadingView.hideLoading();
            this.mAdapter.clear();
            updateIndex(0, 0);
            if (this.mErrorView != null) {
                if (SystemUtil.isNetworkConnected(this)) {
                    this.mErrorView.setText(getString(R.string.server_is_busy));
                } else {
                    this.mErrorView.setText(getString(R.string.network_disconnected));
                }
                this.mErrorView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * A null result is ignored. The first result goes through setLivePrograms for the full setup;
     * later results go through updateLivePrograms.
     */
    private void onLoadedLivePrograms(LiveProgramInfo programInfo) {
        if (programInfo != null) {
            if (this.mProgramInfo != null) {
                updateLivePrograms(programInfo);
            } else {
                setLivePrograms(programInfo);
            }
        }
    }

    /**
     * The new info first inherits from the current one. It replaces mProgramInfo only when
     * updateFrom returns true. The adapter gets the new list only when it has items, so an empty
     * update keeps the old items in the adapter.
     */
    private void updateLivePrograms(LiveProgramInfo programInfo) {
        Log.i(TAG, "updatePrograms >>>>>> ");
        programInfo.inheritFrom(this.mProgramInfo);
        if (this.mProgramInfo.updateFrom(programInfo)) {
            this.mProgramInfo = programInfo;
            if (this.mProgramInfo.getCount() > 0) {
                Log.i(TAG, "updatePrograms >>>>>> adapter >>> " + this.mAdapter);
                this.mAdapter.setPrograms(this.mProgramInfo.getPrograms(), false, this.mAppointProgramId);
            }
        }
    }

    /**
     * Runs on the first load. The index shows "1" over the count only in non-touch mode with
     * items, for example 1 of 5. An empty result clears the adapter and shows the hint and icon.
     * In non-touch mode the list scrolls to the position just before the adapter's selected index
     * (selected 3 gives 2), focuses a child and starts the item refresh loop.
     */
    final void setLivePrograms(LiveProgramInfo programInfo) {
        this.mProgramInfo = programInfo;
        LogUtil.i(TAG, "set adapter programs >>>>>> ");
        this.mErrorView.setVisibility(View.INVISIBLE);
        this.mTitleView.setText(this.mProgramInfo.getTitle());
        if (this.mListView.isInTouchMode() || this.mProgramInfo.getCount() <= 0) {
            updateIndex(0, 0);
        } else {
            updateIndex(1, this.mProgramInfo.getCount());
        }
        if (this.mProgramInfo.getCount() > 0) {
            this.mAdapter.setPrograms(this.mProgramInfo.getPrograms(), true, this.mAppointProgramId);
        } else {
            this.mAdapter.clear();
            this.mEmptyHint.setText(this.mProgramInfo.getEmptyHint());
            this.mEmptyHint.setVisibility(View.VISIBLE);
            this.mEmptyIcon.setVisibility(View.VISIBLE);
        }
        if (!this.mListView.isInTouchMode()) {
            int position = this.mAdapter.getSelectedIndex();
            LogHelper.logNumber("Appoint program index: ", position, TAG);
            this.mListView.scrollToPosition(position - 1);
            this.mListView.focusChild();
            refreshItemViews();
        }
    }

    /**
     * Requests the list, then schedules the next request after mRefreshLiveProgramsInterval (60 s
     * by default). The result comes back through onNotifySuccess.
     */
    private void loadLivePrograms() {
        this.mController.loadProgramList();
        sendUiMessage(MSG_LOAD_LIVEPROGRAMS, null, this.mRefreshLiveProgramsInterval);
    }

    /**
     * Positions outside the adapter are ignored. The current TimeService time decides the outcome:
     * after the end time, an "ended" tip; at or before the start time, a "not started" tip;
     * strictly after start and at or before end, the player opens. For example, start 100, end 200
     * and now 150 opens the player, while now 100 shows "not started".
     */
    @Override
    public void onItemClick(RecyclerView.ViewHolder itemHolder, final int position) {
        if (this.mAdapter != null && position >= 0 && position < this.mAdapter.getItemCount()) {
            ProgramInfo info = (ProgramInfo) this.mAdapter.getItem(position);
            long timestamp = TimeService.getTime();
            if (timestamp > info.getEndTimeTs()) {
                TipPopupManager.showTip(this.mMainView, R.string.play_program_end);
                itemHolder.itemView.setPressed(false);
            } else if (timestamp <= info.getStartTimeTs()) {
                TipPopupManager.showTip(this.mMainView, R.string.play_program_not_start);
                itemHolder.itemView.setPressed(false);
            } else {
                Intent intent = new Intent(this, LiveProgramVideoActivity.class);
                String json = null;
                try {
                    // If serialization throws, the extra is put as null.
                    json = new Gson().toJson(info);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                intent.putExtra("intent.extra.LIVE_PROGRAM_ITEM", json);
                startActivity(intent);
                try {
                    // This activity finishes 200 ms after starting the player. releaseUiHandler
                    // drops this runnable if the activity is destroyed before it runs.
                    this.mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            LiveProgramActivity.this.finish();
                        }
                    }, 200);
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void onItemSelected(RecyclerView.ViewHolder itemHolder, int position) {
        LogHelper.logNumber("onItemSelected: ", position, TAG);
        this.mIndexView.setText(String.valueOf(position + 1));
    }

    /**
     * When count is 0 or less, index, divider and count are all hidden and index is ignored.
     * Otherwise all three are shown with the given numbers.
     */
    private void updateIndex(int index, int count) {
        if (count > 0) {
            this.mIndexView.setVisibility(View.VISIBLE);
            this.mCountView.setVisibility(View.VISIBLE);
            this.mDividerView.setVisibility(View.VISIBLE);
            this.mIndexView.setText(String.valueOf(index));
            this.mCountView.setText(String.valueOf(count));
            return;
        }
        this.mIndexView.setVisibility(View.INVISIBLE);
        this.mCountView.setVisibility(View.INVISIBLE);
        this.mDividerView.setVisibility(View.INVISIBLE);
    }

    /**
     * Shows the spinner only when the adapter is missing or empty, so a reload never covers items
     * already on screen.
     */
    private void showLoading() {
        if (this.mAdapter == null || this.mAdapter.getItemCount() == 0) {
            this.mLoadingView.showLoading();
        }
    }

    private void hideLoading() {
        this.mLoadingView.hideLoading();
    }

    /**
     * Every error, whatever its codes, becomes the same failure message.
     */
    @Override
    public void onNotifyError(int what, int arg1) {
        sendUiMessage(MSG_ON_LOAD_LIVEPROGRAMS_FAILED, null, 0);
    }

    /**
     * Only code 1 is forwarded; the handler checks the payload type.
     */
    @Override
    public void onNotifySuccess(int what, Object obj) {
        switch (what) {
            case 1:
                sendUiMessage(MSG_ON_LOADED_LIVEPROGRAMS, obj, 0);
                return;
            default:
                return;
        }
    }

    /**
     * Removes any pending message with the same code before posting, so each code has at most one
     * pending message from here. Repeated calls with code 4 leave only the newest 10 s timer. Once
     * mHandler is null this does nothing.
     */
    final void sendUiMessage(int what, Object obj, int delayed) {
        if (this.mHandler != null) {
            this.mHandler.removeMessages(what);
            this.mHandler.sendMessageDelayed(this.mHandler.obtainMessage(what, obj), (long) delayed);
        }
    }

    private void removeMessage(int what) {
        if (this.mHandler != null) {
            this.mHandler.removeMessages(what);
        }
    }

    /**
     * Clears every queued message and runnable, including the delayed finish and the onResume
     * focus runnable, before dropping the handler.
     */
    private void releaseUiHandler() {
        if (this.mHandler != null) {
            this.mHandler.removeCallbacksAndMessages(null);
            this.mHandler = null;
        }
    }
}
