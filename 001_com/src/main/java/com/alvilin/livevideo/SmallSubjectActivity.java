/*
 * Shows a list of small subjects and fetches each subject's details in the background as the user
 * moves through the list. A HandlerThread-backed WorkHandler makes every network call and posts
 * results to mHandler on the main looper, which updates the adapter or the loading view. On start
 * the whole list is loaded, and the first two entries get their details before the list is shown.
 * Each selection then requests details for the selected entry and the next three that still lack
 * them.
 */
package com.alvilin.livevideo;

import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;

import com.alvilin.common.activity.AlvilinActivity;
import com.alvilin.common.api.SubjectApi;
import com.alvilin.common.api.impl.types.EpisodeList;
import com.alvilin.common.api.impl.types.SmallSubjectInfo;
import com.alvilin.common.widget.LoadingView;
import com.alvilin.livevideo.adapter.SmallSubjectAdapter;
import com.alvilin.livevideo.widget.SmallSubjectListView;

public class SmallSubjectActivity extends AlvilinActivity implements AdapterView.OnItemSelectedListener {
	
	/**
	 * Message codes shared by both handlers: 1 and 4 go to the worker, 2, 3 and 5 to the main
	 * handler.
	 */
	private final int MSG_LOAD_DATA = 1;
	private final int MSG_LOAD_DATA_SUCCESS = 2;
	private final int MSG_LOAD_DATA_FAIL = 3;
	private final int MSG_LOAD_DATA_DETAIL = 4;
	private final int MSG_LOAD_DATA_DETAIL_SUCCESS = 5;
	
	/** 从选中项起预加载的条目数 */
	private static final int PRELOAD_ITEM_COUNT = 4;
	
	private SmallSubjectListView mListView;
	private SmallSubjectAdapter mAdapter;
	private LoadingView mLoadingView;
	private HandlerThread mWorkThread;
	private WorkHandler mWorkHandler;
	private View mSelectedView;
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.layout_small_subject);
        
        mListView = (SmallSubjectListView) findViewById(R.id.listview_group);
        mLoadingView = (LoadingView) findViewById(R.id.loading_view);
        mLoadingView.setInfoText(getString(R.string.program_list_load_prompt));
        
        mAdapter = new SmallSubjectAdapter(this);
        // The adapter starts with an empty list until the first load succeeds.
        mAdapter.setData(new EpisodeList<SmallSubjectInfo>());
        mListView.setAdapter(mAdapter);
        mListView.setOnScrollStateChangedListener(mAdapter);
        mListView.setOnItemSelectedListener(this);
        
        // Runs the network requests off the main thread; quit in onDestroy.
        mWorkThread = new HandlerThread("SmallSubjectDataThread");
        mWorkThread.start();
        mWorkHandler = new WorkHandler(mWorkThread.getLooper());
        
        mWorkHandler.sendEmptyMessage(MSG_LOAD_DATA);
    }
    
    @Override
    public void onResume() {
    	super.onResume();
    }
    
    @Override
	protected void onDestroy() {
		// Quitting discards queued requests; one already running still finishes.
		mWorkThread.quit();
		super.onDestroy();
	}

	private Handler mHandler = new Handler(Looper.getMainLooper()) {
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case MSG_LOAD_DATA_SUCCESS:
                // A null list leaves the loading view showing.
                if (msg.obj != null) {
                    mLoadingView.hideLoading();
                    mAdapter.setData((EpisodeList<SmallSubjectInfo>) msg.obj);
                }
                break;
            case MSG_LOAD_DATA_FAIL:
                notifyLoadFailed();
                break;
            case MSG_LOAD_DATA_DETAIL_SUCCESS:
            	if (msg.obj != null) {
            		// arg1 is the adapter position the request was made for, so the detail
            		// replaces that entry.
            		mAdapter.setItem((SmallSubjectInfo) msg.obj, msg.arg1);
            	}
            	break;
            default:
            }
        };
    };
    
    public void notifyLoadFailed() {
        // The loading view stays and shows the server error text instead of the prompt.
        if (mLoadingView != null) {
            mLoadingView.setInfoText(getString(R.string.server_error));
        }
    }
    
    /** 选中时预加载当前及其后的条目详情 */
	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		// View alpha needs API level 11; outside touch mode the previous selection is dimmed to
		// 0.6 and the new one drawn fully opaque.
		if (Build.VERSION.SDK_INT >= 11 && !parent.isInTouchMode()) {
			if (mSelectedView != null) {
				mSelectedView.setAlpha(0.6f);
			}
			view.setAlpha(1f);
			mSelectedView = view;
		}
		mAdapter.setSelected(position);
		preloadItemData(position);
	}
	
	private void preloadItemData(int position) {
		// The range is capped at the adapter size; e.g. position 3 with 5 items gives min(7, 5) =
		// 5, so entries 3 and 4 are requested.
		int maxCount = position + PRELOAD_ITEM_COUNT;
		maxCount = mAdapter.getCount() > maxCount ? maxCount : mAdapter.getCount();
		for (int i = position; i < maxCount; i++) {
			SmallSubjectInfo model = (SmallSubjectInfo) mAdapter.getItem(i);
			if (model != null) {
				// Entries that already have details are skipped; the request carries the id and
				// arg1 keeps the index.
				if (model.items == null || !model.detailLoaded) {
					Message msg = mWorkHandler.obtainMessage(MSG_LOAD_DATA_DETAIL, model.id);
					msg.arg1 = i;
					mWorkHandler.sendMessage(msg);
				}
			}
		}
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		mListView.onKeyDown(keyCode, event);
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		mListView.onKeyUp(keyCode, event);
		return super.onKeyUp(keyCode, event);
	}

	private final class WorkHandler extends Handler {

		/** 首次加载时预先请求详细数据的条目数 */
		private static final int PRELOAD_DETAIL_COUNT = 2;
		
		public WorkHandler(Looper looper) {
			super(looper);
		}
		
		@Override
		public final void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case MSG_LOAD_DATA:
				try {
					/** 拿到小专题的信息列表 */
					EpisodeList<SmallSubjectInfo> models = SubjectApi.loadSmallSubjects();
					
					// Details for at most two entries are fetched before display; e.g. 5 subjects
					// gives 2 and 1 subject gives 1.
					int maxCount = models.size() > PRELOAD_DETAIL_COUNT ? PRELOAD_DETAIL_COUNT : models.size();
					for (int i = 0; i < maxCount; i++) {
						SmallSubjectInfo model = models.get(i);
						if (model.items == null || !model.detailLoaded) {
							SmallSubjectInfo detailModel = SubjectApi.loadSmallSubject(model.id);
							// The flag marks the entry as loaded so later selections do not
							// request it again.
							detailModel.detailLoaded = true;
							// The summary entry is replaced in place by the detailed one.
							models.set(i, detailModel);
						}
					}
					if (models != null && models.size() > 0) {
						Message msgSuccess = new Message();
						msgSuccess.what = MSG_LOAD_DATA_SUCCESS;
						msgSuccess.obj = models;
						mHandler.sendMessage(msgSuccess);
					} else {
						mHandler.sendEmptyMessage(MSG_LOAD_DATA_FAIL);
					}
				} catch (Exception e) {
					e.printStackTrace();
					mHandler.sendEmptyMessage(MSG_LOAD_DATA_FAIL);
				}
				break;
			case MSG_LOAD_DATA_DETAIL:
				if (msg.obj != null) {
					/** 请求小专题详细信息 */
					try {
						SmallSubjectInfo model = SubjectApi.loadSmallSubject((String) msg.obj);
						// A null result or an exception drops the detail quietly; the entry can be
						// requested again on a later selection.
						if (model != null) {
							Message msgSuccess = new Message();
							msgSuccess.what = MSG_LOAD_DATA_DETAIL_SUCCESS;
							msgSuccess.obj = model;
							msgSuccess.arg1 = msg.arg1;
							mHandler.sendMessage(msgSuccess);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				break;
			default:
			}
		}
	}
}
