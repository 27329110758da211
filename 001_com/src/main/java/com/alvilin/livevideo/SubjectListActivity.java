/*
 * Pages through the subject list, 100 items per request, ordered by the sort chosen in
 * SortTextLayout, and appends each page to a scrolling grid. Loads run one at a time in an
 * AsyncTask; mPageNo is advanced before a request and stepped back when the page fails or comes
 * back empty, and mIsAllData marks that the last page was reached, which stops the loading
 * indicators. Each selection posts a preload of the next or previous block of six item images to a
 * background thread, and may request the next page. Choosing a sort resets to page 1 and clears
 * the list, while clicking or pressing enter opens the subject.
 */
package com.alvilin.livevideo;

import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.alvilin.base.util.LogUtil;
import com.alvilin.base.util.StringUtil;
import com.alvilin.base.util.SystemUtil;
import com.alvilin.common.activity.AlvilinActivity;
import com.alvilin.common.api.SubjectApi;
import com.alvilin.common.api.impl.types.SubjectList;
import com.alvilin.common.image.ImageFetcher;
import com.alvilin.common.widget.LoadingView;
import com.alvilin.critical.urlparams.UrlParamsModel;
import com.alvilin.launcher.app.LauncherNavigator;
import com.alvilin.livevideo.data.PreloadParams;
import com.alvilin.livevideo.widget.SortTextLayout;
import com.alvilin.livevideo.widget.ScrollContentView;
import com.alvilin.livevideo.widget.SubjectListItemView;
import com.alvilin.livevideo.widget.SubjectListAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 专题列表Activity
 */
public class SubjectListActivity extends AlvilinActivity implements View.OnKeyListener,
																 AdapterView.OnItemClickListener,
																 AdapterView.OnItemSelectedListener,
																 SortTextLayout.OnClickSortListener {
	/**
     * Logging tag
     */
    private static final String TAG = "SubjectListActivity";
    
    private static final int INIT_PAGE_NO = 1;
    /**
     * Items requested per page, sent to the API as a string.
     */
    private static final int PAGE_SIZE = 100;
    /**
     * Size of the block of item images preloaded around the selection.
     */
    private static final int PRELOAD_NUM = 6;
    
    /**
     * preload image
     * */
    private static final int MSG_PRELOAD = 0;
        
    private LoadingView mLoadIcon;
    private TextView mLoadText;
    private TextView mConnectText;
    private ScrollContentView mContentView;
    private SortTextLayout mSortLayout;
    
    private LoadSubjectsTask mLoadSubjectsTask;
    private ImageFetcher mImageFetcher;
    
    private SubjectListAdapter mContentAdapter;
    private int mPageNo = INIT_PAGE_NO;
    private int mPreviousSelectPosition = 0;
    
    private boolean mIsAllData = false;
    
    private boolean mIsFirstIn = true;
    
    /**
     * Static, so one preload thread is started per process and shared by every instance; onDestroy
     * only removes its queued messages.
     */
    private static HandlerThread mPreloadThread = new HandlerThread("PreloadThread");
    static {
        mPreloadThread.start();
    }
    
    /**
     * Runs on the preload thread rather than the UI thread, so it reads the adapter while the main
     * thread may change it.
     */
    private Handler mHandler = new Handler(mPreloadThread.getLooper()) {
		@Override
		public final void handleMessage(Message msg) {
			switch (msg.what) {
				case MSG_PRELOAD:
					Log.v(TAG, "handle MSG_PRELOAD message");
					PreloadParams preloadParams = (PreloadParams) msg.obj;
					
					List<String> urlList = new ArrayList<String>();
					SubjectListAdapter adapter = SubjectListActivity.this.mContentAdapter;
					int start = preloadParams.startPosition;
					int end = preloadParams.endPosition;
					int direction = preloadParams.direction;
					
					int count = adapter.getCount();
					// Clamps the range to the adapter; e.g. a reverse preload at position 3 gives
					// end 0, start -6, clamped to 0, so nothing is preloaded.
					if (start < 0) {
						start = 0;
					}
					if (end > count) {
						end = count;
					}
					// 0: forward, otherwise reverse
					try {
					// Forward adds URLs in ascending order, reverse in descending order, so the
					// images nearest the selection come first in both.
					if (direction == 0) {
						for (int i=start; i<end; i++) {
							SubjectList.SubjectItem subject = (SubjectList.SubjectItem) adapter.getItem(i);
							urlList.add(subject.imageUrl);
						}
					} else {
						for (int i=end-1; i>=start; i--) {
							SubjectList.SubjectItem subject = (SubjectList.SubjectItem) adapter.getItem(i);
							urlList.add(subject.imageUrl);
						}
					}
					} catch (IndexOutOfBoundsException | NullPointerException e) {
						// The list shrank on the main thread while it was being read.
						Log.w(TAG, "list changed during preload", e);
						// A changed list abandons this preload entirely rather than passing a
						// partial list.
						break;
					}
					if (urlList.size() > 0) {
						// The first URL is passed on its own along with the whole list.
						mImageFetcher.preloadSubjectImage(urlList.get(0), urlList);
					}
					
					break;
				default:
					Log.w(TAG, "unknown message: " + msg.what);
					break;
			}
			
		}
    };

	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.layout_subject_collections);
        
        init();
    }
	
	
	/**
	 * Init layout
	 */
	private void init() {
		mSortLayout = (SortTextLayout) findViewById(R.id.sort_layout);
		mContentView = (ScrollContentView) findViewById(R.id.content_view);
		mLoadIcon = (LoadingView) findViewById(R.id.loading_view);
		mLoadText = (TextView) findViewById(R.id.loading_text);
		mConnectText = (TextView) findViewById(R.id.connect_text);
		
		mContentAdapter = new SubjectListAdapter(this);
		mContentView.setAdapter(mContentAdapter);
        mSortLayout.setOnClickSortListener(this);
        mContentView.setOnItemClickListener(this);
        mContentView.setOnKeyListener(this);
        mContentView.setOnItemSelectedListener(this);
        
        mImageFetcher = ImageFetcher.getSubjectImageFetcher(SubjectListActivity.this);
        // The first page is requested as soon as the views are bound.
        loadData(mPageNo);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		mImageFetcher.cleanPreloadImage(true);
		// Drops queued preloads on the shared thread so none read this activity's adapter after it
		// is destroyed.
		mHandler.removeCallbacksAndMessages(null);
		ImageFetcher fetcher = ImageFetcher.getImageFetcher(SubjectListActivity.this);
		fetcher.cleanPreloadImage();
		
		System.gc();
	}
	
	/**
	 * 
	 * {@inheritDoc}
	 */
	@Override
	public void onClickSort() {
		// The page and list are reset before loading so the new sort starts from page 1 with no
		// old items.
		mPageNo = INIT_PAGE_NO;
		mContentAdapter.clearSubjects();
		loadData(mPageNo);
	}
	
    public void onLoadNextPageData() {
		// Pre-increment: the page number advances before the request and is stepped back in
		// onPostExecute if that page fails or is empty.
		loadData(++mPageNo);
	}
    
    private void loadData(int pageNo) {
    	LogUtil.i(TAG, "loadData pageNo = "+pageNo);
	    executeLoadDataTask(String.valueOf(pageNo));
	}
    
	private void executeLoadDataTask(String pageNo) {
		LogUtil.t(TAG, "executeSearchTask()");
        
		// Same single-task rule as a fresh load; if the running task cannot be cancelled, this
		// request is dropped.
		if (mLoadSubjectsTask != null && mLoadSubjectsTask.getStatus() != AsyncTask.Status.FINISHED) {
			LogUtil.t(TAG, "Query already running attempting to cancel: " + mLoadSubjectsTask);
			if (!mLoadSubjectsTask.cancel(true) && !mLoadSubjectsTask.isCancelled()) {
				LogUtil.t(TAG, "Unable to cancel task? Notifying the user.");
				return;
			}
		}
		
        mLoadSubjectsTask = (LoadSubjectsTask) new LoadSubjectsTask().execute(pageNo);
	}
    
    /**
     * 异步加载专题列表的任务
     */
    private final class LoadSubjectsTask extends AsyncTask<String, Void, SubjectList> {
		@Override
		protected SubjectList doInBackground(String... params) {
			return loadSubjects(params);
		}

		@Override
		protected final void onPostExecute(SubjectList result) {
			hideLoadView();
			// Failure with nothing shown displays the error text; failure after earlier pages only
			// steps mPageNo back so the next request retries that page.
			if(result == null && mContentAdapter.getCount() == 0) {
				LogUtil.i(TAG, "result is null");
				showConnectText();
			} else if(result == null) {
				if (mPageNo > INIT_PAGE_NO) {
					mPageNo -= 1;
				}
			} else {
				LogUtil.i(TAG, "result size : " + 0);
				boolean isHaveData = false;
				if (result.items != null && !result.items.isEmpty()) {
					isHaveData = true;
				}
				if(!isHaveData) {
					// An empty first page counts as an error; an empty later page means the end,
					// so the page steps back and mIsAllData stops further indicators.
					if (mPageNo <= 1) {//没数据
						showConnectText();
					} else {//加载到最后一页
						mPageNo -= 1;
						mIsAllData = true;
					}
				} else {
					mIsAllData = false;
					// The sort options are refreshed from every non-empty page.
					mSortLayout.setData(result.sorts);
					putSubjectResultInAdapter(result.items);
				}
			}
			// Cleared after the first result of any kind, so later pages never move focus.
			mIsFirstIn = false;
		}

		@Override
		protected final void onPreExecute() {
			super.onPreExecute();
			showLoadView();
		}
		
    	private SubjectList loadSubjects(String... params) {
    		UrlParamsModel.init();
    		String page = params[0];
    		SubjectList result = null;
    		try {
				LogUtil.i(TAG, "doInBackground pageNo = "+page);
				
				// The current sort is read when the request is made, so a page loaded after a sort
				// change uses the new order.
				result = SubjectApi.loadSubjects(String.valueOf(PAGE_SIZE), page, mSortLayout.getSort());
			} catch (Exception e) {
				e.printStackTrace();
			}
    		return result;
    	}
    	
    }
    
	private void putSubjectResultInAdapter(List<SubjectList.SubjectItem> r) {
		mContentAdapter.addSubjects(r);
		
		// Focus goes to the list only after the first page.
		if(mIsFirstIn) {
			// 首次加载数据后让列表获得焦点
			mContentView.requestFocus();
		}
	}
	
	public void showConnectText() {
		mConnectText.setVisibility(View.VISIBLE);
        Resources res = getResources();
        String tips;
        if (!SystemUtil.isNetworkConnected(this)) {
        	tips = res.getString(R.string.conn_failed);
        } else {
        	tips = res.getString(R.string.server_error);
        }
        mConnectText.setText(tips);
	}

	public void showLoadView() {
		// Once every page is loaded, no indicator is shown; otherwise the full loading view covers
		// an empty list and the small text appears while appending.
		if(!mIsAllData) {
			if(mContentAdapter.getCount() == 0) {
				mLoadIcon.setInfoText(getString(R.string.program_list_load_prompt));
			} else {
				mLoadText.setVisibility(View.VISIBLE);
			}
		}
	}

	public void hideLoadView() {
		if(!mIsAllData) {
			if(mContentAdapter.getCount() == 0) {
				mLoadIcon.hideLoading();
			} else {
				mLoadText.setVisibility(View.INVISIBLE);
			}
		}
		// The error text is hidden on every finished load, before onPostExecute may show it again.
		mConnectText.setVisibility(View.INVISIBLE);
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		int type;
		int start;
		int end;
		// Moving forward from 5 to 7 preloads (7/6+1)*6 = 12 up to 18; moving back to 13 preloads
		// 6 up to 12, the block before the current one.
		if (position >= mPreviousSelectPosition) {
			// forward
			type = 0;
			start = position / PRELOAD_NUM + 1;
			start *= PRELOAD_NUM;
			end = start + PRELOAD_NUM;
		} else {
			// reverse
			type = 1;
			end = position / PRELOAD_NUM;
			end *= PRELOAD_NUM;
			start = end - PRELOAD_NUM;
		}
		mPreviousSelectPosition = position;
		PreloadParams preloadParams = new PreloadParams(start, end, type);
		Message msg = mHandler.obtainMessage(MSG_PRELOAD, preloadParams);
		// Only the latest selection's preload stays queued.
		mHandler.removeMessages(MSG_PRELOAD);
		mHandler.sendMessage(msg);
		
		// Default limit of 101, replaced by the count of the sort entry whose orderBy matches the
		// current sort; the last match wins.
		int maxCount = 101;
		List<SubjectList.SubjectSort> sorts = mSortLayout.getData();
		if (sorts != null) {
			for (SubjectList.SubjectSort sort : sorts) {
				if (sort != null) {
					if (StringUtil.isEquals(sort.orderBy, mSortLayout.getSort())) {
						maxCount = sort.count;
					}
				}
			}
		}
		// The content view decides from the limit whether the next page is needed.
		if (mContentView.isNeedLoadData(maxCount)) {
			onLoadNextPageData();
		}
		
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
	}
	
	@Override
    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
		// Each item view is cast to SubjectListItemView to get the subject it shows.
		SubjectListItemView subjectView = (SubjectListItemView) v;
		toSubjectInfo(subjectView.getData());
    }
	
	public void toSubjectInfo(SubjectList.SubjectItem info) {
		if(info != null) {
			// Passes the subject id and both image URLs; a null subject opens nothing.
			LauncherNavigator.startLiveSubject(this, info.id, info.background, info.foreground);
		}
	}

	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		if (event.getAction() == KeyEvent.ACTION_DOWN) {
			// Centre or enter on key down opens the selected subject and consumes the key; with no
			// selected view it returns false so default handling continues.
			if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_ENTER) {
				SubjectListItemView subjectView = (SubjectListItemView) mContentView.getSelectedView();
				if(subjectView != null) {
					toSubjectInfo(subjectView.getData());
				return true;
				}
			}
		}
		
		return false;
	}

}
