/*
 * Shows one tab per artist and a horizontal list of that artist's programs, and records view and
 * click statistics for them. The controller answers with type 1 (tab names) or type 2 (a program
 * list) through onNotifyData, or with onResponseError, and every answer is applied on the UI
 * thread. A tab change clears the list, asks the controller for that position and, after one
 * second, shows a loading text if the list is still empty. Each program that becomes visible
 * schedules a delayed check, and a page-show event is reported only if the item is still on screen
 * under the same tab. Clicking a program opens its detail page with the statistic event path and
 * closes this screen.
 */
package com.alvilin.livevideo;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alvilin.base.util.CollectionUtil;
import com.alvilin.base.util.LogUtil;
import com.alvilin.base.util.StringUtil;
import com.alvilin.common.activity.AlvilinActivity;
import com.alvilin.common.api.impl.types.EpisodeList;
import com.alvilin.common.api.impl.types.ProgramInfo;
import com.alvilin.common.application.ServiceBindHelper;
import com.alvilin.common.image.ImageFetcher;
import com.alvilin.common.util.ProgramUtil;
import com.alvilin.common.widget.LoadingView;
import com.alvilin.common.widget.ProgramHorizontalListView;
import com.alvilin.livevideo.adapter.ArtistProgramAdapter;
import com.alvilin.livevideo.controller.ArtistProgramController;
import com.alvilin.livevideo.widget.TabLayout;
import com.alvilin.plugincenter.misc.statistic.CollectConfig;
import com.alvilin.plugincenter.misc.statistic.StatisticEventBuilder;
import com.alvilin.plugincenter.misc.statistic.event.StatisticEvent;
import com.alvilin.ui.ViewScaler;

import java.io.Serializable;
import java.util.List;

public class ArtistProgramActivity extends AlvilinActivity implements AdapterView.OnItemClickListener,
		ArtistProgramAdapter.ProgramVisibleListener, ArtistProgramController.ArtistProgramListener,
		TabLayout.TabChangeListener {

	private static final String TAG = "ArtistProgramActivity";
	/**
	 * Message code for showing the loading text when a tab's list is still empty one second after
	 * the tab change.
	 */
	private static final int MSG_LOADING_ICON = 1;
	private TabLayout mTabLayout;
	private LinearLayout mTabList;
	private LoadingView mLoading;
	private ProgramHorizontalListView mProgramList;
	private TextView mErrorMsg;
	private ArtistProgramAdapter mProgramAdapter;
	private ArtistProgramController mController;
	/**
	 * Tab selected when the tabs first arrive; it comes from the intent and defaults to 0.
	 */
	private int mSelectedArtistPosition;
	private int mCurrentTabIndex = 0;
	private String mCurrentTabName;
	private Animation mAnimRightIn;
	/**
	 * One-shot flag, so the first non-empty list always takes focus and selects its first item.
	 */
	private boolean mIsRequestFocus = true;
	/**
	 * Read once in onCreate; while true, loading a list never moves focus.
	 */
	private boolean mIsInTouchMode = false;
	/**
	 * Queues delayed view checks whose what is the adapter position and whose obj is a
	 * CollectItem; it is nulled in onDestroy so later sends are dropped.
	 */
	private Handler mCollectHandler;
		  
	private Handler mProgressHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public final void handleMessage(Message msg) {
			switch(msg.what){
			case MSG_LOADING_ICON:
				// Data has already arrived, so the loading text is not needed.
				if(!mProgramAdapter.isEmpty()){
					break;
				}
				// Keeps the loading text from covering an error or empty-result message that is
				// being shown.
				if(mLoading != null && mErrorMsg.getVisibility() == View.INVISIBLE){
					mLoading.setInfoText(getString(R.string.pi_loadding_text));
				}
				break;
			default:
				break;
			}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	    setContentView(R.layout.layout_artist_program);
	    mSelectedArtistPosition = getIntent().getIntExtra("intent.extra.POSITION", 0);//设置初始演员位置
	    mTabLayout = (TabLayout) findViewById(R.id.tab);//设置演员分页标签
	    mTabLayout.setOnTabChangedListener(this);
	    mTabList = (LinearLayout) findViewById(R.id.tab_linearlayout);//演员分页标签列表
	    mLoading = (LoadingView) findViewById(R.id.loading_view);//节目列表加载控件
	    mLoading.setInfoText(getString(R.string.program_list_load_prompt));
	    mErrorMsg = (TextView) findViewById(R.id.loading_error);//加载错误信息提示
	    ImageFetcher fetcher = ImageFetcher.getProgramInfoImageFetcher(this);
	    mProgramAdapter = new ArtistProgramAdapter(this, fetcher);
	    mProgramAdapter.setOnProgramVisibleListener(this);
	    mProgramList = (ProgramHorizontalListView) findViewById(R.id.list_view);//节目列表
	    mProgramList.setAdapter(mProgramAdapter);
	    mProgramList.setShadowView(R.id.program_poster);
	    mProgramList.setDrawShadow(true);
	    mProgramList.setOnItemClickListener(this);
	    mIsInTouchMode = mProgramList.isInTouchMode();
	    createCollectHandler();
	    //调用加载网络数据
	    mController = new ArtistProgramController(getIntent());
	    mController.setListener(this);
	    // Results come back through onNotifyData or onResponseError.
	    mController.loadDefault2();
	    mAnimRightIn = AnimationUtils.loadAnimation(this, R.anim.right_inwindow);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(mProgressHandler != null){
			// Drops a pending loading-text message so it cannot touch views after destroy.
			mProgressHandler.removeCallbacksAndMessages(null);
		}
		if(mCollectHandler != null){
			mCollectHandler.removeCallbacksAndMessages(null);
			mCollectHandler = null;
		}
	}

	private void createCollectHandler() {
		mCollectHandler = new Handler(Looper.getMainLooper()){
			@Override
			public void handleMessage(Message msg) {
				if(msg.obj instanceof CollectItem && mProgramList != null){
					CollectItem item = (CollectItem) msg.obj;
					int firstPosition = mProgramList.getFirstVisiblePosition();
					int lastPosition = mProgramList.getLastVisiblePosition();
					Log.d(TAG,"handleMessage: first position : "+firstPosition+" lastPosition: "+lastPosition
							+"  position: "+msg.what);
					Log.d(TAG,"handleMessage: current tab : "+mCurrentTabName +"  tab:  "+item.tabName);
					// Reports only if the position is still inside the visible range and the tab
					// matches the one recorded at scheduling time; e.g. item 5 scheduled on tab A
					// is reported while the list shows 3 to 8 on tab A, and dropped if the list
					// has scrolled to 10 to 15.
					if(msg.what >= firstPosition && msg.what <= lastPosition && StringUtil.isEquals(mCurrentTabName, item.tabName)){
						collectPVEvent(msg.what, item.program);
					}else{
						// Also removes any other queued checks for the same position.
						removeMessages(msg.what);
					}		
				}
			}
		};
	}

	@Override
	public void onTabChange(TabLayout tabLayout, View tabView, int index) {//tab切换事件
		// Read first so that visibility callbacks from here on are tagged with the new tab.
		mCurrentTabName = mTabLayout.getCurrentTabName();
		if(mCollectHandler != null){
			// Cancels every pending view check from the previous tab.
			mCollectHandler.removeCallbacksAndMessages(null);
		}
		Log.d(TAG, "Current tab name : "+mCurrentTabName);
		mErrorMsg.setVisibility(View.INVISIBLE);
		mController.selectPosition(index);
		mCurrentTabIndex = index;
		if(!mProgramAdapter.isEmpty()){
			mProgramAdapter.clearData();
		}
		// onNotifyData type 2 and onResponseError cancel this if the answer comes in time.
		mProgressHandler.sendEmptyMessageDelayed(MSG_LOADING_ICON,1000);
	}

	@Override
	public void onProgramVisible(int position, ProgramInfo program) {//节目条目可见
		Log.d(TAG,"on program visible position : "+position+"  tab: "+mCurrentTabName);
		// Before the first tab change the name is still null, so nothing is scheduled.
		if(StringUtil.isNotEmpty(mCurrentTabName)){
			sendCollectPVEventMessage(position, mCurrentTabName, program);
		}
	}
	
	private void sendCollectPVEventMessage(int position,String currentTab,ProgramInfo program){
		if(mCollectHandler != null){
			// The position becomes the message's what, which the handler compares against the
			// visible range.
			Message msg = mCollectHandler.obtainMessage(position, new CollectItem(currentTab, program));
			// The delay is the minimum time an item must stay visible to count as viewed.
			mCollectHandler.sendMessageDelayed(msg, CollectConfig.getValidPvTime());
		}
	}
	
	/**
	 * Records which tab and program a pending view check belongs to.
	 */
	final class CollectItem{
		CollectItem(String tab,ProgramInfo item){
			tabName = tab;
			program = item;
		}
		 String tabName;
		 ProgramInfo program;
	}

	@Override
	public void onNotifyData(final int type, final Object data) {//通知数据变化事件
		// runOnUiThread runs the block at once when already on the UI thread and posts it
		// otherwise.
		runOnUiThread(new Runnable() {//主UI线程显示数据
			@Override
			public void run() {
				if(type == 1){//演员tab标签变化
					if(data != null){
						int maxWidth = ViewScaler.scaleWidth(getResources().getDimensionPixelSize(R.dimen.ap_tab_max_width));
						mTabLayout.setMaxTabWidth(maxWidth);
						mTabLayout.setTabs((List)data, R.layout.artist_program_tab);
						// Index is stored so the focus checks below look at the matching tab view.
						mTabLayout.setCurrentTab(mSelectedArtistPosition);
						mCurrentTabIndex = mSelectedArtistPosition;
					}	
				}else if(type == 2){//演员对应的节目列表变化
					// The answer arrived, so any pending loading-text message is cancelled.
					mProgressHandler.removeCallbacksAndMessages(null);
					mLoading.hideLoading();
					EpisodeList<ProgramInfo> list = (EpisodeList<ProgramInfo>) data;
					if(!CollectionUtil.isEmpty(list)){
						mErrorMsg.setVisibility(View.INVISIBLE);
						mProgramAdapter.setItems(list);
						mProgramList.startAnimation(mAnimRightIn);
						LogUtil.i(TAG, "mTabList.getChildAt(mCurrentTabIndex).hasFocus(): "+(mTabList.getChildAt(mCurrentTabIndex) != null && mTabList.getChildAt(mCurrentTabIndex).hasFocus()));
						// If the current tab view does not hold focus, focus moves to the first
						// program; if it does, focus stays on the tab so the user can keep
						// switching artists.
						if (mTabList.getChildAt(mCurrentTabIndex)!=null 
								&& ! mTabList.getChildAt(mCurrentTabIndex).hasFocus()&& !mIsInTouchMode){ //有焦点，则保持原来的焦点在标签上
							mProgramList.requestFocus();
							mProgramList.setSelection(0);
						}
						// The first non-empty list takes focus even when the tab is focused, and
						// the flag is then cleared.
						if(mIsRequestFocus && !mIsInTouchMode){
							mProgramList.requestFocus();
							mProgramList.setSelection(0);
							mIsRequestFocus = false;
						}
						
					}else{
						// An empty or null list shows the empty-result message instead.
						showEmptyResultMsg();
					}
				}			
			}
		});
		
	}
	
	@Override
	public void onResponseError(int type) {
		// The type is ignored; every failure shows the same server error.
		runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				if(!isFinishing()){
					if(mLoading != null){
						mProgressHandler.removeMessages(MSG_LOADING_ICON);
						mLoading.hideLoading();
						showErrorMsg();
					}
				}			
			}
		});
		
	}
	
	private void showErrorMsg(){
		mErrorMsg.setText(getString(R.string.server_error));
		mErrorMsg.setVisibility(View.VISIBLE);
	}
	
	private void showEmptyResultMsg(){
		mErrorMsg.setText(getString(R.string.artist_program_empty_result));
		mErrorMsg.setVisibility(View.VISIBLE);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
            long id) {//节目列表每一条条目点击事件
		// Clicks on positions with no item do nothing.
		ProgramInfo item = (ProgramInfo) parent.getItemAtPosition(position);
		if(item != null){
			startProgramInfoActivity(item);
			// Closes this screen after launching the detail page.
			finish();
		}			
	}
	
	private void startProgramInfoActivity(ProgramInfo item){
		// If the builder is null, no event is reported and the incoming parent events are passed
		// on unchanged.
		StatisticEvent<String, Object> builder = StatisticEventBuilder.buildPage("演员关联", mTabLayout.getCurrentTabName());
		Serializable parentEvents = getIntent().getSerializableExtra("parent_events");
		if(builder != null){
			String parentProgramId = getIntent().getStringExtra("intent.extra.PROGRAM_ID");
			if (StringUtil.isNotEmpty(parentProgramId)) {
                builder.put("parent_program_id", parentProgramId);
            }
			if(parentEvents != null){
				builder.put("parent_events", parentEvents);
			}
			// Replaces the incoming chain with the path that includes this page, so the detail
			// page receives it.
			parentEvents = builder.buildEventPath();
			ServiceBindHelper.reportStat(builder);
		}
		Bundle extras = new Bundle();
		extras.putInt("created_type", 1);
		extras.putBoolean("intent.extra.OPEN_FROM_ARTIST_PROGRAM", true);
		extras.putSerializable("parent_events", parentEvents);
		ProgramUtil.openProgramInfoActivity(this, item, extras);
	}
	
	private void collectPVEvent(int position, ProgramInfo item){
		// Page-show event for one visible program, tagged with its position, id and the parent
		// program and events from the intent.
		StatisticEvent<String, Object> builder = StatisticEventBuilder.buildPageShow("演员关联", mCurrentTabName);
		String programId = getIntent().getStringExtra("intent.extra.PROGRAM_ID");
		builder.put("position", position);
		builder.put("program_id", item.id);
		if(StringUtil.isNotEmpty(programId)){
			builder.put("parent_program_id", programId);
		}
		Serializable parentEvents = getIntent().getSerializableExtra("parent_events");
		if(parentEvents != null){
			builder.put("parent_events", parentEvents);
		}
		ServiceBindHelper.reportStat(builder);
	}

}
