/*
 * Loads an item list on a background handler thread and shows it in the hot list view once it
 * arrives. onCreate finds the views, creates a UI handler on the main looper and a worker handler
 * on its own HandlerThread, and chooses the request key from the launching intent's action: "hot"
 * by default, "recommend_list" for the recommendation action. It then posts a load message to the
 * worker, which calls VideoApi.loadItemList and passes the outcome to the UI handler as a success
 * or failure message. Key events are forwarded to the content view, and onDestroy clears both
 * handlers and quits the worker looper.
 */
package com.alvilin.livevideo;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.view.KeyEvent;
import android.widget.TextView;

import app.account.VideoApi;
import shared.util.text.helper.LogHelper;
import com.alvilin.common.activity.AlvilinActivity;
import com.alvilin.common.api.impl.types.ItemList;
import com.alvilin.common.imageloader.ImageLoaderManager;
import com.alvilin.common.widget.LoadingView;
import com.alvilin.livevideo.adapter.HotListAdapter;
import com.alvilin.livevideo.widget.HotListView;

import java.util.ArrayList;

/**
 * Hot list panel
 */
public class HotListActivity extends AlvilinActivity {

    /**
     * Message codes: 1 is handled only by WorkHandler, 2 and 3 only by UiHandler.
     */
    private final int MSG_LOAD_HOTLIST = 1;
    private final int MSG_LOAD_HOTLIST_SUCCESS = 2;
    private final int MSG_LOAD_HOTLIST_FAIL = 3;

    private WorkHandler mWorkHandler;
    private Handler mUiHandler;

    private LoadingView mLoadingView;
    private HotListView mContentView;
    private TextView mTitleView;
    private HotListAdapter mHotListAdapter = null;
    /**
     * Key passed to VideoApi.loadItemList; onCreate replaces it only when the activity was started
     * with the recommendation action.
     */
    private String mRequestKey = "hot";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hot_list);
        // initView must run before the title is changed and before sendWorkMessage, because it
        // finds mTitleView and creates the handlers; with mWorkHandler still null the load message
        // would be silently dropped.
        initView();

        Intent intent = getIntent();
        if ("alvilin.intent.action.RECOMMENDATION".equals(intent.getAction())) {
            mRequestKey = "recommend_list";
            mTitleView.setText(R.string.recommend_list_title);
        }
        sendWorkMessage(MSG_LOAD_HOTLIST, 0);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Handlers are released first; once the fields are null, sendUiMessage and sendWorkMessage
        // do nothing, so a late load result is ignored.
        releaseHandlers();
        mContentView.destory();
        System.gc();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The content view sees every key event, but its own return value is ignored and the
        // default handling still decides the result.
        mContentView.onKeyDown(keyCode, event);
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        mContentView.onKeyUp(keyCode, event);
        return super.onKeyUp(keyCode, event);
    }

    /**
     * Reached from UiHandler on MSG_LOAD_HOTLIST_FAIL; it only changes the loading text and does
     * not hide the loading view.
     */
    public void notifyLoadFailed() {
        if (mLoadingView != null) {
            mLoadingView.setInfoText(getString(R.string.account_load_fail));
        }
    }

    private void initView() {
        mLoadingView = (LoadingView) findViewById(R.id.loading_view);
        mContentView = (HotListView) findViewById(R.id.id_content);
        mTitleView = (TextView) findViewById(R.id.id_my_favor_title);
        mLoadingView.setInfoText(getString(R.string.hot_list_loading_tip));
        createHandlers();
    }

    /**
     * Counts empty results on the worker thread. With MAX_TIME 2, the first empty result schedules
     * one retry after 3 seconds and the second reports failure; an exception reports failure
     * without a retry.
     */
    private int mFailTime;
    private final static int MAX_TIME = 2;

    @Override
    protected void onPause() {
        super.onPause();
        // Pauses image loading for this activity while it is not in the foreground.
        ImageLoaderManager.getInstance().pauseRequests(this);
    }

    private void createHandlers() {
        mUiHandler = new UiHandler(Looper.getMainLooper());
        // The worker gets its own looper so that loadItemList runs off the main thread, while
        // UiHandler keeps all view changes on the main thread.
        HandlerThread workThread = LogHelper.startHandlerThread("HotListDataThread");
        mWorkHandler = new WorkHandler(workThread.getLooper());
    }

    private void releaseHandlers() {
        // Any error while releasing is printed and swallowed, so onDestroy still goes on to
        // destroy the content view.
        try {
            if (mUiHandler != null) {
                mUiHandler.removeCallbacksAndMessages(null);
                mUiHandler = null;
            }

            if (mWorkHandler != null) {
                mWorkHandler.removeCallbacksAndMessages(null);
                mWorkHandler.getLooper().quit();
                mWorkHandler = null;
            }
        } catch (Throwable ignore) {
            ignore.printStackTrace();
        }
    }

    private void sendUiMessage(int what, Object obj, int delay) {
        if (mUiHandler != null) {
            // Removing earlier messages with the same code first leaves at most one of each
            // queued, so a newer message replaces a pending one.
            mUiHandler.removeMessages(what);
            Message msg = mUiHandler.obtainMessage(what, obj);
            mUiHandler.sendMessageDelayed(msg, delay);
        }
    }

    private void sendWorkMessage(int what, int delay) {
        if (mWorkHandler != null) {
            // Likewise a scheduled retry replaces any load message that is still waiting.
            mWorkHandler.removeMessages(what);
            mWorkHandler.sendEmptyMessageDelayed(what, delay);
        }
    }

    class WorkHandler extends Handler {
        public WorkHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_LOAD_HOTLIST:
                    try {
                        ArrayList result = VideoApi.loadItemList(mRequestKey);
                        // A null or empty list counts as a failure attempt, not as an empty hot
                        // list.
                        if (result != null && result.size() > 0) {
                            sendUiMessage(MSG_LOAD_HOTLIST_SUCCESS, result,0);
                        } else {
                            mFailTime++;
                            if (mFailTime < MAX_TIME) {
                                sendWorkMessage(MSG_LOAD_HOTLIST, 3 * 1000);
                            } else {
                                sendUiMessage(MSG_LOAD_HOTLIST_FAIL, null, 0);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        sendUiMessage(MSG_LOAD_HOTLIST_FAIL, null, 0);
                    } break;
            }
        }
    }

    class UiHandler extends Handler {
        public UiHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_LOAD_HOTLIST_SUCCESS:
                    if (msg.obj != null) {
                        mLoadingView.hideLoading();
                        // The adapter is built and wired up only on the first success; later
                        // success messages only hide the loading view.
                        if (mHotListAdapter == null) {
                            mHotListAdapter = new HotListAdapter(HotListActivity.this);
                            mHotListAdapter.setData((ItemList)msg.obj);
                            mContentView.setAdapter(mHotListAdapter);
                            // The adapter also serves as the view's scroll-state and
                            // item-selection listener.
                            mContentView.setOnScrollStateChangedListener(mHotListAdapter);
                            mContentView.setOnItemSelectedListener(mHotListAdapter);
                        }
                    }
                    break;
                case MSG_LOAD_HOTLIST_FAIL:
                    notifyLoadFailed();
                    break;
            }
        }
    }
}
