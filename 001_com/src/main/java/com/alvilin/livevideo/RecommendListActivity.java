/*
 * Shows a horizontal list of programs for one recommendation subject, fetched by a GET request
 * whose subject id comes from the launching intent. RecommendController delivers the response to
 * onNotifyDatas or onResponseError, and these post MSG_* messages to mHandler rather than touching
 * views directly. Focus changes drive page-view statistics: preCollectPvEvent works out which
 * visible positions still need a report and posts them, with a delay, to a handler on a lazily
 * created worker thread. Item clicks open the program page and report a click event. onStop
 * releases pending UI messages and the background image, and onDestroy sends EXIT_THREAD_MSG to
 * the worker after the same delay.
 */
package com.alvilin.livevideo;

import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.TextView;

import com.alvilin.base.util.LogUtil;
import com.alvilin.base.util.StringUtil;
import com.alvilin.base.util.SystemUtil;
import com.alvilin.common.activity.AlvilinActivity;
import com.alvilin.common.application.ServiceBindHelper;
import com.alvilin.common.imageloader.ImageLoaderManager;
import com.alvilin.common.imageloader.ImageRequest;
import com.alvilin.common.util.ProgramUtil;
import com.alvilin.common.widget.LoadingView;
import com.alvilin.critical.http.HttpConnectManager;
import com.alvilin.critical.http.Request;
import com.alvilin.critical.urlparams.UrlParamsModel;
import com.alvilin.datacenter.statistic.custom.HomePageStatistics;
import com.alvilin.datacenter.statistic.custom.PathStatistics;
import com.alvilin.livevideo.adapter.RecommendAdapter;
import com.alvilin.livevideo.controller.RecommendController;
import com.alvilin.livevideo.program.model.ProgramCarousel;
import com.alvilin.livevideo.program.model.ProgramInfo;
import com.alvilin.plugincenter.misc.statistic.CollectConfig;
import com.alvilin.plugincenter.misc.statistic.StatisticEventBuilder;

import app.json.JsonDataParser;
import app.display.scale.ScaleUtil;

import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.message.BasicNameValuePair;

public class RecommendListActivity extends AlvilinActivity implements RecommendListView.OnItemClickListener, RecommendController.Callback,
		View.OnFocusChangeListener, RecommendListView.OnItemSelectedListener {
	private static final String TAG = "RecommendListActivity";

	// message to collect pv event
	private static final int PV_COLLECT_MSG = 1;
	// message to exit worker thread
	private static final int EXIT_THREAD_MSG = 2;
	/**
	 * UI message codes start at 256, clear of PV_COLLECT_MSG (1) and EXIT_THREAD_MSG (2); each
	 * later code is an offset from it, e.g. MSG_PV_COLLECT_SUCCESS is 260.
	 */
	private static final int MSG_SHOW_LOADING = 256;
	private static final int MSG_HIDE_LOADING = MSG_SHOW_LOADING + 1;
	private static final int MSG_SHOW_SERVER_ERROR = MSG_SHOW_LOADING + 2;
	private static final int MSG_SET_BACKGROUND = MSG_SHOW_LOADING + 3;
	private static final int MSG_PV_COLLECT_SUCCESS = MSG_SHOW_LOADING + 4;

	/**
	 * Scaled pixel sizes: LISTVIEW_PADDING is the gap before the first item, after the last item
	 * and the list's scroll space; LISTVIEW_SPACE is the gap between items.
	 */
	private static final int LISTVIEW_PADDING = ScaleUtil.scale(73);// 间隔
	private static final int LISTVIEW_SPACE = ScaleUtil.scale(10);

	private static final int ANIM_DURATION = 400;

	ProgramCarousel mPrograms;
	private Animation mFirstAnim;
	private Animation mLastAnim;
	/**
	 * Set when a click opens a program page, so the onPause that follows keeps the queued pv
	 * report instead of removing it.
	 */
	private boolean mIsPauseForProgramClick;

	private LoadingView mLoadingView;
	private TextView mErrorMessage;
	private ImageView mBackgroundView;
	private String mProgramId;
	private String mProgramTitle;
	private String mEntranceType;

	RecommendListView mRecyclerView;
	RecommendAdapter mAdapter;
	private Handler mPvCollectHandler;

	private boolean mIsOnResume = false;

	/**
	 * Last visible range seen by preCollectPvEvent; -1 means none, so the next call always
	 * computes a fresh range.
	 */
	private int mLastVisibleHead = -1;
	private int mLastVisibleTail = -1;

	/**
	 * Range already covered by a pv report, used to skip positions reported before; -1 means no
	 * record, and onDataReadyForCollect resets it.
	 */
	int mLastCollectHead  = -1;
	int mLastCollectTail = -1;

	Handler mHandler = new RecommendListHandler(this);

	final void showLoading() {
		// if no programs are got, show loading
		if (mAdapter == null || mAdapter.getItemCount() == 0) {
			mLoadingView.showLoading();
		}
	}

	final void hideLoading() {
		// A still-queued MSG_SHOW_LOADING is removed first, so it cannot bring the loader back
		// after this hide.
		mHandler.removeMessages(MSG_SHOW_LOADING);
		// hide loading view
		mLoadingView.hideLoading();
	}

	final void showServerError() {
		// show error message
		if (mErrorMessage != null) {
			mErrorMessage.setText(getString(R.string.server_error));
			mErrorMessage.setVisibility(View.VISIBLE);
		}
	}

	final void setBackground(String imageUrl) {
		// update background
		ImageRequest.Builder builder = new ImageRequest.Builder();
		builder.setImageUrl(imageUrl);
		builder.setLoadMode(1);
		// The background bypasses the image loader's memory cache; clearMemory releases this
		// activity's images from the loader on stop.
		builder.setSkipMemoryCache(true);
		ImageLoaderManager.getInstance().displayImage(this, mBackgroundView, builder.build());
	}

	// release pending handler messages and the background image
	public void clearMemory() {
		// Any exception while clearing is only printed, so onStop always completes.
		try {
			mHandler.removeCallbacksAndMessages(null);
			mBackgroundView.setImageDrawable(null);
			ImageLoaderManager.getInstance().release(this);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/* life cycle start */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mIsOnResume = false;
		setContentView(R.layout.program_activity_recommend);
		// init ui value
		initView();
		// The controller is the request's listener and forwards results to this activity's
		// Callback methods once setCallback is called below.
		RecommendController recommendController = new RecommendController();

		mAdapter = new RecommendAdapter(this,mRecyclerView);
		mAdapter.setFocusListener(this);
		String recommendId = SystemUtil.getStringExtra(getIntent(), "intent.extra.SUBJECT_RECOMMEND_ID");
		Request request = new Request();
		// The url and the refresh host key both come from the "recommend_subject" entry; the
		// subject id from the intent is the only uri parameter.
		request.setUrl(UrlParamsModel.getHttpUrl("recommend_subject"));
		request.setRefreshServerHostKey(UrlParamsModel.getHttpHostKey("recommend_subject"));
		request.setRequestType(1);
		request.setOnRequestListener(recommendController);
		request.setParser(new JsonDataParser(ProgramCarousel.class));
		request.addUriParam(new BasicNameValuePair("id", recommendId));
		HttpConnectManager.getInstance().doGet(request);
		recommendController.setCallback(this);
		checkParentInfo();
		// set adapter for program list
		mRecyclerView.setAdapter(mAdapter);
		// Posted instead of shown directly; hideLoading removes it if the response arrives while
		// it is still queued.
		mHandler.sendEmptyMessage(MSG_SHOW_LOADING);

		mLastAnim = new AlphaAnimation(1.0f, 0f);
		mLastAnim.setDuration(ANIM_DURATION);
		mLastAnim.setFillAfter(true);
		mFirstAnim = new AlphaAnimation(0f, 1.0f);
		mFirstAnim.setDuration(ANIM_DURATION);
		mFirstAnim.setFillAfter(true);
	}

	private void checkParentInfo() {
		mProgramId = SystemUtil.getStringExtra(
				getIntent(), "intent.extra.PROGRAM_ID");
		mProgramTitle = SystemUtil.getStringExtra(
				getIntent(), "intent.extra.PROGRAM_TITLE");
		// Defaults to "首页" when the intent has no entrance_type; the value is sent with every
		// click and pv report.
		mEntranceType = SystemUtil.getStringExtra(getIntent(),
				"entrance_type", "首页");
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Posters are refreshed only on resumes after the first, because mIsOnResume is false
		// right after onCreate.
		if(mIsOnResume) {
			if(mAdapter != null) {
				mAdapter.refreshPosters();
			}

		}
		// Set again on each resume because clearMemory, run from onStop, removes the background
		// drawable.
		if(mPrograms != null) {
			setBackground(mPrograms.background);
		}
		mIsOnResume = true;
		mIsPauseForProgramClick = false;
		// reset second label statistics
		HomePageStatistics.getInstance().resetSecondLabel();
	}

	@Override
	protected void onPause() {
		LogUtil.d(TAG, "onPause");
		super.onPause();
		// A pause caused by opening a program keeps the queued pv report; any other pause cancels
		// it. prepareWorkHandler starts the worker thread here if none exists yet.
		if (mIsPauseForProgramClick) {
			mIsPauseForProgramClick = false;
		} else {
			// remove collect events
			prepareWorkHandler().removeMessages(PV_COLLECT_MSG);
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
		clearMemory();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		LogUtil.d(TAG, "onDestroy");
		mRecyclerView.setItemClickListener(null);
		mRecyclerView.setItemSelectedListener(null);
		// Exit is queued with the same delay as pv reports, so a report already queued with that
		// delay is handled before it.
		if (mPvCollectHandler != null) {
			mPvCollectHandler.sendEmptyMessageDelayed(EXIT_THREAD_MSG,
					CollectConfig.getProgramListValidPvTime());
		}
		System.gc();
	}
	@Override
	public void onNotifyDatas(int whatId,Object data) {
		// Only a ProgramCarousel with no items counts as an error; null or other data still takes
		// the success path.
		if (data !=null && data instanceof ProgramCarousel) {
			ProgramCarousel recommendList = (ProgramCarousel) data;
			if (recommendList.getItems() == null || recommendList.getItems().size() == 0) {
				onResponseError();
				return;
			}
		}
		// get data success
		Message msg = new Message();
		// Data and the hide-loading request go to the same handler in that order, so the data
		// message is handled first.
		msg.what = PV_COLLECT_MSG;
		msg.obj = data;
		mHandler.sendMessage(msg);
		mHandler.sendEmptyMessage(MSG_HIDE_LOADING);
		// The background is set here only in touch mode. The carousel background is preferred, and the first
		// program's poster is the fallback. Only the latest pending request is kept.
		if (mBackgroundView.isInTouchMode()) {
			ProgramCarousel recommendList = (ProgramCarousel) data;
			ProgramInfo info = recommendList.getItem(0);
			if (info != null) {
				mHandler.removeMessages(MSG_SET_BACKGROUND);
				Message back = new Message();
				back.what = MSG_SET_BACKGROUND;
				if (StringUtil.isNotEmpty(recommendList.background)) {
					back.obj = recommendList.background;
				} else {
					back.obj = info.poster;
				}
				mHandler.sendMessage(back);
			}
		}
	}

	@Override
	public void onResponseError() {
		// hide loading and show the server error
		mHandler.sendEmptyMessage(MSG_HIDE_LOADING);
		mHandler.sendEmptyMessage(MSG_SHOW_SERVER_ERROR);
	}

	@Override
	public void onFocusChange(View view, boolean hasFocus) {
		if (hasFocus) {
			// Only gaining focus triggers collection; the focused child's adapter position widens
			// the scan when it lies outside the visible range.
			preCollectPvEvent(mRecyclerView
					.getChildAdapterPosition(view));
		}
	}

	@Override
	public void onItemClick(RecyclerView.ViewHolder parent, int position) {
		// Clicks are ignored until mPrograms is set.
		if (mPrograms == null) {
			return;
		}

		PathStatistics.getInstance().pushEmptyEntrance();
		// When getItem gives null for the position, nothing is opened or reported.
		ProgramInfo programInfo = mPrograms.getItem(position);
		if (programInfo != null) {
			HomePageStatistics.getInstance().onSecondLabelClick(
					programInfo.title);
			// programInfo.categoryId must be a decimal integer string for Integer.parseInt.
			ProgramUtil.openProgramInfoActivity(this,
					Integer.parseInt(programInfo.categoryId), programInfo.programId,
					programInfo.poster, programInfo.title,
					"RecommendListActivity");
			// Set after the program page is requested, so the pause it causes keeps the pending pv
			// report.
			mIsPauseForProgramClick = true;
			collectProgramClick(programInfo,position);
		}
	}

	@Override
	public void onItemSelected(RecyclerView.ViewHolder parent, int position) {
	}

	/**
	 * collect(点击)
	 *
	 * @param program
	 *            program
	 */
	private void collectProgramClick(ProgramInfo program, int index) {
		try {
			// Click reports are skipped in touch mode; any failure while building or sending the
			// report is printed and swallowed.
			if (mRecyclerView.isInTouchMode()) {
				LogUtil.t(TAG, "no collectProgramClick for touch mode");
				return;
			}
			HashMap<String, Object> params = StatisticEventBuilder.buildTopicClick(program);
			params.put("position", index);
			// Parent program id and title are added only when the intent carried a non-empty
			// program id.
			if (StringUtil.isNotEmpty(mProgramId)) {
				params.put("parent_program_id",
						mProgramId);
				params.put("parent_program_title",
						mProgramTitle);
			}
			params.put("entrance_type", mEntranceType);
			params.put("subject_name", mPrograms.title);
			ServiceBindHelper.reportStat(params);
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	/**
	 * Inner class, so it reads the enclosing activity's mPrograms to find the last item.
	 */
	public class SpaceItemDecoration  extends RecyclerView.ItemDecoration {
		private int space;
		private int padding;
		public SpaceItemDecoration(int padding ,int space) {
			this.padding = padding;
			this.space = space;
		}

		@Override
		public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
			//   根据itemView的adapter position 区分 第一个item
			int position = parent.getChildAdapterPosition(view);
			// Example with 5 items: position 0 gets left padding, position 4 gets left space and
			// right padding, and positions 1 to 3 get left space only. With a single item only the
			// left padding applies, and until mPrograms is set the last item gets no right
			// padding.
			if (position == 0 ) {
				outRect.left = padding;
			} else if(mPrograms != null && mPrograms.getItemCount() > 0 && position == mPrograms.getItemCount() - 1){
				outRect.left = space;
				outRect.right = padding;
			} else {
				outRect.left = space;
			}
		}
	}

	/**
	 * collect(pv)
	 *
	 * @param programIds
	 *            current page value
	 */
	final void collectProgramPv(ArrayList<Integer> programIds, int begin, int end) {
		// Positions outside begin..end are skipped; each remaining position sends a show event for
		// its program at that position, with the subject and entrance fields added.
		for (int pos : programIds) {
			if (pos < begin || pos > end) {
				continue;
			}

			ProgramInfo program = mPrograms.getItem(pos);
			LogUtil.t(TAG, "collectProgramPv:" + pos + ". title:" + program.title);
			HashMap<String, Object> params = StatisticEventBuilder
					.buildTopicShow(program, pos);
			if (StringUtil.isNotEmpty(mProgramId)) {
				params.put(
						"parent_program_id", mProgramId);
				params.put("parent_program_title",
						mProgramTitle);
			}
			params.put("entrance_type", mEntranceType);
			params.put("subject_name", mPrograms.title);
			ServiceBindHelper.reportStat(params);
		}
	}

	/**
	 * data has been set complete
	 */
	final void onDataReadyForCollect() {
		// Clears both the visible and collected ranges, so the next preCollectPvEvent treats every
		// visible item as new and reports the whole range.
		mLastVisibleHead = -1;
		mLastVisibleTail = -1;
		mLastCollectHead = -1;
		mLastCollectTail = -1;
	}

	private void preCollectPvEvent() {
		preCollectPvEvent(-1);
	}

	private void preCollectPvEvent(int newItemPos) {
		// Assumes the LinearLayoutManager set in initView. Here lastItemPos holds the first
		// visible position and pos the last.
		LinearLayoutManager mLinearLayoutManager = (LinearLayoutManager) mRecyclerView.getLayoutManager();
		int lastItemPos = mLinearLayoutManager.findFirstVisibleItemPosition();
		int pos = mLinearLayoutManager.findLastVisibleItemPosition();
		// No visible item (a negative position) or an inverted range stops collection without
		// changing any stored range.
		if (lastItemPos < 0 || pos < 0 || lastItemPos > pos) {
			LogUtil.e(TAG, "preCollectPvEvent illegal range:" + lastItemPos
					+ ", " + pos);
			return;
		}
		// if current item is outside of the range here, adjust the scan range
		if (newItemPos >= 0) {
			if (newItemPos < lastItemPos) {
				lastItemPos = newItemPos;
			} else if (newItemPos > pos) {
				pos = newItemPos;
			}
		}
		// the critical page range is not changed, do not need work
		if (mLastVisibleHead == lastItemPos && mLastVisibleTail == pos) {
			LogUtil.d(TAG, "item range is stable. " + lastItemPos + ", " + pos);
			return;
		}

		LogUtil.d(TAG, "preCollectPvEvent range is:"
				+ lastItemPos + ", " + pos);

		mLastVisibleHead = lastItemPos;
		mLastVisibleTail = pos;

		ArrayList<Integer> toCollect = null;
		// Example: record 2..6 and new range 4..9. The record is clipped to the overlap 4..6 and
		// only 7, 8 and 9 are queued. A range with no overlap, e.g. 8..12, drops the record and
		// queues 8..12 whole.
		if (mLastCollectHead >= 0 && mLastCollectTail >= 0 && mLastCollectHead <= mLastCollectTail) {
			// have a collected page range. find them to collect
			if (lastItemPos > mLastCollectTail || pos < mLastCollectHead) {
				LogUtil.t(TAG, "preCollectPvEvent range is new range.");
				mLastCollectHead = -1;
				mLastCollectTail = -1;
			} else {
				LogUtil.t(TAG, "preCollectPvEvent should check range:" + lastItemPos + " , " + pos +
						". current record:" + mLastCollectHead + " , " + mLastCollectTail);
				if (lastItemPos > mLastCollectHead) {
					mLastCollectHead = lastItemPos;
				}

				if (pos < mLastCollectTail) {
					mLastCollectTail = pos;
				}

				toCollect = new ArrayList<>();
				for (int i = lastItemPos; i <= pos; i++) {
					if (i < mLastCollectHead || i > mLastCollectTail) {
						toCollect.add(i);
					}
				}

				LogUtil.t(TAG, "after adjust record:" + mLastCollectHead + " , " + mLastCollectTail);
			}
		} else {
			LogUtil.t(TAG, "preCollectPvEvent range no record range.");
		}

		// no usable record, collect the whole range
		if (toCollect == null) {
			toCollect = new ArrayList<>();
			for (int i = lastItemPos; i <= pos; i++) {
				toCollect.add(i);
			}
		}

		ArrayList<Integer> toSend = toCollect;
		Handler workHandler = prepareWorkHandler();
		// Any queued report is cancelled first, so only the latest range is pending; if the new
		// range lies wholly inside the record, toSend is empty and nothing replaces it.
		workHandler.removeMessages(PV_COLLECT_MSG);

		if (toSend.size() > 0) {
			LogUtil.d(TAG, "send preCollectPvEvent range:" + toSend);
			sendCollectPvEvent(toSend, mLastVisibleHead, mLastVisibleTail);
		} else {
			LogUtil.d(TAG, "no collect for range is not available");
		}
	}

	/**
	 * Starts the worker HandlerThread once and caches its handler; later calls reuse it, and the
	 * thread is asked to stop through EXIT_THREAD_MSG from onDestroy.
	 */
	private Handler prepareWorkHandler() {
		if (mPvCollectHandler != null) {
			return mPvCollectHandler;
		}

		HandlerThread selectThread = new HandlerThread("RecommendListCollectThread");
		selectThread.start();
		mPvCollectHandler = new CollectPvHandler(this, selectThread.getLooper());
		return mPvCollectHandler;
	}

	private void sendCollectPvEvent(ArrayList<Integer> items, int begin, int end) {
		// Needs mPvCollectHandler, which prepareWorkHandler sets before this runs. The range goes
		// in arg1 and arg2 and the positions in obj, and the delay means a newer range within the
		// valid pv time cancels this report.
		Message message = mPvCollectHandler.obtainMessage(PV_COLLECT_MSG, begin, end, items);
		mPvCollectHandler.sendMessageDelayed(message, CollectConfig.getProgramListValidPvTime());
	}


	private void initView() {
		mLoadingView = (LoadingView) findViewById(R.id.loading_view);
		mErrorMessage = (TextView) findViewById(R.id.error_message);
		mBackgroundView = (ImageView) findViewById(R.id.program_bg);
		mRecyclerView = (RecommendListView) findViewById(R.id.recommend_program_scroll);
		mRecyclerView.setFocusable(true);
		// Horizontal layout; the decoration reads mPrograms, and the click and select listeners
		// set here are cleared again in onDestroy.
		LinearLayoutManager mLinearLayoutManager = new LinearLayoutManager(this);
		mLinearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
		mRecyclerView.addItemDecoration(new SpaceItemDecoration(LISTVIEW_PADDING,LISTVIEW_SPACE));
		mRecyclerView.setLayoutManager(mLinearLayoutManager);
		mRecyclerView.setItemViewCacheSize(20);
		mRecyclerView.setScrollSpace(LISTVIEW_PADDING);
		mRecyclerView.setItemClickListener(this);
		mRecyclerView.setItemSelectedListener(this);
	}

}
