/*
 * Shows one section of programs in a horizontal list, with label tabs, a title, a price line and a
 * VIP button. PremiumSectionController fetches the data and reports back through onNotifySuccess
 * and onNotifyError. Those callbacks post messages to MainHandler, which updates the views on the
 * main thread. Paging is asked for when the selection or the last visible item nears the end of
 * the list, and every fifth key-driven selection queues an image preload on a background
 * HandlerThread. Account and charge callbacks refresh the button text and the expiry line.
 */
package com.alvilin.livevideo;

import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.HorizontalScrollView;
import android.widget.TextView;

import com.tencent.ktcp.vipsdk.ChargeForMultiVIPActivity;
import com.tencent.ktcp.vipsdk.ChargeOrder;
import com.tencent.ktcp.vipsdk.TencentVideoVipMgr;
import com.alvilin.base.util.LogUtil;
import com.alvilin.common.activity.AlvilinActivity;
import com.alvilin.common.entity.livevideo.SectionInfo;
import com.alvilin.common.entity.livevideo.SectionLabel;
import com.alvilin.common.entity.livevideo.VideoListResult;
import com.alvilin.common.util.SystemUtil;
import com.alvilin.common.widget.HorizontalListView;
import com.alvilin.common.widget.LoadingView;
import com.alvilin.common.widget.ProgramHorizontalListView;
import com.alvilin.critical.vip.VideoAccountCenter;
import com.alvilin.livevideo.advertise.PremiumSectionController;
import com.alvilin.livevideo.adapter.ProgramAdapter;
import com.alvilin.livevideo.data.PreloadParams;
import com.alvilin.livevideo.widget.TabLayout;

import java.util.ArrayList;
import java.util.List;

import app.notify.NotifyListener;

/**
 * The same instance is the controller's notify listener, the charge listener passed to
 * startCharge, the account listener and the tab listener, so all these results arrive at this one
 * object.
 */
public class PremiumSectionActivity extends AlvilinActivity implements View.OnClickListener,
        AdapterView.OnItemClickListener, AdapterView.OnItemSelectedListener,
        ChargeForMultiVIPActivity.OnChargeStatusListener, NotifyListener,
        VideoAccountCenter.AccountStatusListener, TabLayout.TabChangeListener {

    private static final String TAG = "PremiumSectionActivity";

    /**
     * The UI message codes are handled by MainHandler; MSG_PRELOAD_IMAGE is only ever sent to
     * PreloadHandler.
     */
    private static final int MSG_UPDATE_LABEL = 1;
    private static final int MSG_SET_PROGRAM_LIST = 2;
    private static final int MSG_UPDATE_PROGRAM_LIST = 3;
    private static final int MSG_SHOW_NETWORK_ERROR = 4;
    private static final int MSG_SHOW_SERVER_ERROR = 5;
    private static final int MSG_HIDE_ERROR_MESSAGE = 6;
    private static final int MSG_SHOW_LOADING = 7;
    private static final int MSG_PRELOAD_IMAGE = 8;

    /**
     * The handler is bound to the main looper, so results can be posted from any thread while
     * handleMessage always runs on the UI thread.
     */
    private MainHandler mHandler = new MainHandler(Looper.getMainLooper());

    private TextView mActivityTitle;
    private TextView mActivitySubtitle;
    private ProgramHorizontalListView mListView;
    private HorizontalScrollView mTabScrollView;
    private ProgramAdapter mAdapter;
    private TextView mVipButton;
    private TextView mPriceInfo;
    private TextView mExpireInfo;
    private TabLayout mTabLayout;

    private TextView mProgramIndex;
    private TextView mDivider;
    private TextView mProgramCount;

    private LoadingView mLoadingView;
    private TextView mErrorMessage;
    private PremiumSectionController mController;

    /**
     * Overwritten in init from the intent extra; onClick passes it to categoryToBid to choose what
     * to charge for.
     */
    private int mVipType = 1;
    /**
     * Paging threshold: the next page is requested only when the adapter holds more than 50 items
     * and fewer than 50 remain past the position. With 60 items and position 15, 60 - 15 = 45 <
     * 50, so it loads; with 40 items it never pages.
     */
    private int mPreloadCount = 50;
    /**
     * Used both as the step (positions 5, 10, 15, and so on trigger a preload) and as the width of
     * the preload window.
     */
    private static final int PRELOAD_NUM = 5;
    /**
     * Both are created lazily on the first preload and are torn down in onDestroy; they stay null
     * if no preload ever fired.
     */
    private PreloadHandler mPreloadHandler;
    private HandlerThread mPreloadThread;

    /**
     * Updated only at preload trigger positions, so the direction is judged against the last
     * trigger, not the last selection.
     */
    private int mPreviousSelectPosition = 0;

    /**
     * The program list is shown no earlier than this long after a tab change.
     */
    private final int TAB_ANIM_DELAY_TIME = 300; // ms
    private long mRecordTabChangeTime;

	/**
	 * True while a held left or right key is auto-repeating on the list; onItemSelected skips
	 * preloading while it is set.
	 */
	private boolean mIsFastForwardMode = false;

    /*
     * (non-Javadoc)
     * @see android.app.Activity#onCreate(android.os.Bundle)
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.layout_premium_section);
        findViews();
        // The spinner appears only if no result arrives within 1000 ms; hideLoading removes this
        // pending message, so fast loads never show it.
        sendUIMessage(MSG_SHOW_LOADING, null, 1000);
        // Must run after findViews because it configures those views and creates the controller.
        init();

        // Paired with removeAccountListener in onDestroy.
        VideoAccountCenter.addAccountListener(this);
    }

    private void findViews() {
        mActivityTitle = (TextView) findViewById(R.id.activity_title);
        mActivitySubtitle = (TextView) findViewById(R.id.activity_subtitle);
        mProgramIndex = (TextView) findViewById(R.id.program_index);
        mDivider = (TextView) findViewById(R.id.program_divider);
        mProgramCount = (TextView) findViewById(R.id.program_count);
        mVipButton = (TextView) findViewById(R.id.vip_button);
        mPriceInfo = (TextView) findViewById(R.id.price_info);
        mExpireInfo = (TextView) findViewById(R.id.vip_expire_info);
        mListView = (ProgramHorizontalListView) findViewById(R.id.list_view);
        mTabScrollView = (HorizontalScrollView) findViewById(R.id.tab_scrollview);
        mTabLayout = (TabLayout) findViewById(R.id.tab);
        mLoadingView = (LoadingView) findViewById(R.id.loading_view);
        mErrorMessage = (TextView) findViewById(R.id.error_message);
    }

    private void init() {
        // The title holds focus at first; setProgramList and updateProgramList test for that focus
        // to decide whether to move it to the list.
        mActivityTitle.setFocusable(true);
        mActivityTitle.requestFocus();

        // A missing extra gives null, and parseInt throws, so the fallback of 1 is used;
        // non-numeric text falls back the same way.
        try {
            mVipType = Integer.parseInt(getIntent().getStringExtra(
                    "intent.extra.EXTRA_PREMIUM_SECTION"));
        } catch (Exception e) {
            e.printStackTrace();
            mVipType = 1;
        }

        mAdapter = new ProgramAdapter(this);
        mListView.setAdapter(mAdapter);
        mListView.setShadowView(R.id.poster);
        mListView.setDrawShadow(true);
        mListView.setOnItemSelectedListener(this);
        mListView.setOnItemClickListener(this);
        mListView.setOnScrollStateChangedListener(new HorizontalListView.OnScrollStateChangedListener() {
            @Override
            public void onScrollStateChanged(int scrollState) {
                // The adapter position is read from the tag of the last visible child.
                Integer position = (Integer) mListView.getLastVisibleChild()
                        .getTag();
                // Only touch scrolling is handled here; key navigation pages through
                // onItemSelected and dispatchKeyEvent.
                if (mListView.isInTouchMode()) {
                    if (mAdapter.getCount() > mPreloadCount
                            && mAdapter.getCount() - position.intValue() < mPreloadCount) {
                        mController.loadNextPage();
                    }
                    // During a fling the adapter runs in fast mode; once scrolling settles, the
                    // visible items are refreshed to show their full content.
                    if (scrollState == HorizontalListView.OnScrollStateChangedListener.ScrollState.FLING) {
                        mAdapter.setFastScrolling(true);
                    } else {
                        mAdapter.setFastScrolling(false);
                        mAdapter.refreshVisibleItems();
                    }
                }
            }
        });

        mVipButton.setOnClickListener(this);

        // The controller gets the activity as its notify listener; its callbacks drive every list
        // and label update.
        mController = new PremiumSectionController(this, getIntent(), this);

        // Fills the button and expiry text from the controller's current account state before any
        // data arrives.
        updateNoticeInfo();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mController.cancelRequests();

        VideoAccountCenter.removeAccountListener(this);
        ChargeForMultiVIPActivity.setChargeStatusListener(null);

        // Pending preload messages are dropped before the thread's looper is quit.
        if (mPreloadHandler != null) {
            mPreloadHandler.removeCallbacksAndMessages(null);
        }
        if (mPreloadThread != null) {
            mPreloadThread.quit();
        }
    }

	/**
	 * A held left or right key gives ACTION_DOWN events with a repeat count above 0, which enter
	 * fast mode. The next event that is not ACTION_DOWN leaves it and refreshes the visible items.
	 * The event is always passed on to super, so normal focus movement still happens.
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		switch (event.getKeyCode()) {
			case KeyEvent.KEYCODE_DPAD_LEFT:
			case KeyEvent.KEYCODE_DPAD_RIGHT: {
				if (mListView != null && mListView.hasFocus()) {
					if (event.getAction() == KeyEvent.ACTION_DOWN) {
						int repeatCount = event.getRepeatCount();
						if (repeatCount > 0) {
							mAdapter.setFastScrolling(true);
							mIsFastForwardMode = true;
						}
					} else {
						if (mIsFastForwardMode) {
							mIsFastForwardMode = false;
							mAdapter.setFastScrolling(false);
							mAdapter.refreshVisibleItems();
						}
					}
				}
				break;
			}
		}
		return super.dispatchKeyEvent(event);
	}

    @Override
    public void onTabChange(TabLayout tabs, View tabContent, int index) {
        LogUtil.i(TAG, "onTabChange, tabIndex: " + index);
        // Read by case 2 of onNotifySuccess to delay the list until the tab animation time has
        // passed.
        mRecordTabChangeTime = SystemUtil.currentTimeMillis();
        // Old items are cleared before the new label is requested, so results for the new tab fill
        // an empty list. The index and count are reset, loading is shown after 1 s, and any error
        // is hidden at once.
        mAdapter.clearData();
        mController.selectLabel(index);
        mProgramCount.setText("");
        mProgramIndex.setText("");
        mDivider.setVisibility(View.INVISIBLE);
        sendUIMessage(MSG_SHOW_LOADING, null, 1000);
        sendUIMessage(MSG_HIDE_ERROR_MESSAGE, null, 0);
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        LogUtil.i(TAG, "onItemSelected, position: " + position + ", id: " + id);
        mProgramIndex.setText(String.valueOf(position + 1));
        // Same paging rule as the touch scroll listener, applied to the selected position.
        if (mAdapter.getCount() > mPreloadCount && mAdapter.getCount() - position < mPreloadCount) {
            mController.loadNextPage();
        }
		if(!mIsFastForwardMode){
	        // Position 0 never triggers, and neither does any selection during fast forward.
	        if (position != 0 && position % PRELOAD_NUM == 0) {
	            int startIndex = mListView.getFirstVisiblePosition();
	            int endIndex = mListView.getLastVisiblePosition();
	            int direction;
	            // left
				if (position < mPreviousSelectPosition) {
	                startIndex = startIndex - PRELOAD_NUM;
					endIndex = startIndex + PRELOAD_NUM;
	                direction = 1;
	            } else {
					// right
	                startIndex = endIndex;
					endIndex = endIndex + PRELOAD_NUM;
	                direction = 0;
	            }
	            mPreviousSelectPosition = position;
	            if (mPreloadHandler == null) {
	                mPreloadThread = new HandlerThread("PreloadThread");
	                mPreloadThread.start();
	                mPreloadHandler = new PreloadHandler(mPreloadThread.getLooper());
	            }

	            Message msg = mPreloadHandler.obtainMessage(MSG_PRELOAD_IMAGE, new PreloadParams(startIndex, endIndex, direction));
	            // Queued ranges not yet handled are dropped, so the preload thread only works on
	            // the latest window.
	            mPreloadHandler.removeMessages(MSG_PRELOAD_IMAGE);
	            mPreloadHandler.sendMessage(msg);
	        }
		}
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    @Override
    public void onNotifySuccess(int what, Object obj) {
        // The controller's codes are 1 for section info, 2 for a fresh first page and 3 for a
        // further page to append.
        switch (what) {
            case 1:
                sendUIMessage(MSG_UPDATE_LABEL, obj, 0);
                break;
            case 2:
                // Example: a result that arrives 120 ms after the tab change is delayed 180 ms. At
                // 0 ms, or at 300 ms or more, there is no delay. Before any tab change the stored
                // time is 0, so the first load is shown at once.
                long duration = SystemUtil.currentTimeMillis()
                        - mRecordTabChangeTime;
                long delayTime = 0;
                if (duration < TAB_ANIM_DELAY_TIME && duration > 0) {
                    delayTime = TAB_ANIM_DELAY_TIME - duration;
                }
                sendUIMessage(MSG_SET_PROGRAM_LIST, obj, delayTime);
                break;
            case 3:
                sendUIMessage(MSG_UPDATE_PROGRAM_LIST, obj, 0);
                break;
            default:
                break;
        }
    }

    @Override
    public void onNotifyError(int what, int errorCode) {
        // The controller's code says why: 1 the network is up (the server failed), 2 it is down.
        switch (errorCode) {
            case 1:
                // The error is shown only when the list is empty; a failed later page leaves the
                // loaded items as they are.
                if (mAdapter == null || mAdapter.getCount() == 0) {
                    sendUIMessage(MSG_SHOW_SERVER_ERROR, null, 0);
                }
                break;
            case 2:
                if (mAdapter == null || mAdapter.getCount() == 0) {
                    sendUIMessage(MSG_SHOW_NETWORK_ERROR, null, 0);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Any pending message with the same code is removed first, so only the latest is delivered. A
     * repeated MSG_SHOW_LOADING restarts its 1000 ms wait.
     */
    private void sendUIMessage(int what, Object obj, long delayedTime) {
        mHandler.removeMessages(what);
        Message msg = mHandler.obtainMessage(what, obj);
        mHandler.sendMessageDelayed(msg, delayedTime);
    }

    @Override
    public void onLoginStatusChange(boolean login) {
        // Posted to the UI thread because updateNoticeInfo sets view text.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                updateNoticeInfo();
            }
        });
    }

    @Override
    public void onLoginStatusExpired() {
    }

    @Override
    public void onVipStatusChange() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                updateNoticeInfo();
            }
        });
    }

    private final class MainHandler extends Handler {
        public MainHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Update the section info and the label UI
                case MSG_UPDATE_LABEL:
                    handleSectionInfo(msg.obj);
                    break;

                // Display the program list.
                case MSG_SET_PROGRAM_LIST:
                    // Hiding first cancels any pending loading message before the list is filled.
                    hideLoading();
                    setProgramList(msg.obj);
                    break;

                // Update the UI, add new items to the ProgramList
                case MSG_UPDATE_PROGRAM_LIST:
                    updateProgramList(msg.obj);
                    break;

                case MSG_SHOW_NETWORK_ERROR:
                    hideLoading();
                    showNetworkError();
                    break;

                case MSG_SHOW_SERVER_ERROR:
                    hideLoading();
                    showServerError();
                    break;

                case MSG_HIDE_ERROR_MESSAGE:
                    mErrorMessage.setText("");
                    mErrorMessage.setVisibility(View.INVISIBLE);
                    break;

                case MSG_SHOW_LOADING:
                    mLoadingView.showLoading();
                    break;

                default:
                    super.handleMessage(msg);
                    break;
            }
        }
    }

    private void handleSectionInfo(Object obj) {
        if (obj == null || !(obj instanceof SectionInfo)) {
            return;
        }

        SectionInfo sectionInfo = (SectionInfo) obj;
        mActivityTitle.setText(sectionInfo.getTitle());
        mActivitySubtitle.setText(sectionInfo.getSubtitle());

        // Tabs are built only when labels exist. A VIP section shows them; any other section hides
        // both the tab layout and its scroll view.
        if (sectionInfo.getLabels() != null
                && sectionInfo.getLabels().size() > 0) {
            List<String> labelList = new ArrayList<String>();
            for (SectionLabel label : sectionInfo.getLabels()) {
                labelList.add(label.getName());
            }
            if (mController.isVipSection()) {
                mTabLayout.setTabs(labelList, R.layout.mf_tab_view);
                mTabLayout.setCurrentTab(0);
                mTabLayout.setOnTabChangedListener(this);
            } else {
                mTabLayout.setVisibility(View.GONE);
                mTabScrollView.setVisibility(View.GONE);
            }
        }

        mPriceInfo.setText(sectionInfo.getPriceInfo());
    }

    private void updateNoticeInfo() {
        mVipButton.setText(mController.getActionText());
        mExpireInfo.setText(mController.getExpireInfo());
    }

    private void updateProgramList(Object obj) {
        if (obj == null) {
            return;
        }
        // New items are appended. Focus moves to the first item only if the title still has it and
        // the screen is in key mode. The title is then made non-focusable so focus cannot return
        // to it.
        VideoListResult programList = (VideoListResult) obj;
        mAdapter.appendData(programList.items);
        if (mActivityTitle.hasFocus() && !mListView.isInTouchMode()) {
            mListView.requestFocus();
            mListView.setSelection(0);
        }
        mActivityTitle.setFocusable(false);
    }

    private void setProgramList(Object obj) {
        if (obj == null) {
            return;
        }

        VideoListResult programList = (VideoListResult) obj;

        // Replaces the adapter contents, unlike updateProgramList, which appends.
        mAdapter.setData(programList.items);

        if (mActivityTitle.hasFocus() && !mListView.isInTouchMode()) {
            mListView.requestFocus();
            mListView.setSelection(0);
        }
        mActivityTitle.setFocusable(false);

        // The "1 / total" index follows the key selection, so it is hidden in touch mode. The
        // total comes from the result, not the adapter count.
        if (mListView.isInTouchMode()) {
            mProgramIndex.setVisibility(View.INVISIBLE);
            mDivider.setVisibility(View.INVISIBLE);
        } else {
            mProgramIndex.setVisibility(View.VISIBLE);
            mProgramIndex.setText(String.valueOf(1));
            mDivider.setVisibility(View.VISIBLE);
        }

        mProgramCount.setVisibility(View.VISIBLE);
        mProgramCount.setText(String.valueOf(programList.totalCount));
    }

    private void showServerError() {
        if (mErrorMessage != null) {
            mErrorMessage.setText(getString(R.string.prevue_server_error));
            mErrorMessage.setVisibility(View.VISIBLE);
            mActivityTitle.setFocusable(false);
        }
    }

    private void showNetworkError() {
        if (mErrorMessage != null) {
            mErrorMessage.setText(getString(R.string.prevue_network_error));
            mErrorMessage.setVisibility(View.VISIBLE);
        }
    }

    private void hideLoading() {
        // Removing the pending message means a load that finishes within 1 s never shows the
        // spinner.
        mHandler.removeMessages(MSG_SHOW_LOADING);
        mLoadingView.hideLoading();
    }

    @Override
    public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
        mController.openProgram(position);
    }

    @Override
    public void onClick(View v) {
        // Starts the one-month charge flow with this activity as its listener; OnChargeSuccess
        // later refreshes the notice text.
        TencentVideoVipMgr.startCharge(this, TencentVideoVipMgr.CHARGE_MONTH.CHARGE_MONTH_ONE,
                TencentVideoVipMgr.CHARGE_SCENES.CHARGE_FROM_BTN, VideoAccountCenter.categoryToBid(mVipType), null, this);
    }

    @Override
    public void OnChargeFail(int arg0) {
    }

    @Override
    public void OnChargeSuccess(ChargeOrder arg0) {
        // Posted to the UI thread because updateNoticeInfo sets view text.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                updateNoticeInfo();
            }
        });
    }

    @Override
    public void OnLogin() {
    }

    @Override
    public void OnPlay() {
    }

    @Override
    public void OnTry() {
    }

    /**
     * Runs on the preload thread and passes each queued range to the adapter's preloadImages,
     * skipping it if there is no adapter.
     */
    private final class PreloadHandler extends Handler {
        public PreloadHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_PRELOAD_IMAGE:
                    PreloadParams range = (PreloadParams) msg.obj;
                    if (mAdapter != null) {
                        mAdapter.preloadImages(range.startPosition, range.endPosition, range.direction);
                    }
                    break;
                default:
                    Log.w(TAG, "unknown message: " + msg.what);
                    break;
            }
        }
    }
}
