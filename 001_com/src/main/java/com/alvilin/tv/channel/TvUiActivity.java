/*
 * Runs a full-screen live TV player: it loads channel categories and per-category channel lists
 * off the UI thread, plays the current channel through a VideoView, and drives the channel list,
 * program panel, channel title and option menu from remote keys and touches. Work is split over
 * three handlers: remoteHandler on a sync thread fetches regions, categories, custom channels and
 * program guides; dbHandler on a work thread persists clicks, used time, favorites and source
 * settings; mainHandler on the UI thread applies results to the lists and views. Lists live in
 * channelLists keyed by category id, with key 0 holding the default channels. Overlays hide
 * themselves after 7 seconds through delayed messages that user input postpones.
 */
package com.alvilin.tv.channel;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Checkable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.alvilin.base.setting.DeviceCompatibilitySetting;
import com.alvilin.launcher.EntranceActivity;
import com.alvilin.launcher.statistics.Statistics;
import com.alvilin.livevideo.R;
import com.alvilin.livevideo.ServerUrls;
import com.alvilin.livevideo.util.NetworkHint;
import app.display.scale.ScaleUtil;
import com.alvilin.livevideo.util.VolumeKeyHandler;
import com.alvilin.mediacenter.player.AbsMediaPlayer;
import com.alvilin.remote.util.RemoteUtils;
import com.alvilin.tv.channel.db.ChannelManager;
import com.alvilin.tv.channel.model.ChannelCategory;
import com.alvilin.tv.channel.model.ChannelInfo;
import com.alvilin.tv.channel.model.ChannelSource;
import com.alvilin.tv.channel.model.Program;
import com.alvilin.tv.channel.util.ChannelList2;
import com.alvilin.tv.channel.util.ChannelStats;
import com.alvilin.tv.channel.util.FileUtils;
import com.alvilin.tv.channel.datasource.local.CustomChannelData;
import com.alvilin.tv.channel.datasource.remote.RemoteChannelData;
import com.alvilin.tv.channel.view.ChannelList;
import com.alvilin.tv.channel.view.ChannelLoading;
import com.alvilin.tv.channel.view.ChannelTitle;
import com.alvilin.tv.channel.view.CheckableListItem;
import com.alvilin.tv.channel.view.OptionMenuLayout;
import com.alvilin.tv.channel.view.ProgramPanel;
import com.alvilin.tv.channel.view.TipsView;
import com.alvilin.tv.channel.view.VideoView;
import com.alvilin.tv.channel.view.WaitingDialog;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

public class TvUiActivity extends EntranceActivity implements AbsMediaPlayer.OnBufferingUpdateListener,
	AbsMediaPlayer.OnCompletionListener, AbsMediaPlayer.OnErrorListener, AbsMediaPlayer.OnPreparedListener,
	Observer {

	static final String TAG = "TvUiActivity";

	// category types and special list item numbers
	private static final int CHANNEL_CUSTOM = 5;
	/**
	 * These are ChannelCategory.type values looked up through getCategoryIdByType, not category
	 * ids.
	 */
	private static final int CHANNEL_FAVORITE = 101;
	private static final int CHANNEL_COMMON = 102;
	/**
	 * Negative num values mark the synthetic rows placed at the top of the custom list; the
	 * adapter shows no number for them and switchChannelByStep skips them.
	 */
	private static final int CHANNEL_CLEAR_ALL_ITEM = -1;
	private static final int CHANNEL_MANUAL_SYNC_ITEM = -2;

	/**
	 * Started in the static initializer, which runs before instance fields are set, so their
	 * loopers exist when remoteHandler and dbHandler are constructed.
	 */
	private static HandlerThread workThread = new HandlerThread("work");
	private static HandlerThread syncThread = new HandlerThread("syncRemoteOrLoadCustom");
	static {
		workThread.start();
		syncThread.start();
	}
	
	private PopupWindow optionMenuPopup;
	private LayoutInflater layoutInflater;
	
	private ChannelTitle channelTitle;
	private ChannelList channelPanel;
	private ListView channelListView;
	private ProgramPanel programPanel;
	
	private TextView channelListTitle;
	private ChannelLoading channelLoading;
	
	private ProgressDialog progressDialog;

	private VolumeKeyHandler volumeKeyHandler;

	/**
	 * Handed to the channel panel: its up/down arrows move the category being browsed, not the
	 * playing channel.
	 */
	ChannelArrowListener arrowListener = new ChannelArrowListener() {
		@Override
		public void onChannelUp() {
			switchCategoryByStep(1);
		}

		@Override
		public void onChannelDown() {
			switchCategoryByStep(-1);
		}
		
	};
	
	public interface ChannelArrowListener {
		void onChannelUp();
		void onChannelDown();
	}
	
	/**
	 * currentCategory is the category whose list channel stepping walks; tempCategory is the one
	 * being browsed in the channel panel, and it becomes current only when a channel in it is
	 * clicked.
	 */
	private int currentCategory;
	private int tempCategory;
	private ChannelInfo currentChannel;
	/**
	 * currentList and tempList are the lists of currentCategory and tempCategory in channelLists.
	 */
	private ChannelList2<ChannelInfo> currentList = null;
	private ChannelList2<ChannelInfo> tempList = null;
	private List<Program> programList = null;
	
	/**
	 * Key 0 holds the default channels, searched for numbers below 1000; custom channels have
	 * numbers of 1000 or more and live under the custom category's id.
	 */
	private HashMap<Integer, ChannelList2<ChannelInfo>> channelLists = null;
	/**
	 * Category ids are treated as 0 to size-1: selectCategory clamps to that range and
	 * switchCategoryByStep wraps within it.
	 */
	HashMap<Integer, ChannelCategory> categoryMap = null;
	
	private View mainLayout;
	private VideoView videoView;
    
    private ImageView switchCategoryHint;
    private Toast toast;
    
	private static final String PREF_FILE_NAME = "live_tv_pref";
	
	private boolean isMstarPlatform = false;
	
	/**
	 * True when custom channels come from the server (the list gets a manual-sync row), false when
	 * they come from local files (a clear-all row); remoteHandler message 11 re-evaluates it.
	 */
	boolean isRemoteCustom = false;
	
	/**
	 * Only the first opening of the channel list per activity instance can show the category hint.
	 */
	private boolean firstHint = true;
	/**
	 * Created while the activity is constructed, so it runs on the UI thread; showToast posts
	 * through it because the sync and work threads call showToast too.
	 */
	private Handler delayHandler = new Handler();
	
    /**
     * Region used for region-filtered categories; updated from the server in loadChannelList and
     * remoteHandler message 0.
     */
    String localRegion;
	RemoteChannelData remoteData;
	ChannelManager channelDb;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,  
				 WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		Statistics.attach(this);
		
		remoteData = new RemoteChannelData(this);
		channelDb = ChannelManager.getInstance(this);
		channelLists = new HashMap<Integer, ChannelList2<ChannelInfo>>();
		
		localRegion = FileUtils.getString(this, "local_region");
		isRemoteCustom = RemoteUtils.isRemoteCustomEnabled(this);
		
		isMstarPlatform = DeviceCompatibilitySetting.isMStarPlatform();

		// Queued ahead of anything else on the sync thread. Its results reach the views only
		// through mainHandler messages, which run after onCreate returns, so the views looked up
		// below exist by then.
		remoteHandler.postAtFrontOfQueue(new Runnable() {
			@Override
			public void run() {
				// load channel categories first, then the channel lists
				updateChannelCategory(true);
				// loadChannelList(true) needs categoryMap for getCategoryIdByType(CHANNEL_CUSTOM),
				// which updateChannelCategory(true) has just set on this same thread.
				loadChannelList(true);
			}
		});
 
		setContentView(R.layout.tv_ui);
		
		mainLayout = findViewById(R.id.main_layout);
		channelTitle = (ChannelTitle) findViewById(R.id.layout_title);
		channelListView = (ListView) findViewById(R.id.channel_list);
		programPanel = (ProgramPanel) findViewById(R.id.layout_program_panel);
		channelPanel = (ChannelList) findViewById(R.id.channel_panel);
		channelListTitle = (TextView) findViewById(R.id.channel_list_title);
		channelLoading = (ChannelLoading) findViewById(R.id.layout_status);

		// On MStar no volume handler is created; every use below checks isMstarPlatform first.
		if(!isMstarPlatform){
			volumeKeyHandler = new VolumeKeyHandler(mainLayout);
		}
		videoView = (VideoView) findViewById(R.id.videview);
		switchCategoryHint = (ImageView) findViewById(R.id.switch_category_hint);
		
		videoView.setFocusable(false);
        videoView.addStatusObserable(this);
        
        layoutInflater = LayoutInflater.from(this);

        channelPanel.setArrowListener(arrowListener);
        
        tipsView = (TipsView) findViewById(R.id.layout_tips_view);
        tipsView.setVisibility(View.VISIBLE);
        
        progressDialog = new ProgressDialog(this);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setTitle("loading");

        videoView.setOnErrorListener(this);
        videoView.setOnPreparedListener(this);
        videoView.setOnBufferingUpdateListener(this);
        videoView.setOnCompletionListener(this);
        // A horizontal swipe of at least 80 px changes channel: a swipe to the right (positive
        // diff) steps -1, a swipe to the left steps +1. For example down at x=400 and up at x=300
        // gives diff -100, so step +1.
        videoView.setOnTouchListener(new View.OnTouchListener() {
		    @Override
		    public boolean onTouch(View v, MotionEvent event) {
		        switch (event.getAction()) {
		        case MotionEvent.ACTION_DOWN:
		        	touchDownX  = event.getX();
		        	// Consuming ACTION_DOWN keeps the rest of the gesture, including ACTION_UP,
		        	// coming to this listener.
		        	return true;
		        case MotionEvent.ACTION_UP:
		        	int diff = (int) (event.getX() - touchDownX);
		        	if (Math.abs(diff) >= 80) {
			        	if (diff > 0) {
							switchChannelByStep(-1);
						}else {
							switchChannelByStep(1);
						}
			        	return true;
		        	} 
		        	// A short move is left unhandled, so the tap reaches the activity's
		        	// onTouchEvent, which toggles the channel list.
		        	return false;
		        default:
		        	return false;
		        }
		    }
        });
		
		LinearLayout menuLayout = (LinearLayout) findViewById(R.id.menuLayout);
		LinearLayout okLayout = (LinearLayout) findViewById(R.id.okLayout);
        menuLayout.setOnClickListener(clickListener);
        okLayout.setOnClickListener(clickListener);
        
        ChannelStats.startCheck(this, 5);
        
        networkHint = new NetworkHint(this);
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
	}

	@Override
	public void onResume(){
		super.onResume();
		// resumed gates automatic playback in fillChannelLists, error handling and channel
		// statistics.
		resumed = true;
		
		startNetworkActivity(false);

		// Message 11 checks the custom-channel mode after 8 s; message 0 starts the periodic
		// region, category and default-channel sync after 30 s and reschedules itself.
		remoteHandler.sendEmptyMessageDelayed(11, 8000);
		remoteHandler.sendEmptyMessageDelayed(0, 30000);
		
		startPlayback();
		MobclickAgent.onEventBegin(this, "event_live_tv");
	}
	
	@Override
	public void onPause() {
		super.onPause();
		resumed = false;
		videoView.stopPlayback();
		MobclickAgent.onEventEnd(this, "event_live_tv");
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		mediaMountReceiver = new MediaMountReceiver(this);
		final IntentFilter filter = new IntentFilter();
		filter.addAction(Intent.ACTION_MEDIA_MOUNTED);
		filter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
		filter.addAction(Intent.ACTION_MEDIA_EJECT);
		filter.addAction(Intent.ACTION_MEDIA_BAD_REMOVAL);
		// Media mount intents carry a file: URI, so the filter needs this scheme to match them.
		filter.addDataScheme("file");
		registerReceiver(mediaMountReceiver, filter);
	}

	@Override
	protected void onStop() {
		super.onStop();
		Log.d(TAG, "live tv stop");
		
		// Nulling the receiver after unregistering keeps a second onStop from unregistering it
		// again; a failed unregister is only logged.
		if (mediaMountReceiver != null) {
			try{
				unregisterReceiver(mediaMountReceiver);
			}catch (Exception e) {
				e.printStackTrace();
			}
			mediaMountReceiver = null;
		}
		
		videoView.stopPlayback();
		channelLoading.onDestroy();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		Statistics.detach();
		//stop all handlers and callbacks
		mainHandler.removeCallbacksAndMessages(null);
		dbHandler.removeCallbacksAndMessages(null);
		remoteHandler.removeCallbacksAndMessages(null);
		
		hideNetworkHint();
		
		volumeKeyHandler = null;
		
		// Ends the whole process after teardown, which also ends the static work and sync threads.
		System.exit(0);
	}
	
	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();
	}

	/**
	 * Passes the current decoder type back to the caller under the tv_decoder extra, with
	 * RESULT_CANCELED.
	 */
	@Override
	public void finish() {
		Intent data = new Intent();
		data.putExtra("tv_decoder", videoView.getDecoderType());
		setResult(RESULT_CANCELED, data);
		
		super.finish();
		startNetworkActivity(true);
		overridePendingTransition(R.anim.activity_out_left, R.anim.activity_out_right);
		Log.d(TAG, "live tv finish");
	}
	
	/**
	 * Keys that leave the switch postpone the pending auto-hide messages through message 11.
	 * Volume keys, and left/right while the panel is hidden, go straight to normal dispatch
	 * without that. Enter or center with the panel hidden opens the list on key down and is
	 * consumed here, so onKeyDown does not see it then.
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		switch (event.getKeyCode()) {
		case KeyEvent.KEYCODE_VOLUME_UP:
		case KeyEvent.KEYCODE_VOLUME_DOWN:
		case KeyEvent.KEYCODE_MUTE:
		case KeyEvent.KEYCODE_VOLUME_MUTE:
			return super.dispatchKeyEvent(event);
			
		case KeyEvent.KEYCODE_ENTER:
		case KeyEvent.KEYCODE_DPAD_CENTER:
			if (channelPanel.getVisibility() !=View.VISIBLE) {
				if (event.getAction() == KeyEvent.ACTION_DOWN) {
					toggleChannelList();
					return true;
				}
			}
			break;
			
		case KeyEvent.KEYCODE_DPAD_LEFT:
			if (channelPanel.isShown()) {
				break;
			}
			return super.dispatchKeyEvent(event);
		case KeyEvent.KEYCODE_DPAD_RIGHT:
			if (channelPanel.isShown()) {
				break;
			}
			return super.dispatchKeyEvent(event);
			
		default:
			break;
		}
		mainHandler.sendEmptyMessage(11);
		return super.dispatchKeyEvent(event);
	}
	
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_DPAD_LEFT:
		case KeyEvent.KEYCODE_DPAD_RIGHT:
			if (channelPanel.isShown()) {
				channelPanel.onKeyUp(keyCode, event);
				break;
			}
			if(!isMstarPlatform){
				// when channel list is not shown, handle volume keys
				return volumeKeyHandler.onKeyUp(keyCode, event);
			}
			break;
		case KeyEvent.KEYCODE_MUTE:
		case KeyEvent.KEYCODE_VOLUME_UP:
		case KeyEvent.KEYCODE_VOLUME_DOWN:
		case KeyEvent.KEYCODE_VOLUME_MUTE:
			if(!isMstarPlatform){
				return volumeKeyHandler.onKeyUp(keyCode, event);
			}
			break;
		default:
			break;
		} 
		
		return super.onKeyUp(keyCode, event);
	}
	
	/**
	 * BACK first closes the channel panel, then the program panel, consuming the key each time;
	 * only when both are hidden does it dismiss any option menu and fall through to default
	 * handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			if (channelPanel.getVisibility() == View.VISIBLE) {
				showChannelList(false);
				return true;
			}
			if (programPanel.getVisibility() == View.VISIBLE) {
				showProgramPanel(false);
				return true;
			}
			if (optionMenuPopup != null && optionMenuPopup.isShowing()) {
				optionMenuPopup.dismiss();
			}
			break;

		// number keys are passed to the channel title for channel number input
		case KeyEvent.KEYCODE_0:
		case KeyEvent.KEYCODE_1:
		case KeyEvent.KEYCODE_2:
		case KeyEvent.KEYCODE_3:
		case KeyEvent.KEYCODE_4:
		case KeyEvent.KEYCODE_5:
		case KeyEvent.KEYCODE_6:
		case KeyEvent.KEYCODE_7:
		case KeyEvent.KEYCODE_8:
		case KeyEvent.KEYCODE_9:
			// The channel title is made visible 500 ms after each digit while channelTitle
			// collects the number.
			mainHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					showChannelTitle();
				}
			}, 500);
			channelTitle.onKeyDown(keyCode, event);
			return true;

		// Up/down change channel only while the panel is gone; the key is consumed either way. Up
		// steps +1 and down -1 through currentList.
		case KeyEvent.KEYCODE_DPAD_UP:
		case KeyEvent.KEYCODE_PAGE_UP:
			if (channelPanel.getVisibility() == View.GONE) {
				Log.d(TAG, "keycode up");
				// Stamped so logExecTime can log the time from the key press until the url is set
				// and the player is prepared.
				keyDownTime = System.currentTimeMillis();
				switchChannelByStep(1);
			}
			return true;
			
		case KeyEvent.KEYCODE_DPAD_DOWN:
		case KeyEvent.KEYCODE_PAGE_DOWN:
			if (channelPanel.getVisibility() == View.GONE) {
				Log.d(TAG, "keycode down");
				keyDownTime = System.currentTimeMillis();
				switchChannelByStep(-1);
			}
			return true;
			
		// With the panel visible, left/right browse categories; otherwise they change volume, and
		// on MStar they fall through to default handling.
		case KeyEvent.KEYCODE_DPAD_LEFT:
			if (channelPanel.getVisibility() == View.VISIBLE) {
				switchCategoryByStep(-1);
				channelPanel.onKeyDown(keyCode, event);
				return true;
				
			}else if(!isMstarPlatform){
				Log.d(TAG, "volume down");
				volumeKeyHandler.onKeyDown(keyCode, event);
				return true;
			}
			break;
		case KeyEvent.KEYCODE_DPAD_RIGHT:
			if (channelPanel.getVisibility() == View.VISIBLE) {
				switchCategoryByStep(1);
				channelPanel.onKeyDown(keyCode, event);
				return true;
			}else if(!isMstarPlatform){
				Log.d(TAG, "volume up");
				volumeKeyHandler.onKeyDown(keyCode, event);
				return true;
			}
			break;
			
		// these keys, hide channel list and create menu dialog
		case KeyEvent.KEYCODE_MENU:
		case KeyEvent.KEYCODE_DPAD_CENTER:
		case KeyEvent.KEYCODE_ENTER:
			showOptionMenu();
			
			return true;
			
		case KeyEvent.KEYCODE_MUTE:
		case KeyEvent.KEYCODE_VOLUME_UP:
		case KeyEvent.KEYCODE_VOLUME_DOWN:
		case KeyEvent.KEYCODE_VOLUME_MUTE:
			if(!isMstarPlatform){
				volumeKeyHandler.onKeyDown(keyCode, event);
				return true;
			}
			break;

		// toggle display mode
		case KeyEvent.KEYCODE_MEDIA_CLOSE:
		case KeyEvent.KEYCODE_PROG_RED:
			videoView.swicthDisplayMode();
			return true;

		case KeyEvent.KEYCODE_MEDIA_EJECT:
		case KeyEvent.KEYCODE_PROG_GREEN:
			// -1 makes switchVideoSource pick the url after the current one.
			requestSwitchSource(-1);
			return true;

		case KeyEvent.KEYCODE_F1:
		case KeyEvent.KEYCODE_PROG_BLUE:
			toggleFavorite();
			return true;
			
		default:
			break;
		}
		return super.onKeyDown(keyCode, event);		
	}
	
	/**
	 * Every touch postpones the auto-hide timers and resends the bar broadcasts with show set to
	 * true.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		mainHandler.sendEmptyMessage(11);
		startNetworkActivity(true);
		return super.dispatchTouchEvent(ev);
	}

	/**
	 * Reached when no view handled the event, for example the ACTION_UP of a short tap on the
	 * video view.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_UP) {
			toggleChannelList();
		} 
		return super.onTouchEvent(event);
	}
	
	private void logExecTime(String msg) {
		android.util.Log.d(TAG, "exec time:" + msg + String.valueOf(System.currentTimeMillis() - keyDownTime));
	}
	
	/**
	 * Sends two sticky broadcasts, the second carrying show_hide set to the argument, then re-arms
	 * mainHandler message 10, which calls this again with false every 7 s while the activity runs.
	 */
	private void startNetworkActivity(boolean show) {
		Intent intent = new Intent("HideBarReceiver");
		Bundle bundle = new Bundle();
		bundle.putInt("methodToShowBar", 1);
		bundle.putBoolean("run", true);
		intent.putExtras(bundle);
		sendStickyBroadcast(intent);
		
		intent = new Intent("HideStatusBar");
		bundle = new Bundle();
		bundle.putBoolean("show_hide", show);
		intent.putExtras(bundle);
		sendStickyBroadcast(intent);
		
		mainHandler.removeMessages(10);
		mainHandler.sendEmptyMessageDelayed(10, 7000);
	}

	/**
	 * Returns the id of the first category of the given type, or -1 if there is none.
	 */
	final int getCategoryIdByType(int type) {
		int category = -1;
		if (categoryMap == null) {
			android.util.Log.v(TAG, "mChannelCategoryMap is null");
			return category;
		}
		
		ChannelCategory cElement;
		for(Integer i : categoryMap.keySet()) {
			cElement = categoryMap.get(i);
			if(cElement == null) {
				continue;
			}
			if(cElement.type == type) {
				category = cElement.id;
				return category;
			}
		}
		return category;
	}
	
	/**
	 * Passes null for the custom list when it is missing or empty.
	 */
	private void updateChannelTitle() {
		if (channelTitle == null) {
			return;
		}
		ChannelList2<ChannelInfo> customList = channelLists.get(getCategoryIdByType(CHANNEL_CUSTOM));
		if(customList != null && customList.size() > 0) {
			channelTitle.setChannelList(channelLists.get(0), customList);
		}else {
			channelTitle.setChannelList(channelLists.get(0), null);
		}
	}
	
	/**
	 * Makes categoryId current, falling back to 0 when it is out of range, and swaps
	 * currentChannel for the entry with the same num in the new list so later indexOf and equals
	 * checks find it; that match also updates currentPosition and reloads the decoder type from
	 * the source table. With selectFirstChannel the browsed category follows the current one;
	 * without it the browsed category stays and only its list is re-read.
	 */
	private void selectCategory(int categoryId, boolean selectFirstChannel) {
		if ((channelLists == null) || (categoryMap == null)) {
			return;
		}
		// For example with 6 categories, an id of 6 or -1 becomes 0.
		if (categoryId < 0 || categoryId >= categoryMap.size()) {
			categoryId = 0;
		}
		currentCategory = categoryId;
		currentList = channelLists.get(categoryId);
		
		if (selectFirstChannel) {
			tempCategory = currentCategory;
			tempList = currentList;
		}else {
			tempList = channelLists.get(tempCategory);
		}
		// find the same channel in the new channel list
		if (currentList != null && currentChannel != null) {
			for (int i = 0; i < currentList.size(); i++) {
				ChannelInfo channel = currentList.get(i);
				if (channel != null && currentChannel.num == channel.num) {
					currentChannel = channel;
					currentPosition = i;
					resolveDecoder();
					break;
				}
			}
		}
		
		refreshChannelListView();
	}
	
	/**
	 * Prepends the manual-sync row to the given list in place, or to the custom channels read from
	 * the database when the list is null. A list that already starts with that row is returned
	 * unchanged, so repeated calls add one row at most.
	 */
	private ChannelList2<ChannelInfo> insertManualSyncItem(ChannelList2<ChannelInfo> channelList) {
		ChannelList2<ChannelInfo> tmp = channelList;
		
		if(tmp == null) {
			tmp = new ChannelList2<ChannelInfo>(channelDb.getChannelsByType(String.valueOf(CHANNEL_CUSTOM)));
		}
		
		int size = tmp.size();
		if(size > 0 && tmp.get(0).num == CHANNEL_MANUAL_SYNC_ITEM) {
			return tmp;
		}
		ChannelInfo manualSyncItem = new ChannelInfo();
		manualSyncItem.name = getString(R.string.manual_sync);
		manualSyncItem.num = CHANNEL_MANUAL_SYNC_ITEM;
		tmp.add(0, manualSyncItem);
		
		return tmp;
	}
	
	/**
	 * Same as insertManualSyncItem with the clear-all row, except that an empty list stays empty:
	 * size 0 is returned as is, while a list of 3 channels becomes 4 entries with clear-all at
	 * index 0.
	 */
	private ChannelList2<ChannelInfo> insertClearAllItem(ChannelList2<ChannelInfo> channelList) {
		ChannelList2<ChannelInfo> tmp = channelList;
		
		if(tmp == null) {
			tmp = new ChannelList2<ChannelInfo>(channelDb.getChannelsByType(String.valueOf(CHANNEL_CUSTOM)));
		}
		
		int size = tmp.size();
		if((size > 0 && tmp.get(0).num == CHANNEL_CLEAR_ALL_ITEM) || (size <= 0)) {
			return tmp;
		}
		ChannelInfo manualSyncItem = new ChannelInfo();
		manualSyncItem.name = getString(R.string.clear_all);
		manualSyncItem.num = CHANNEL_CLEAR_ALL_ITEM;
		tmp.add(0, manualSyncItem);
		
		return tmp;
	}

	/**
	 * Called on the UI thread after the custom list in channelLists was replaced. If the custom
	 * category is current it is reselected so currentList points at the new object; if it is only
	 * being browsed, tempList is re-read. Message 14 then rebuilds the list view.
	 */
	private void onCustomListChanged() {
		int customId = getCategoryIdByType(CHANNEL_CUSTOM);
		updateChannelTitle();
		if (currentCategory == customId) {
			selectCategory(customId, false);
		} else if (tempCategory == customId) {
			tempList = channelLists.get(tempCategory);
		}
		mainHandler.sendEmptyMessage(14);
	}

	/**
	 * Runs on the UI thread with lists built by loadChannelList. Each old list is cleared before
	 * it is replaced, so anything still holding the old object (currentList, tempList, the
	 * adapter) finds it empty rather than stale.
	 */
	private void fillChannelLists(boolean playDefaultChannel, HashMap<Integer, ChannelList2<ChannelInfo>> lists) {
		for (Integer key : lists.keySet()) {
			int categoryId = key;
			ChannelList2<ChannelInfo> oldList = channelLists.get(categoryId);
			if (oldList != null) {
				oldList.clear();
			}
			channelLists.put(categoryId, lists.get(categoryId));
		}
		if (playDefaultChannel) {
			playStartTime = 0;
			currentChannel = channelDb.getLastChannel();
			String savedCategory = FileUtils.getString(this, "channel_list_category");
			int category;
			// The saved category falls back to 0 when it is out of range, or when the last channel
			// is a default one (num below 1000) while the saved category is the custom one. For
			// example "5" with 4 categories gives 0.
			if (!FileUtils.isEmpty(savedCategory)) {
				category = Integer.parseInt(savedCategory);
				if (category < 0 || category >= categoryMap.size() || currentChannel != null
						&& currentChannel.num < 1000 && category == getCategoryIdByType(CHANNEL_CUSTOM)) {
					category = 0;
				}
			} else {
				category = 0;
			}
			if (currentChannel != null && !FileUtils.isEmpty(currentChannel.id)) {
				selectCategory(category, true);
			} else {
				// Without a last channel, playback starts at the first default channel.
				// loadChannelList(true) posts lists only after the default list came back
				// non-empty, so index 0 exists. The channel is taken before the list is shown,
				// which marks the playing channel.
				currentPosition = 0;
				currentChannel = channelLists.get(0).get(currentPosition);
				selectCategory(0, true);
			}
			// When not resumed yet, playback is left to onResume, which calls startPlayback
			// itself.
			if (resumed) {
				startPlayback();
			}
			updateChannelTitle();
		} else {
			selectCategory(currentCategory, false);
			updateChannelTitle();
		}
	}

	/**
	 * With init, asks the server for categories only when the database reports them as due, and
	 * resets the saved category to 0. The categories are then read from the database: during init
	 * they are assigned directly on the sync thread; otherwise they go to the UI thread as message
	 * 22, which swaps categoryMap and queues a full reload. An empty result leaves categoryMap as
	 * it was.
	 */
	private void updateChannelCategory(boolean init) {
		if (init && channelDb.needsCategoryUpdate()) {
			remoteData.updateChannelCategories();
			FileUtils.putString(this, "channel_list_category", String.valueOf(0));
		}
		HashMap<Integer, ChannelCategory> categories = channelDb.getCategories();
		if (categories.size() > 0) {
			if (init) {
				categoryMap = categories;
			} else {
				mainHandler.obtainMessage(22, categories).sendToTarget();
			}
		}
	}

	/**
	 * Builds a fresh map of lists from the database on the calling background thread and posts it
	 * as mainHandler message 1, where arg1 = 1 asks the UI to restore the last channel. With init
	 * it first syncs from the server when due and retries the default list; without init it takes
	 * categories from categoryMap.
	 */
	final void loadChannelList(boolean init) {
		if (channelDb == null) {
			return;
		}
		HashMap<Integer, ChannelList2<ChannelInfo>> lists = new HashMap<Integer, ChannelList2<ChannelInfo>>();
		HashMap<Integer, ChannelCategory> categories;
		List<ChannelInfo> defaultChannels;
		if (init) {
			if (channelDb.needsChannelSync()) {
				String region = remoteData.queryRegion();
				if (!FileUtils.isEmpty(region)) {
					localRegion = region;
				}
				FileUtils.putString(this, "default_channel_sequence", "");
				FileUtils.putString(this, "custom_channel_sequence", "");
				remoteData.loadRemoteDefaultChannelList();
			}
			channelDb.initChannels();
			int retry = 0;
			defaultChannels = null;
			// retry up to 5 times to get the default channel list
			for (; retry < 5; retry++) {
				defaultChannels = channelDb.getDefaultChannels();
				if (defaultChannels.size() > 0) {
					break;
				}
				channelDb.resetDefaultChannels();
				remoteData.loadRemoteDefaultChannelList();
			}
			// retry reaches 5 only when all five reads came back empty; a break leaves it below 5.
			// In that case nothing is posted and the UI keeps its lists.
			if (retry >= 5) {
				return;
			}
			categories = channelDb.getCategories();
		} else {
			categories = categoryMap;
			defaultChannels = null;
		}
		if (categories == null || categories.size() <= 0) {
			return;
		}
		if (defaultChannels != null) {
			lists.put(0, new ChannelList2<ChannelInfo>(defaultChannels));
		} else {
			lists.put(0, new ChannelList2<ChannelInfo>(channelDb.getDefaultChannels()));
		}
		// Key 0 and the custom category are skipped: key 0 is filled above and the custom list
		// arrives separately through message 2. The category key picks the query: common_use,
		// favorite, or default, which further splits by type (100 region channels, 3 type-3
		// channels of the region, else channels of that type). Any other key gets an empty list.
		for (Integer key : categories.keySet()) {
			ChannelCategory category = categories.get(key);
			if (key.intValue() != 0 && !"custom".equals(category.key)) {
				if ("common_use".equals(category.key)) {
					lists.put(category.id, new ChannelList2<ChannelInfo>(channelDb.getCommonChannels()));
					continue;
				}
				if ("favorite".equals(category.key)) {
					lists.put(category.id, new ChannelList2<ChannelInfo>(channelDb.getFavoriteChannels()));
					continue;
				}
				if ("default".equals(category.key)) {
					if (category.type == 100) {
						lists.put(category.id, new ChannelList2<ChannelInfo>(channelDb.getRegionChannels(localRegion)));
						continue;
					}
					if (category.type == 3) {
						lists.put(category.id, new ChannelList2<ChannelInfo>(
								channelDb.getChannelsByTypeAndRegion(String.valueOf(3), localRegion)));
						continue;
					}
					lists.put(category.id, new ChannelList2<ChannelInfo>(
							channelDb.getChannelsByType(String.valueOf(category.type))));
					continue;
				}
				lists.put(category.id, new ChannelList2<ChannelInfo>(new ArrayList<ChannelInfo>()));
			}
		}
		// If the last channel is a custom one (num 1000 or more), a custom list read from the
		// database goes into the same message, so the restored channel can be matched in it; in
		// local mode a reload from files follows 3 s later. Otherwise the lists are posted first
		// and custom channels load afterwards, from the database in remote mode or from files in
		// local mode.
		if (init) {
			ChannelInfo lastChannel = channelDb.getLastChannel();
			if (lastChannel != null && lastChannel.num >= 1000) {
				if (isRemoteCustom) {
					lists.put(getCategoryIdByType(CHANNEL_CUSTOM), insertManualSyncItem(null));
				} else {
					lists.put(getCategoryIdByType(CHANNEL_CUSTOM), insertClearAllItem(null));
					remoteHandler.sendEmptyMessageDelayed(1, 3000);
				}
				mainHandler.obtainMessage(1, 1, 0, lists).sendToTarget();
				return;
			}
			mainHandler.obtainMessage(1, 1, 0, lists).sendToTarget();
			if (isRemoteCustom) {
				loadCustomChannels(1, true);
				return;
			}
			loadCustomChannels(0, true);
			return;
		}
		mainHandler.obtainMessage(1, 0, 0, lists).sendToTarget();
	}
	
	/**
	 * @param ctype 0 - load custom channels from local files, 1 - from the custom channel database
	 * @param updateUiFirst whether to fill the custom list from the database when no local custom channels are found
	 */
	final void loadCustomChannels(int ctype, boolean updateUiFirst) {
		try{
			int count = 0;
			ChannelList2<ChannelInfo> remoteCustomList = null;
			if(ctype == 0) {
				List<ChannelInfo> list = CustomChannelData.loadLocalCustomChannel(this);
				count = list.size();
				android.util.Log.d(TAG, "custom channels count " + count);
				if(count > 0){
					android.util.Log.v(TAG, "load " + count + " custom channels from local files");
					remoteCustomList = new ChannelList2<ChannelInfo>(list);
					
					mainHandler.obtainMessage(2, insertClearAllItem(remoteCustomList)).
							sendToTarget();
					showToast(getString(R.string.import_channel, count));
					
					//save custom channels to database for later use
					channelDb.saveCustomChannels(list);
					
					// Skipped when the source table is empty; the seeding step at the end of this
					// method covers that case.
					if(!channelDb.isSourceTableEmpty()) {
						for(int i = 0; i < count; i++) {
							ChannelSource source = channelDb.createSource(list.get(i));
							channelDb.insertSource(source);
						}
					}
					
					//upload gotten custom channels, without the clear-all row added to the shown list
					uploadLocalChannels(new ChannelList2<ChannelInfo>(list));
				}else {
					if(updateUiFirst) {
						fillChannelListFromDb();
					}
				}
			}else if(ctype == 1){
				fillChannelListFromDb();
			}else {
				android.util.Log.v(TAG, "can't load custom channels");
			}
			
			if (channelDb.isSourceTableEmpty()) {
				android.util.Log.v(TAG, "channel url database is empty");
				//save default channels for play url check
				saveChannelsToDb(new ChannelList2<ChannelInfo>
					(channelDb.getDefaultChannels()));
				
				//save custom channels for play url check
				saveChannelsToDb(remoteCustomList);
				
			}
		}catch(Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Posts the custom list from the database to the UI with the row that matches the mode; in
	 * local mode the row goes into a separate ChannelList2 built from it. The upload below runs
	 * only in local mode and only when no client id is stored yet.
	 */
	private void fillChannelListFromDb() {
		ChannelList2<ChannelInfo> remoteCustomList = new ChannelList2<ChannelInfo>(channelDb.getChannelsByType(String.valueOf(CHANNEL_CUSTOM)));
		if(isRemoteCustom) {
			mainHandler.obtainMessage(2, insertManualSyncItem(remoteCustomList)).sendToTarget();
		}else {
			mainHandler.obtainMessage(2, insertClearAllItem(new ChannelList2<ChannelInfo>(remoteCustomList))).sendToTarget();
		}
		
		//upload gotten custom channels
		if(!isRemoteCustom && 
				FileUtils.isEmpty(RemoteUtils.getClientId(this))) {
			uploadLocalChannels(remoteCustomList);
		}
	}
	
	/**
	 * A client id is needed: one is fetched when none is stored, and the upload is skipped if that
	 * still yields none. A null or empty list does nothing.
	 */
	private void uploadLocalChannels(ChannelList2<ChannelInfo> list) {
		if(list == null || list.size() <= 0 ) {
			return;
		}
		
		if (FileUtils.isEmpty(RemoteUtils.getClientId(this))) {
			RemoteUtils.fetchClientId(this);
			if (FileUtils.isEmpty(RemoteUtils.getClientId(this))) {
				return;
			}
		}
		android.util.Log.v(TAG, "upload " + list.size() + " local custom channels to server");
		RemoteUtils.uploadCustomChannels(this, remoteData.getJsonStringFromChannelList(list));
	}
	
	/**
	 * A null list does nothing; otherwise one source is built and saved for each channel.
	 */
	private void saveChannelsToDb(ChannelList2<ChannelInfo> list) {
		if (list != null) {
			int size = list.size();
			ChannelSource source = null;
			for(int i = 0; i < size; i++) {
				source = channelDb.createSource(list.get(i));
				channelDb.saveSource(source);
			}
		}
	}
	
	/**
	 * Rebuilt on every refresh; getCategoryOffset reads its top offset.
	 */
	private ChannelListAdapter channelAdapter;
	/**
	 * Shows the browsed category (tempCategory): sets the title and a new adapter, selects the
	 * playing channel and reinstalls the listeners. It returns early while categories, tempList or
	 * the views are not ready.
	 */
	private void refreshChannelListView() {
		if ((categoryMap == null) || (tempList == null)) {
			return;
		}
		if ((channelListTitle == null) || (channelListView == null)) {
			return;
		}
		ChannelCategory category = categoryMap.get(tempCategory);
		if (category == null) {
			android.util.Log.v(TAG, "get category failed: " + tempCategory);
			return;
		}
		channelListTitle.setText(category.name);
		channelAdapter = new ChannelListAdapter(channelLists.get(tempCategory));
		channelListView.setAdapter(channelAdapter);
		
		scrollToCurrentChannel();
		channelListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
					int totalItemCount) {
				// Scrolling counts as activity and postpones the auto-hide timers.
				mainHandler.sendEmptyMessage(11);
			}
		});
		channelListView.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Wraps the selection: up on the first row jumps to the last row, and down on the
				// last row jumps to the first. Returning false leaves the key to the ListView.
				if (event.getAction() == KeyEvent.ACTION_DOWN) {
					switch (keyCode) {
					case KeyEvent.KEYCODE_DPAD_UP:
						if (channelListView.getSelectedItemPosition() == 0) {
							channelListView.setSelection(channelListView.getCount() - 1);
						}
						break;
					case KeyEvent.KEYCODE_DPAD_DOWN:
						if (channelListView.getSelectedItemPosition() == channelListView.getCount() - 1) {
							channelListView.setSelection(0);
						}
						break;
					default:
						break;
					}
				}
				return false;
			}
		});
		channelListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				
				if (tempList == null || tempList.size() <= 0 
						|| tempList.get(position) == null) {
					return;
				}
				listPosition = position;
				
				android.util.Log.v(TAG, "receive click event, current category: " + currentCategory + 
						", temp category: " + tempCategory);
				
				ChannelInfo tmpChannel = tempList.get(position);
				// The clear-all row opens a 3-second waiting dialog whose listener deletes all
				// custom channels. Message 6 after 500 ms cancels the pending hide so the panel
				// stays up behind the dialog.
				if(tmpChannel.num == CHANNEL_CLEAR_ALL_ITEM) {
					if(channelPanel.getVisibility() !=View.VISIBLE) {
						android.util.Log.v(TAG, "no custom channels, can not delete");
					}else {
						final WaitingDialog dialog = new WaitingDialog(TvUiActivity.this);
						WaitingDialog.OnWaitingEndListener listener = new DeleteCustomChannelsListener(TvUiActivity.this, dialog);
						dialog.initData(getString(R.string.prepare_to_delete), 3000, listener);
						dialog.show();
						mainHandler.sendEmptyMessageDelayed(6, 500);
					}
					return;
				}
				
				// when user clicks the manual sync item, start manual sync
				if(tmpChannel.num == CHANNEL_MANUAL_SYNC_ITEM) {
					// The manual-sync row runs the custom-channel check and fetch of remoteHandler
					// message 11 at once.
					remoteHandler.sendEmptyMessage(11);
					return;
				}
				
				//update current category and current list to temp
				if( tempCategory != currentCategory) {
					currentCategory = tempCategory;
					currentList = tempList;
					//save current channel category
					FileUtils.putString(TvUiActivity.this, "channel_list_category", 
							String.valueOf(currentCategory));
				}
				
				switchToChannel(tmpChannel, currentList.indexOf(currentChannel));
				
				//hide channel list
				showChannelList(false);
				
				// Reselecting with true makes the browsed category follow the current one and
				// redraws the list around the new channel.
				selectCategory(currentCategory, true);
				
				android.util.Log.d(TAG, "onItemClick mCurrentPosition:" + currentPosition + ", channel is " + currentChannel.name);
			}
		});
		channelListView.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				
				ChannelInfo selectedChannel = (ChannelInfo) parent.getItemAtPosition(position);
				if ((selectedChannel.num == currentChannel.num)) {
					android.util.Log.d(TAG, "channel index: current channel " + selectedChannel.num);
				}else {
					android.util.Log.d(TAG, "channel index: " + selectedChannel.num);
				}
				
				// Kept so showChannelList can restore the row when the ListView reports no
				// selection.
				listPosition = position;
			}
			
			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
	}
	
	/**
	 * 0 before any adapter exists.
	 */
	private int getCategoryOffset() {
		if(channelAdapter == null) {
			return 0;
		}
		return channelAdapter.getTopOffset();
	}
	
	/**
	 * Moves only the browsed category, wrapping: with 5 categories and tempCategory 0, step -1
	 * gives (0 - 1 + 5) % 5 = 4. The playing channel and currentCategory stay, and the switch hint
	 * is hidden.
	 */
	private void switchCategoryByStep(int step) {
		if (categoryMap == null) {
			return;
		}
		int count = categoryMap.size();
		tempCategory = (tempCategory + step + count) % count;
		android.util.Log.d(TAG, "switch channel category to: " + categoryMap.get(tempCategory).name);
		tempList = channelLists.get(tempCategory);
		refreshChannelListView();
		showHintIfNeeded(false);
	}
	
	/**
	 * Matches by id rather than num and returns the list's own object, or null when there is no
	 * channel, no list or no match.
	 */
	private ChannelInfo findChannelInCategory(int category, ChannelInfo channel) {
		if(channel == null) {
			return null;
		}
		ChannelList2<ChannelInfo> templist = null;
		templist = channelLists.get(category);
		if(templist == null) {
			return null;
		}
		int count = templist.size();
		ChannelInfo tmp;
		for(int i = 0; i <count; i++) {
			tmp = templist.get(i);
			if(tmp != null && tmp.id != null) {
				if(tmp.id.equals(channel.id)) {
					return tmp;
				}
			}
		}
		
		return null;
	}
	
	/**
	 * When the channel differs, the old one is first credited with its play time if it played more
	 * than 30 s since onVideoPrepared: the time is mirrored to every list, the channel joins the
	 * common-use list, that list is re-sorted by used time and the time is saved via dbHandler
	 * message 4. Then it switches, starts playback and counts the click. Either way message 7
	 * shows the program panel and title.
	 */
	private void switchToChannel(ChannelInfo newChannel, int newPosition) {
		if ((newChannel != null) && !newChannel.equals(currentChannel)) {
			// channel has changed
			if (playStartTime > 0) {
				// to save used time
				long interval = (System.currentTimeMillis() - playStartTime) / 1000;
				if (interval > 30) {
					// used time is longer than 30s
					playStartTime = 0;
					currentChannel.usedTime += interval;
					syncChannelFlags(currentChannel);
					try{
						// to sort common use channel list by used time
						android.util.Log.v(TAG, "sort common use channel list by used time");
						int commonId = getCategoryIdByType(CHANNEL_COMMON);
						int customId = getCategoryIdByType(CHANNEL_CUSTOM);
						ChannelList2<ChannelInfo> tmpList = channelLists.get(commonId);
						ChannelInfo tmpChannel;
						tmpChannel = findChannelInCategory(commonId, currentChannel);
						
						// A channel not yet in the common-use list is taken from the default list
						// (num below 1000) or the custom list and appended before sorting.
						if(tmpChannel == null) {
							tmpChannel = (currentChannel.num < 1000? findChannelInCategory(0, currentChannel) :
							findChannelInCategory(customId, currentChannel));
							tmpList.add(tmpChannel);
						}
						
						// only sort if found one
						if(tmpChannel != null) {
							Collections.sort(tmpList, new Comparator<ChannelInfo>() {
	
								@Override
								public int compare(ChannelInfo object1,
										ChannelInfo object2) {
									if (object1 != null && object2 != null) {
										// Sorts descending, so the most-used channel comes first.
										return (int) (object2.usedTime - object1.usedTime);
									}
									return 0;
								}
							});
							
							// drop the last element when the list grows over 20
							int count = tmpList.size();
							// Each call removes at most one entry, which is enough since each call
							// adds at most one: 21 entries after an addition go back to 20.
							if (count > 20) {
								count = tmpList.size() - 1;
								tmpList.remove(count);
							}
						}
					}catch(Exception e){
						e.printStackTrace();
					}
					
					// save channel used time
					final ChannelInfo tempChannel = new ChannelInfo(currentChannel);
					Message msg = dbHandler.obtainMessage(4, tempChannel);
					dbHandler.sendMessage(msg);
					android.util.Log.v(TAG, "channel " + tempChannel.name + " used " + interval + "s");
				}
			}
			
			currentChannel = newChannel;
			currentPosition = newPosition;
			// Each new channel starts with a fresh budget of automatic source retries in
			// handlePlaybackError.
			errorCount = 0;
			
			startPlayback();
			
			// add clicked count for channel
			currentChannel.clickCount += 1;
			
			// save clicked count
			final ChannelInfo tempChannel = new ChannelInfo(currentChannel);
			Message message = dbHandler.obtainMessage(3, tempChannel);
			// A pending click write is replaced, so quick channel changes write each channel's
			// count 200 ms after its last click.
			dbHandler.removeMessages(3);
			dbHandler.sendMessageDelayed(message, 200);
			
			// statistics for custom channel clicks
			if (currentCategory == getCategoryIdByType(CHANNEL_CUSTOM)) {
				HashMap<String, String> resultInfo = new HashMap<String, String>();
				if (!this.getSharedPreferences(PREF_FILE_NAME, MODE_PRIVATE).
						getBoolean("first_upload_custom", false)) {
					resultInfo.put("client_count", "client_count");
					this.getSharedPreferences(PREF_FILE_NAME, MODE_PRIVATE).edit().
								putBoolean("first_upload_custom", true).commit();
				}
				resultInfo.put("click_count", "click_count");
				MobclickAgent.onEvent(this, "custom_statistics", resultInfo);
			}
			
			mainHandler.removeMessages(7);
			mainHandler.sendEmptyMessage(7);
		} else {
			android.util.Log.v(TAG, "same channel, need not to switch");
			mainHandler.removeMessages(7);
			mainHandler.sendEmptyMessage(7);
		}
	}
	
	/**
	 * Steps through currentList, not the browsed list: it first resyncs the browsed category to
	 * the current one, refuses lists with no other playable entry, then walks from the current
	 * index in the direction of step, wrapping and skipping synthetic rows.
	 */
	private void switchChannelByStep(int step) {
		selectCategory(currentCategory, true);
		int customListId = getCategoryIdByType(CHANNEL_CUSTOM);
		
		if (currentList == null || currentList.size() == 0) {
			showToast(getString(R.string.current_list_empty));
			return;
		}
		
		if (currentCategory == customListId) {
			android.util.Log.v(TAG, "switch to custom channel");
			// In remote mode size 2 (sync row plus one channel) is not refused here: with [sync,
			// A] and A current, step +1 lands on the sync row, skips it and finds A again, and
			// switchToChannel reports the same channel.
			switch (currentList.size()) {
			case 1:
				// remote custom list holds only the manual sync item
				if (isRemoteCustom) {
					showToast(getString(R.string.current_list_unique));
					return;
				}else {
					showToast(getString(R.string.current_list_empty));
					return;
				}
			case 2:
				// local custom list contains the clear all item
				if (!isRemoteCustom) {
					showToast(getString(R.string.current_list_unique));
					return;
				}
				break;
			default:
				break;
			}
		} else {
			if (currentList.size() == 1) {
				showToast(getString(R.string.current_list_unique));
				return;
			}
		}

		int count = currentList.size();
		int index = currentList.indexOf(currentChannel);
		// A current channel missing from the list starts the walk as if it were at index 0.
		if (index < 0) {
			android.util.Log.d(TAG, "current channel doesn't exist in the channel list, is in custom channel ? " + (currentCategory == customListId));
			index = 0;
		}
		
		int offset = index;
		ChannelInfo channel = null;
		boolean found = false;
		// Example with the local list [clear-all, A, B] and B current (index 2), step +1: (2 + 1 +
		// 3) % 3 = 0 is clear-all and skipped, then 1 gives A.
		for (int i = 0; i < count; i++) {
			offset = (offset + step + count) % count;
			channel = currentList.get(offset);
			if (channel != null && channel.num != CHANNEL_CLEAR_ALL_ITEM 
					&& channel.num != CHANNEL_MANUAL_SYNC_ITEM) {
				found = true;
				break;
			}
		}
		
		if (!found) {
			android.util.Log.w(TAG, "can not find a channel to switch");
			return;
		}
		
		index = offset;
		switchToChannel(channel, index);
		// Reselecting redraws the list so the new channel is marked.
		selectCategory(currentCategory, true);
		android.util.Log.v(TAG, "switch channel to " + currentChannel.num + ", " 
					+ (currentChannel.favorite ? "favorate" : "not favorate") + ", decoder is " + videoView.getDecoderType() 
					+ ", category is " + currentCategory);
	}
	
	/**
	 * Numbers below 1000 are searched in the default list (key 0), others in the custom list; the
	 * first exact match is played and its category made current. No match does nothing.
	 */
	public final void switchChannelByNumber(int value) {
		int category;
		ChannelList2<ChannelInfo> tmpList = null;
		
		category = getCategoryIdByType(CHANNEL_CUSTOM);
		if(value < 1000) {
			tmpList = channelLists.get(0);
		}else {
			tmpList = channelLists.get(category);
		}
		
		if(tmpList == null || tmpList.size() <=0) {
			return ;
		}
		for(int i = 0; i < tmpList.size(); i++ ) {
			if(tmpList.get(i).num == value) {
				switchToChannel(tmpList.get(i), i);
				if(value < 1000) {
					selectCategory(0, true);
				} else {
					selectCategory(category, true);
				}
				android.util.Log.v(TAG, "change channel by number " + value);
				return;
			}
		}
	}

	/**
	 * Postpones a pending hide message.
	 */
	public final void delayHideMessage(int msg) {
		if (mainHandler.hasMessages(msg)) {
			mainHandler.removeMessages(msg);
			mainHandler.sendEmptyMessageDelayed(msg, 7000);
		}
	}

	public final ChannelInfo getCurrentChannel() {
		return currentChannel;
	}

	public final int getDisplayMode() {
		return videoView.getDisplayMode();
	}

	/**
	 * Routed through mainHandler so doToggleFavorite always runs on the UI thread.
	 */
	public final void toggleFavorite() {
		mainHandler.sendEmptyMessage(12);
	}

	public final void setDisplayMode(int mode) {
		Log.d(TAG, "change ratio to: " + mode);
		videoView.setDisplayMode(mode);
	}
	
	/**
	 * An index below 0 asks for the source after the current one; otherwise that url index is
	 * used.
	 */
	public final void requestSwitchSource(int index) {
		mainHandler.obtainMessage(13, index, 0).sendToTarget();
	}
	
	/**
	 * Copies usedTime, favorite and url to the first entry with the same id in each list. Channels
	 * numbered below 1000 skip the custom list.
	 */
	private void syncChannelFlags(ChannelInfo channel) {
		if (channel == null || channel.id == null) {
			return;
		}
		ChannelList2<ChannelInfo> tmpList = null;
		for(int cate : channelLists.keySet()) {
			if(channel.num < 1000 ){
				if(cate == getCategoryIdByType(CHANNEL_CUSTOM)) {
					continue;
				}
			}
			tmpList = channelLists.get(cate);
			final int count = tmpList.size();
			for (int i = 0; i < count; i++) {
				ChannelInfo tmp = tmpList.get(i);
				if (tmp != null && tmp.id != null) {
					if (tmp.id.equals(channel.id)) {
						tmp.usedTime = channel.usedTime;
						tmp.favorite = channel.favorite;
						tmp.url = channel.url;
						break;
					}
				}
			}
		}
	}

	/**
	 * Acts only when the panel is hidden or has no selection, and only on a current channel with a
	 * positive number, which leaves out the synthetic rows. It toggles the flag, adds to or
	 * removes from the favorite list, mirrors the flag into the other lists, persists via
	 * dbHandler message 5 (which also shows the toast) and refreshes the list view.
	 */
	private void doToggleFavorite() {
		ChannelInfo selected = channelPanel.getVisibility() == View.VISIBLE
				? (ChannelInfo) channelListView.getSelectedItem() : null;
		if (selected == null && currentChannel != null && currentChannel.num > 0) {
			ChannelInfo channel = currentChannel;
			ChannelList2<ChannelInfo> favoriteList = channelLists.get(getCategoryIdByType(CHANNEL_FAVORITE));
			if (channel.favorite) {
				channel.favorite = false;
				favoriteList.remove(channel);
				android.util.Log.v(TAG, "cancel channel " + channel.num + " as favorate channel");
			} else {
				channel.favorite = true;
				favoriteList.add(channel);
				android.util.Log.v(TAG, "save channel " + channel.num + " as favorate channel");
			}
			syncChannelFlags(channel);
			final ChannelInfo tempChannel = new ChannelInfo(channel);
			dbHandler.obtainMessage(5, tempChannel).sendToTarget();
			sendBroadcast(new Intent("intent.action.FAV"));
			mainHandler.sendEmptyMessage(14);
		}
	}

	/**
	 * With index below 0 it takes the url after the current one, wrapping: for urls [a, b, c] with
	 * url c, index 2 becomes 3 == count and then 0. A url not in the list leaves index -1, which
	 * becomes 0. Fewer than two urls only shows a failure toast. An error from get or
	 * resolveDecoder is logged and the remaining steps still run.
	 */
	private void switchVideoSource(int index) {
		if (currentChannel == null) {
			return;
		}
		List<String> urls = currentChannel.urls;
		if (index < 0) {
			int count;
			if (urls == null) {
				count = 0;
			} else {
				count = urls.size();
			}
			if (count <= 1) {
				showToast(getString(R.string.switch_source_failed));
				return;
			}
			for (int i = 0; i < count; i++) {
				if (currentChannel.url != null && currentChannel.url.equals(urls.get(i))) {
					index = i;
					break;
				}
			}
			// move to the next source, wrapping around
			if (++index == count) {
				index = 0;
			}
		}
		try {
			currentChannel.url = urls.get(index);
			resolveDecoder();
		} catch (Exception e) {
			e.printStackTrace();
		}
		errorCount = 0;
		startPlayback();
		syncChannelFlags(currentChannel);
		showToast(getString(R.string.switch_source_success, index + 1));
		final ChannelInfo tempChannel = new ChannelInfo(currentChannel);
		dbHandler.obtainMessage(6, tempChannel).sendToTarget();
		sendBroadcast(new Intent("intent.action.VIDEO_SOURCE"));
		android.util.Log.v(TAG, "change video source to " + (index + 1) + " decoder: " + videoView.getDecoderType());
	}

	/**
	 * Reads the decoder type stored for this url in the source table; with no entry the player's
	 * current type is kept for the channel.
	 */
	private void resolveDecoder() {
		// resolve decoder type
		currentChannel.source = channelDb.getSource(currentChannel.url);
		
		if(currentChannel.source != null) {
			android.util.Log.v(TAG, "url: " + currentChannel.source.url + ", codec is: " + currentChannel.source.decoderType);
			currentChannel.decoderType = currentChannel.source.decoderType;
		}else {
			android.util.Log.v(TAG, "can't get decoder type from url database");
			currentChannel.decoderType = videoView.getDecoderType();
		}
	}

	/**
	 * Refreshes only when the panel shows a different number or name, so repeated message 7 does
	 * not fetch the guide again. It shows loading text and asks the sync thread for the guide
	 * (message 2 after 200 ms, at most one pending).
	 */
	private void updateProgramPanel() {
		if (currentList != null && currentChannel != null && programPanel != null && currentChannel.name != null
				&& (programPanel.mNum != currentChannel.num || !currentChannel.name.equals(programPanel.mName))) {
			programPanel.setProgramNum(currentChannel.num);
			programPanel.setProgramName(currentChannel.name);
			programPanel.setMode(currentChannel.mode);
			programPanel.setCurrentProgram(getString(R.string.propram_text_loading));
			programPanel.setNextProgram(getString(R.string.propram_text_loading));
			remoteHandler.removeMessages(2);
			remoteHandler.sendEmptyMessageDelayed(2, 200);
		}
	}

	private void updateChannelTitleInfo() {
		if (channelTitle != null && currentChannel != null) {
			channelTitle.setChannel(currentChannel);
			if (resumed) {
				// For example channel 7 is recorded as "CH007"; nothing is recorded while paused.
				ChannelStats.record(this, String.format("CH%03d", currentChannel.num));
			}
		}
	}
	
	/**
	 * Finds the playing channel among the first tempList.size() rows and selects it shifted by the
	 * adapter's top offset, which lands it in the middle copy of a repeated list: 12 channels give
	 * 120000 rows, offset 60000, so a channel at 3 goes to row 60003. Without a match the offset
	 * row itself is selected.
	 */
	private void scrollToCurrentChannel() {
		ListAdapter adapter = channelListView.getAdapter();
		if (adapter == null || tempList == null) {
			return;
		}

		int i = 0;
		for (; i < tempList.size(); i++) {
			if (currentChannel.equals(adapter.getItem(i))) {
				int index = i + getCategoryOffset();
				channelListView.setSelectionFromTop(index, 3);
				listPosition = index;
				return;
			}
		}
		channelListView.setSelectionFromTop(
				getCategoryOffset(), 3);
	}

	private int listPosition = 0;
	
	/**
	 * With no adapter yet it tries to build one through selectCategory(0, false) and returns
	 * without showing the panel.
	 */
	private void showChannelList(boolean show) {
		if (show) {
			android.util.Log.v(TAG, "show channel list, current category: " + currentCategory);
			if (channelListView.getAdapter() == null) {
				selectCategory(0, false);
				android.util.Log.e(TAG, "can not find any channel list to show");
				return;
			}
			int index = channelListView.getSelectedItemPosition();
			if (index < 0) {
				index = listPosition;
			}
			channelListView.setSelectionFromTop(index, 3);
			android.util.Log.e(TAG, "last selected position: " + index);
			
			channelPanel.setVisibility(View.VISIBLE);
			channelPanel.requestFocus();
		} else {
			android.util.Log.v(TAG, "hide channel list");
			channelPanel.setVisibility(View.GONE);
		}
		showHintIfNeeded(show);
	}
	
	private void showProgramPanel(boolean show) {
		if (show) {
			programPanel.setVisibility(View.VISIBLE);
		}else {
			programPanel.setVisibility(View.GONE);
		}
	}

	private void showChannelTitle() {
		channelTitle.setVisibility(View.VISIBLE);
	}

	/**
	 * Needs a current channel. Hides the other overlays and the network hint, then shows a new
	 * focusable popup, sized from dimensions passed through ScaleUtil and placed 50 px above the
	 * screen center. MENU inside it dismisses it, and message 9 closes it after 7 s unless input
	 * postpones that.
	 */
	private void showOptionMenu() {
		if (currentChannel == null) {
			return;
		}
		
		showChannelList(false);
		showProgramPanel(false);
		hideNetworkHint();

		OptionMenuLayout optionMenuView = (OptionMenuLayout) layoutInflater.inflate(R.layout.tv_option_menu, null);
		optionMenuView.initView();
		optionMenuView.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if (event == null){
					return false;
				}
				// The key code is taken from the event itself.
				keyCode = event.getKeyCode();
				int action = event.getAction();
				boolean retValue = false;
				switch (keyCode) {
				case KeyEvent.KEYCODE_VOLUME_UP:
				case KeyEvent.KEYCODE_VOLUME_DOWN:
				case KeyEvent.KEYCODE_VOLUME_MUTE:
				case KeyEvent.KEYCODE_MUTE:
					if (KeyEvent.ACTION_DOWN == action){
						if(!isMstarPlatform){
							retValue = volumeKeyHandler.onKeyDown(keyCode, event);
						}
					} else if (KeyEvent.ACTION_UP == action){
						if(!isMstarPlatform){
							retValue = volumeKeyHandler.onKeyUp(keyCode, event);
						}
					}
					break;
				case KeyEvent.KEYCODE_MENU:
					if (action == KeyEvent.ACTION_DOWN) {
						optionMenuPopup.dismiss();
						retValue = true;
					}
					break;
				default:
					break;
				}
				return retValue;
			}
		});
		int width = (int) getResources().getDimension(R.dimen.tv_menu_width);
		int height = (int) getResources().getDimension(R.dimen.tv_menu_height);

		width = ScaleUtil.scaleWidth(width);
		height = ScaleUtil.scaleHeight(height);


		optionMenuPopup = new PopupWindow(optionMenuView, width, height);
		optionMenuPopup.setBackgroundDrawable(new BitmapDrawable());
		optionMenuPopup.setFocusable(true);
		optionMenuPopup.setOutsideTouchable(true);
		optionMenuPopup.showAtLocation(videoView, Gravity.CENTER, 0, -50);
		
		mainHandler.sendEmptyMessageDelayed(9, 7000);
		optionMenuView.requestFocus();
	}

	/**
	 * Posted to delayHandler so callers on the sync and work threads can use it; one Toast is
	 * reused and gets a newly inflated tips view each time.
	 */
	public final void showToast(final String info) {
		delayHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (toast == null) {
					toast = new Toast(TvUiActivity.this);
				}
				toast.setGravity(Gravity.TOP, 0, 10);
				
				View v = TvUiActivity.this.getLayoutInflater().inflate(R.layout.tips, null);
				((TextView) v).setText(info);
				
				toast.setView(v);
				toast.show();
			}
		}, 0);
	}
	
	/**
	 * Adapter over one category's list; long lists report many repeated rows, and getTopOffset
	 * marks the middle copy.
	 */
	private class ChannelListAdapter extends BaseAdapter {

		private List<ChannelInfo> channels;

		public ChannelListAdapter(List<ChannelInfo> list) {
			channels = list;
		}

		@Override
		public final int getCount() {
			// lists of 10 or more channels are repeated to make the list look endless
			if (channels == null) {
				return 0;
			} else if(channels.size() < 10){
				return channels.size();
			}else {
				// For example 12 channels report 120000 rows, while 9 channels report 9.
				return channels.size() * 10000;
			}
		}
		
		/**
		 * 0 for short lists, half the row count for repeated ones, so the selection starts in the
		 * middle copy.
		 */
		public final int getTopOffset() {
			if(channels == null || channels.size() >= getCount()) {
				return 0;
			}else {
				return getCount()/2;
			}
		}
		
		private ChannelInfo getChannelAt(int position) {
			if (channels == null) {
				return null;
			}
			return channels.get(position);
		}

		@Override
		public final Object getItem(int position) {
			return getChannelAt(position);
		}

		/**
		 * Uses the channel number as the row id: -1 without a list and 0 for a null entry.
		 */
		@Override
		public final long getItemId(int position) {
			if (channels == null) {
				return -1;
			}
			ChannelInfo channel = channels.get(position);
			if (channel != null) {
				return channel.num;
			}

			return 0;
		}

		/**
		 * Synthetic rows (negative num) show no number. The row whose num equals the playing
		 * channel's is drawn dark grey and checked; the row layout has to be Checkable because of
		 * the cast.
		 */
		@Override
		public final View getView(int i, View view, ViewGroup viewgroup) {
			ChannelViewHolder channelViewHolder;
			if (view == null) {
				view = layoutInflater.inflate(R.layout.channel_list_item, null);
				channelViewHolder = new ChannelViewHolder();
				channelViewHolder.numberView = (TextView) view.findViewById(R.id.listitem_num);
				channelViewHolder.titleView = (TextView) view.findViewById(R.id.listitem_title);
				view.setTag(channelViewHolder);
			} else {
				channelViewHolder = (ChannelViewHolder) view.getTag();
			}

			ChannelInfo channel = getChannelAt(i);
			if (channel != null) {
				if(channel.num < 0) {
					channelViewHolder.numberView.setText("");
				}else {
					channelViewHolder.numberView.setText(String.valueOf(channel.num));
				}
				channelViewHolder.titleView.setText(channel.name);
				if (channel.favorite) {
					channelViewHolder.titleView.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.icon_fav), null);
				} else {
					channelViewHolder.titleView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
				}

				if (currentChannel != null) {
					if (channel.num == currentChannel.num) {
						channelViewHolder.numberView.setTextColor(Color.DKGRAY);
						channelViewHolder.titleView.setTextColor(Color.DKGRAY);
					} else {
						channelViewHolder.numberView.setTextColor(Color.LTGRAY);
						channelViewHolder.titleView.setTextColor(Color.LTGRAY);
					}

					((Checkable) view).setChecked(channel.num == currentChannel.num ? true : false);
				}
			}

			return view;
		}

	}
	
	private static class ChannelViewHolder {

		public TextView numberView;
		public TextView titleView;

	}
	
	private TipsView tipsView;

	/**
	 * Opening sends message 4 (show the list and arm its 7 s hide) and message 7 (program panel
	 * and title); closing sends 5. Removing first leaves at most one of each queued.
	 */
	private void toggleChannelList() {
		if (channelPanel.getVisibility() !=View.VISIBLE) {
			mainHandler.removeMessages(4);
			mainHandler.sendEmptyMessage(4);

			mainHandler.removeMessages(7);
			mainHandler.sendEmptyMessage(7);
		} else {
			mainHandler.removeMessages(5);
			mainHandler.sendEmptyMessage(5);
		}
	}
	
	private long keyDownTime = 0;
	
	private boolean resumed = false;
	
	/**
	 * Set in onVideoPrepared and reset to 0 once used time is credited or when the last channel is
	 * restored.
	 */
	private long playStartTime = 0;
	
	private volatile int currentPosition = 0;
	private volatile int currentProgramIndex;
    
	/**
	 * Automatic source changes since the last successful prepare, manual source switch or channel
	 * change.
	 */
	private int errorCount = 0;

	/**
	 * Shows the category-switch hint on the first list opening of this instance while the stored
	 * counter is above 0. The counter starts from the server value, or 10, and each showing
	 * decrements it, so the hint appears on that many starts at most. Hiding always hides it.
	 */
	private void showHintIfNeeded(boolean show) {
		if (show) {
			SharedPreferences preferences = TvUiActivity.this.getSharedPreferences(PREF_FILE_NAME, MODE_PRIVATE);
			int showHintTimes = preferences.getInt("hint_show_times", ServerUrls.getInt(this, "hint_show_times", 10));
			if (firstHint && showHintTimes > 0) {
				switchCategoryHint.setVisibility(View.VISIBLE);
				showHintTimes--;
				SharedPreferences.Editor editor = TvUiActivity.this.getSharedPreferences(PREF_FILE_NAME, MODE_PRIVATE).edit();
				editor.putInt("hint_show_times",showHintTimes).commit();
			}
			firstHint = false;
		}else {
			switchCategoryHint.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Shows the loading view and arms the network hint. If a url exists, it fills in the decoder
	 * type when needed and sets the url on the player 200 ms later through message 20, which is
	 * replaced on each call, so rapid channel changes open only the last one. Message 7 updates
	 * the panel and title at once.
	 */
	private void startPlayback() {
		android.util.Log.v(TAG, "start playback video");
		channelLoading.show();
		showNetworkHintDelayed();

		if (currentChannel != null && !FileUtils.isEmpty(currentChannel.url)) {
			if(currentChannel.source == null) {
				resolveDecoder();
			}
			mainHandler.removeMessages(20);
			mainHandler.sendEmptyMessageDelayed(20, 200);
			mainHandler.sendEmptyMessage(7);
		}
	}
	
	
	/**
	 * Stores the new decoder type on the player, the channel and its source, restarts playback and
	 * persists it via dbHandler message 7.
	 */
	public final void changeDecoder(int value) {
		android.util.Log.v(TAG, "change decoder format to " + value); 
		videoView.stopPlayback();
		videoView.setDecoderType(value);
		if(currentChannel != null) {
			currentChannel.decoderType = value;
			if(currentChannel.source != null ) {
				currentChannel.source.decoderType = value;
			}
		}
		
		// hide and show again to reset the surface
		videoView.setVisibility(View.INVISIBLE);
		videoView.setVisibility(View.VISIBLE);
		
		startPlayback();
		
		final ChannelInfo tempChannel = new ChannelInfo(currentChannel);
		dbHandler.obtainMessage(7, tempChannel).sendToTarget();
	}

	/**
	 * Runs on the UI thread via message 18; it starts the used-time clock and resets the retry
	 * budget.
	 */
	private void onVideoPrepared() {
		Log.d(TAG, "onPrepared");
		logExecTime("onPrepared:");
		playStartTime = System.currentTimeMillis();
		mainHandler.sendEmptyMessage(7);
		errorCount = 0;
	}

	/**
	 * Runs on the UI thread via message 19 and is ignored while paused. Code -2002 stops playback
	 * with an invalid-source toast. Otherwise, unless the player is already playing, it moves to
	 * the url after the current one, at most twice the url count in a row: 3 urls allow 6 retries
	 * before the not-available toast. A url not found in the list gives index 0 and then 1. With
	 * no urls it goes straight to the not-available toast.
	 */
	private void handlePlaybackError(int what) {
		if (!resumed) {
			return;
		}
		if (what == -2002) {
			showToast(getString(R.string.invalid_source));
			videoView.stopPlayback();
			return;
		}
		ChannelInfo channel = currentChannel;
		List<String> urls = channel.urls;
		int count;
		if (urls == null) {
			count = 0;
		} else {
			count = urls.size();
		}
		if (videoView.isPlaying()) {
			return;
		}
		Log.d(TAG, String.format("size = %d   errorCount = %d", count, errorCount));
		// try every source twice before giving up
		if (errorCount < count * 2) {
			int index = 0;
			while (true) {
				if (index >= count) {
					index = 0;
					break;
				}
				if (channel.url.equals(urls.get(index))) {
					break;
				}
				index++;
			}
			// With a single url this wraps back to 0 and retries that same url.
			if (++index == count) {
				index = 0;
			}
			Log.d(TAG, "handle error, change to video source " + index);
			channel.url = urls.get(index);
			startPlayback();
			if (count > 1) {
				index++;
				// The toast numbers sources from 1.
				showToast(getString(R.string.switch_source_success, index));
				sendBroadcast(new Intent("intent.action.VIDEO_SOURCE"));
			} else {
				showToast(getString(R.string.retry_current_source));
			}
			errorCount++;
			HashMap<String, String> info = new HashMap<String, String>();
			info.put("title", channel.name);
			info.put("url", channel.url);
			MobclickAgent.onEvent(this, "invalid_channel", info);
			return;
		}
		showToast(getString(R.string.switch_source_not_available));
	}
	
	/**
	 * Player callbacks are forwarded as mainHandler messages, with at most one of each pending.
	 */
	@Override
	public void onPrepared(AbsMediaPlayer mp) {
		mainHandler.removeMessages(18);
		mainHandler.sendEmptyMessage(18);
	}

	@Override
	public void onCompletion(AbsMediaPlayer mp) {
		android.util.Log.d(TAG, String.format("onCompletion: at %d", System.currentTimeMillis()));
	}

	@Override
	public boolean onError(AbsMediaPlayer mp, int what, int extra) {
		mainHandler.removeMessages(19);
		mainHandler.obtainMessage(19, what, extra).sendToTarget();
		return true;
	}

	/**
	 * Receives the video view's loading state as a Boolean. Loading shows the indicator only if it
	 * lasts 1 s, because a following false removes the pending message; false hides it at once.
	 */
	@Override
	public void update(Observable observable, Object data) {
		boolean isLoading = (Boolean) data;
		if (isLoading) {
			mainHandler.removeMessages(15);
			Message message = mainHandler.obtainMessage(15, 2, 0);
			mainHandler.sendMessageDelayed(message, 1000);
		}else {
			mainHandler.removeMessages(15);
			mainHandler.obtainMessage(15, 3, 0).sendToTarget();
		}
	}

	/**
	 * Partial buffering shows the loading view only for decoder type 0; 100 or more hides it; 0
	 * changes nothing.
	 */
	@Override
	public void onBufferingUpdate(AbsMediaPlayer mp, int percent) {
		if(percent > 0 && percent < 100) {
			if (videoView.getDecoderType() == 0) {
				channelLoading.show();
				showNetworkHintDelayed();
			}
	    }else if (percent >= 100) {
	    	channelLoading.hide();
			hideNetworkHint();
	    }
	}
	
	private NetworkHint networkHint;

	@Override
	public final View getAnchorView() {
		return mainLayout;
	}

	private void hideNetworkHint() {
		mainHandler.removeMessages(21);
		networkHint.hide();
	}

	/**
	 * The hint appears after 5 s of loading unless hideNetworkHint removes message 21 first.
	 */
	private void showNetworkHintDelayed() {
		if (networkHint.isEnabled()) {
			mainHandler.removeMessages(21);
			mainHandler.sendEmptyMessageDelayed(21, 5000);
		}
	}

	/**
	 * 1800000 ms is 30 minutes.
	 */
	private int getSyncInterval() {
		return ServerUrls.getInt(this, "live_tv_sync_interval", 1800000);
	}
	
	// handler on the sync thread for remote sync and custom channel loading
	Handler remoteHandler = new Handler(syncThread.getLooper()) {

		@Override
		public final void handleMessage(Message msg) {
			// Runs on the sync thread; its cases call the database and server and reach the views
			// only through mainHandler.
			switch(msg.what) {
			
			case 0: {
				// periodic sync of region, categories and default channels
				try {
					String region = remoteData.queryRegion();
					if (!FileUtils.isEmpty(region)) {
						localRegion = region;
					}
					int categoryCount = remoteData.updateChannelCategories();
					if (categoryCount > 0) {
						android.util.Log.v(TAG, "remote update " + categoryCount + " categories");
						// New categories reach the UI as message 22, which also queues message 10
						// for a full reload; the saved category goes back to 0.
						updateChannelCategory(false);
						FileUtils.putString(TvUiActivity.this, "channel_list_category", String.valueOf(0));
					}
					int channelCount = remoteData.loadRemoteDefaultChannelList();
					if (channelCount > 0) {
						android.util.Log.v(TAG, "remote update " + channelCount + " channels");
						loadChannelList(false);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Rescheduled even when the sync above threw.
				remoteHandler.removeMessages(0);
				remoteHandler.sendEmptyMessageDelayed(0, getSyncInterval());
				break;
			}
				
			case 1:
				//load custom channels from files
				loadCustomChannels(0, false);
				break;

			// Fetches the guide for the current channel, stores programList and
			// currentProgramIndex here, then mainHandler message 3 draws it.
			case 2: {
				Date now = Calendar.getInstance().getTime();
				programList = remoteData
						.getProgramList(currentChannel.programId, now, FileUtils.getProgramParam(TvUiActivity.this));
				if (programList.size() > 0) {
					currentProgramIndex = remoteData.getCurrentProgramIndex(programList, now);
				}
				mainHandler.removeMessages(3);
				mainHandler.sendEmptyMessage(3);
				break;
			}

			// Reloads every list from the database without touching the server, then the custom
			// list from the database.
			case 10:
				loadChannelList(false);
				loadCustomChannels(1, false);
				break;
				
			// Re-checks whether custom channels come from the server. In remote mode it either
			// loads the server list into the database and reloads from it (when the database
			// reports a sync is due), or fetches the list directly, shows it with the sync row and
			// stores it with its sources. If the mode has just become remote, message 10 reloads
			// everything first. If the mode has just become local and a sync was due, message 10
			// reloads everything.
			case 11: {
				boolean needUpdate;
				if (isRemoteCustom) {
					needUpdate = channelDb.needsCustomSync();
					isRemoteCustom = !RemoteUtils.isLocalCustom(TvUiActivity.this);
				} else {
					isRemoteCustom = RemoteUtils.checkRemoteCustom(TvUiActivity.this);
					if (isRemoteCustom) {
						remoteHandler.removeMessages(10);
						remoteHandler.sendEmptyMessage(10);
					}
					needUpdate = false;
				}
				
				if (isRemoteCustom) {
					// Removing first keeps a single poll scheduled. In local mode this message is
					// not rescheduled, so checks resume only when message 11 is sent again, as
					// onResume does.
					remoteHandler.removeMessages(11);
					
					int count;
					if(needUpdate) {
						count = remoteData.loadRemoteCustomChannelList();
						if(count > 0) {
							android.util.Log.v(TAG, "remote update " + count + " online custom channels");
							loadCustomChannels(1, false);
							if(count == 1) {
								loadChannelList(false);
								isRemoteCustom = !RemoteUtils.isLocalCustom(TvUiActivity.this);
							}
						}
					}else {
						List<ChannelInfo> tmpList = remoteData.getRemoteCustomChannelList();
						count = tmpList.size();
						android.util.Log.v(TAG, "remote get " + count + " online custom channels");
						if (count == 1) {
							// a single item with a negative number carries an error code
							if (tmpList.get(0).num < 0) {
								count = tmpList.get(0).num;
							}
						}
						if(count > 0) {
							ChannelList2<ChannelInfo> remoteCustomList = 
									new ChannelList2<ChannelInfo>(tmpList);
							mainHandler.obtainMessage(2, insertManualSyncItem(remoteCustomList)).sendToTarget();
							if(channelDb.addRemoteCustomChannels(tmpList)) {
								android.util.Log.v(TAG, "add " + count + 
										" remote custom channels success");
								for(int i = 0; i < count; i++) {
									ChannelSource channelSource = channelDb.createSource(tmpList.get(i));
									channelDb.saveSource(channelSource);
								}
							}else {
								android.util.Log.w(TAG, "add remote custom channels failed!");
								FileUtils.putString(TvUiActivity.this, "custom_channel_sequence", 
										"");
							}
						}
					}
					
					// Only a single returned item with num -101 gives this count; it retries after
					// 3 s, while any other outcome waits the full sync interval.
					if(count == -101) {
						android.util.Log.v(TAG, "get remote custom channel list failed");
						remoteHandler.sendEmptyMessageDelayed(11, 3000);
					}else {
						remoteHandler.sendEmptyMessageDelayed(11, getSyncInterval());
					}
				}else {
					if (needUpdate) {
						remoteHandler.removeMessages(10);
						remoteHandler.sendEmptyMessage(10);
					}
				}
				break;
			}
			
			default:
				break;
			}
		}
		
	};
	
	/**
	 * Handler on the work thread for database updates.
	 */
	Handler dbHandler = new Handler(workThread.getLooper()) {
		@Override
		public final void handleMessage(Message msg) {
			// Every message carries a ChannelInfo in obj, and ones without a url are dropped. A
			// channel without a source gets one built from its fields and added first, so cases 7
			// to 9 have a source to update.
			ChannelInfo channel = (ChannelInfo) msg.obj;
			if (channel == null || FileUtils.isEmpty(channel.url)) {
				return;
			}
			
			// add channel source if needed
			if(channel.source == null) {
				channel.source = new ChannelSource(channel.url, channel.id, channel.num, channel.name, channel.group);
				if(channel.source != null) {
					channelDb.addSource(channel.source);
					channel.source.decoderType = channel.decoderType;
				}
			}

			// Each case sets one flag on updateChannel or updateSource to pick the field written;
			// case 7 comes from changeDecoder after the decoder type changed.
			switch (msg.what) {
			case 3:
				// clicked count
				channelDb.updateChannel(channel, false, true, false, false);
				break;
			case 4:
				// used time
				channelDb.updateChannel(channel, false, false, false, true);
				break;
			case 5:
				// favorite
				channelDb.updateChannel(channel, true, false, false,false);
				if (channel.favorite) {
					showToast(getString(R.string.fav_add_success, channel.name));
				} else {
					showToast(getString(R.string.fav_del_success, channel.name));
				}
				break;
			case 6:
				// video source
				channelDb.updateChannel(channel, false, false, true,false);
				break;
			case 7:
				channelDb.updateSource(channel.source, true, false, false);
				break;
			case 8:
				channelDb.updateSource(channel.source, false, true, false);
				break;
			case 9:
				channelDb.updateSource(channel.source, false, false, true);
				break;
			default:
				break;
			}
		}
	};

	// handler on the main thread for ui updates
	Handler mainHandler = new Handler() {
		@Override
		public final void handleMessage(Message msg) {
			// Bound to the UI thread's looper because it is created while the activity is
			// constructed. Messages 5, 8 and 9 are the auto-hide timers for the channel list, the
			// program panel and the option menu, which message 11 postpones.
			switch (msg.what) {
			case 1:
				if (msg.arg1 == 1) {
					fillChannelLists(true, (HashMap<Integer, ChannelList2<ChannelInfo>>) msg.obj);
					break;
				}
				fillChannelLists(false, (HashMap<Integer, ChannelList2<ChannelInfo>>) msg.obj);
				break;
			case 2: {
				int customId = getCategoryIdByType(CHANNEL_CUSTOM);
				// A missing custom category (-1), or one whose id is 0, the default list's key, is
				// left alone.
				if (customId > 0) {
					channelLists.put(customId, (ChannelList2<ChannelInfo>) msg.obj);
					onCustomListChanged();
				}
				break;
			}
			// Draws the guide fetched by remoteHandler case 2. An empty list fails both size
			// checks and shows the empty text.
			case 3: {
				android.util.Log.d(TAG, "size:" + programList.size() + "|currentProgramIndex:" + currentProgramIndex);
				Program current;
				if (programList.size() > currentProgramIndex && currentProgramIndex >= 0) {
					current = programList.get(currentProgramIndex);
					programPanel.setCurrentProgram(getString(R.string.program_text_1, current.startTime, current.title));
				} else {
					programPanel.setCurrentProgram(getString(R.string.program_empty));
					current = null;
				}
				if (programList.size() > currentProgramIndex + 1) {
					Program next = programList.get(currentProgramIndex + 1);
					programPanel.setNextProgram(getString(R.string.program_text_2, next.startTime, next.title));
					if (current != null) {
						long startTime = FileUtils.parseDate(current.startTime).getTime();
						long now = System.currentTimeMillis();
						long endTime = FileUtils.parseDate(next.startTime).getTime();
						// Progress is the share of the current slot already elapsed: start 20:00,
						// next 21:00, now 20:15 gives 900000 * 100 / 3600000 = 25.
						int progress = endTime > startTime ? (int) ((now - startTime) * 100L / (endTime - startTime)) : 0;
						programPanel.setProgressBar(progress);
						break;
					}
					programPanel.setProgressBar(0);
					break;
				}
				programPanel.setNextProgram(getString(R.string.program_empty));
				programPanel.setProgressBar(0);
				break;
			}
			case 4:
				showChannelList(true);
				mainHandler.removeMessages(5);
				mainHandler.sendEmptyMessageDelayed(5, 7000);
				break;
			case 5:
				showChannelList(false);
				break;
			case 6:
				mainHandler.removeMessages(5);
				break;
			case 7:
				updateProgramPanel();
				updateChannelTitleInfo();
				showProgramPanel(true);
				showChannelTitle();
				mainHandler.removeMessages(8);
				mainHandler.sendEmptyMessageDelayed(8, 7000);
				break;
			case 8:
				showProgramPanel(false);
				break;
			case 9:
				optionMenuPopup.dismiss();
				break;
			// Keeps the bar broadcast repeating every 7 s.
			case 10:
				startNetworkActivity(false);
				mainHandler.removeMessages(10);
				mainHandler.sendEmptyMessageDelayed(10, 7000);
				break;
			case 11:
				delayHideMessage(5);
				delayHideMessage(8);
				delayHideMessage(9);
				break;
			case 12:
				doToggleFavorite();
				break;
			case 13:
				switchVideoSource(msg.arg1);
				break;
			case 14: {
				refreshChannelListView();
				ChannelListAdapter adapter = (ChannelListAdapter) channelListView.getAdapter();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
				break;
			}
			// arg1 2 shows the loading view and 3 hides it, as sent by update().
			case 15:
				if (msg.arg1 == 2) {
					android.util.Log.v(TAG, "show channel loading in main thread");
					channelLoading.show();
					showNetworkHintDelayed();
					break;
				}
				if (msg.arg1 == 3) {
					android.util.Log.v(TAG, "hide channel loading in main thread");
					channelLoading.hide();
					hideNetworkHint();
				}
				break;
			case 18:
				onVideoPrepared();
				break;
			case 19:
				handlePlaybackError(msg.arg1);
				break;
			// Delayed target of startPlayback; the decoder type is applied before the url.
			case 20:
				android.util.Log.v(TAG, "start set channel " + currentChannel.name + " url to media player, codec type: "
						+ currentChannel.decoderType);
				logExecTime("setVideoUri:");
				videoView.stopPlayback();
				videoView.setDecoderType(currentChannel.decoderType);
				videoView.setVideoUri(currentChannel.url);
				break;
			// The network hint is skipped while the option menu shows, and its text depends on
			// NEON support.
			case 21: {
				mainHandler.removeMessages(21);
				if (optionMenuPopup != null && optionMenuPopup.isShowing()) {
					break;
				}
				int hintRes = AbsMediaPlayer.hasNEON() ? R.string.network_weakness_prompt
						: R.string.network_weakness_prompt_no_decode;
				networkHint.show(videoView, hintRes, true);
				break;
			}
			// The old map is cleared and replaced, then remoteHandler message 10 rebuilds all
			// lists for the new categories.
			case 22:
				if (categoryMap != null) {
					categoryMap.clear();
				}
				categoryMap = (HashMap<Integer, ChannelCategory>) msg.obj;
				remoteHandler.removeMessages(10);
				remoteHandler.sendEmptyMessage(10);
				break;
			default:
				break;
			}
		}
	};
	
	/**
	 * The on-screen buttons mirror the MENU and OK keys.
	 */
	private View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.menuLayout:
				showOptionMenu();
				break;
			case R.id.okLayout:
				toggleChannelList();
				break;
			default:
				break;
			}
		}
	};
	
	/**
	 * Registered in onStart, then unregistered and nulled in onStop.
	 */
	private BroadcastReceiver mediaMountReceiver;
	
	/**
	 * X of the last ACTION_DOWN on the video view, compared on ACTION_UP to detect swipes.
	 */
	private float touchDownX = 0;
}
