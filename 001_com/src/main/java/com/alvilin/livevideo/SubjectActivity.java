/*
 * Shows one subject's programs as a single row in a horizontally scrolling grid, drawn over a
 * background and foreground image. onCreate reads the subject id and two image URLs from the
 * intent, binds the views in init, shows the intent images, then starts a background load. A
 * successful load fills the adapter, replaces the images with the server's, widens the grid to fit
 * every column and schedules a delayed image refresh on the main thread. Selecting an item scrolls
 * the outer scroll view so the item stays on screen and shifts the background offset, and each
 * scroll refreshes the images of the grid's current children.
 */
package com.alvilin.livevideo;

import android.content.Context;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;

import com.alvilin.base.util.LogUtil;
import com.alvilin.base.util.SystemUtil;
import com.alvilin.common.activity.AlvilinActivity;
import com.alvilin.common.api.impl.types.ProgramInfo;
import com.alvilin.common.api.impl.types.SubjectDetail;
import com.alvilin.common.image.ImageFetcher;
import com.alvilin.common.util.ProgramUtil;
import com.alvilin.common.widget.LoadingView;
import com.alvilin.livevideo.widget.ProgramItem;
import com.alvilin.livevideo.widget.SlideGridView;
import com.alvilin.livevideo.widget.SolidBackground;
import com.alvilin.livevideo.widget.SubjectHorizontalScrollView;
import com.alvilin.livevideo.widget.ProgramItemAdapter;
import com.alvilin.ui.widget.ScaleTextView;

/**
 * 专题
 * @see AlvilinActivity
 */
public class SubjectActivity extends AlvilinActivity implements AdapterView.OnItemClickListener,
		AdapterView.OnItemSelectedListener, SubjectHorizontalScrollView.OnScrollChangedListener {
	private static final String TAG = "SubjectActivity";

	/**
	 * Milliseconds between resizing the grid and refreshing its item images.
	 */
	private static final int DELAYED_REFRESH = 500;
	private static final int MSG_REFRESH_IMG = 1;

	private int mDisplayWidth;
	private int mColumnWidth;
	private int mSpacing;
	private int mPaddingLeft;
	private int mPaddingRight;
	
	private String mSubjectId;
	
	private LoadingView mLoadingView;
	private ScaleTextView mTips;
	private SubjectHorizontalScrollView mScrollView;
	private SolidBackground mBackground;
	private SlideGridView mProgramList;
	
	private ImageFetcher mImageFetcher;
	private ProgramItemAdapter mProgramAdapter;
	private LoadTask mLoadTask;

	/**
	 * Bound to the main looper, so the delayed MSG_REFRESH_IMG touches the item views on the UI
	 * thread.
	 */
	Handler mHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public final void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case MSG_REFRESH_IMG:
				refreshProgramListImg();
				break;

			default:
				break;
			}
		}
		
	};

	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_subject);
        
        mImageFetcher = ImageFetcher.getSubjectCategoryImageFetcher(this);
        
        // retrieve subject id
        mSubjectId = getIntent().getStringExtra("intent.extra.SUBJECT_ID");
        
		init();
		
		// Must follow init, which assigns mBackground; these intent images show while loading and
		// may be replaced by the loaded detail's URLs.
		setBackgroundUrl(getIntent().getStringExtra("intent.extra.SUBJECT_BG_URL"), getIntent().getStringExtra("intent.extra.SUBJECT_FG_URL"));
		loadData();
    }

	/**
	 * A null URL is skipped, so that layer keeps whatever image it already has.
	 */
	private void setBackgroundUrl(String backgroundUrl, String foregroundUrl) {
		if(backgroundUrl != null) {
			mBackground.setBackgroundUrl(backgroundUrl);
		}
		if(foregroundUrl != null) {
			mBackground.setForegroundUrl(foregroundUrl);
		}
    }

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Releases preloaded images from both the subject-category fetcher and the shared fetcher.
		mImageFetcher.cleanPreloadImage();
		ImageFetcher.getImageFetcher(this).cleanPreloadImage();
		mBackground.release();
		
		System.gc();
	}
	
	private void init() {
		mLoadingView = (LoadingView) findViewById(R.id.loading_view);
		mTips = (ScaleTextView) findViewById(R.id.empty_result);
		mScrollView = (SubjectHorizontalScrollView) findViewById(R.id.scroll_view);
		mBackground = (SolidBackground) findViewById(R.id.solid_bg);
		mProgramList = (SlideGridView) findViewById(R.id.program_list);
		
		DisplayMetrics outMetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(outMetrics);
		// Screen width in pixels, used by onItemSelected and refreshImg to judge what is on
		// screen.
		mDisplayWidth = outMetrics.widthPixels;
		
		mPaddingLeft = mProgramList.getPaddingLeft();
		mPaddingRight = mProgramList.getPaddingRight();
		
		// The adapter shares mImageFetcher with this activity, so onDestroy's cleanup covers its
		// images too.
		mProgramAdapter = new ProgramAdapter(this, mImageFetcher);

		mProgramList.setAdapter(mProgramAdapter);
		mProgramList.setOnItemClickListener(this);
		mProgramList.setOnItemSelectedListener(this);
		
		// 设置gridview子项的宽度，以及子项之间的间距
		mColumnWidth = com.alvilin.ui.ViewScaler.scaleWidth(getResources().getDimensionPixelSize(R.dimen.subject_program_column_width));
		// Spacing is scaled the same way as the column width, keeping the width formula in
		// refreshProgramList consistent.
		mSpacing = com.alvilin.ui.ViewScaler.scaleWidth(getResources().getDimensionPixelSize(R.dimen.subject_program_list_h_spacing));
		mProgramList.setHorizontalSpacing(mSpacing);
		mProgramList.setColumnWidth(mColumnWidth);
		
		mScrollView.setOnScrollListener(this);
	}
	
	private void loadData() {
        executeLoadTask();
    }

    private void executeLoadTask() {
		LogUtil.t(TAG, "executeSearchTask()");
        
		// Only one load runs at a time: an unfinished task is cancelled first, and if it can be
		// neither cancelled nor is already cancelled, no new load starts.
		if (mLoadTask != null && mLoadTask.getStatus() != AsyncTask.Status.FINISHED) {
			LogUtil.t(TAG, "Query already running attempting to cancel: " + mLoadTask);
			if (!mLoadTask.cancel(true) && !mLoadTask.isCancelled()) {
				LogUtil.t(TAG, "Unable to cancel task? Notifying the user.");
				return;
			}
		}
		
		mLoadTask = (LoadTask) new LoadTask().execute();
	}
    
    /**
     * 异步加载专题数据的任务
     */
    private final class LoadTask extends AsyncTask<Void, Void, Object> {

		@Override
		protected Object doInBackground(Void... params) {
			return loadSubjects();
		}

		@Override
		protected final void onPostExecute(Object result) {
			// doInBackground returns only a SubjectDetail or null, so this cast holds.
			SubjectDetail r = (SubjectDetail) result;
			super.onPostExecute(r);
			
			mLoadingView.hideLoading();
			
			// The empty tip appears only when the grid shows nothing and the load failed; any
			// other case goes to putSearchResultInAdapter, which ignores null or empty results.
			if(mProgramList.getCount() == 0 && r == null) {
				// show empty tips
				Resources res = getResources();
	            String tips;
	            // The tip tells a missing network apart from a server-side failure.
	            if (!SystemUtil.isNetworkConnected(SubjectActivity.this)) {
	            	tips = res.getString(R.string.conn_failed);
	            } else {
	            	tips = res.getString(R.string.server_error);
	            }
	            mTips.setText(tips);
	            mTips.setVisibility(View.VISIBLE);
			} else {
				// display data
				putSearchResultInAdapter(r);
			}
		}

		@Override
		protected final void onPreExecute() {
			super.onPreExecute();
			mLoadingView.setInfoText(getString(R.string.program_list_load_prompt));
		}
		
    	private SubjectDetail loadSubjects() {
    		SubjectDetail r = null;
    		try {
				// UrlParamsModel.init runs before the API call; any exception leaves r null, which
				// onPostExecute treats as a failure.
				com.alvilin.critical.urlparams.UrlParamsModel.init();
				
				r = com.alvilin.common.api.SubjectApi.loadSubject(mSubjectId);
			} catch (Exception e) {
				e.printStackTrace();
			}
    		return r;
    	}
    	
    }
    
	private void putSearchResultInAdapter(SubjectDetail r) {
		// A null or empty program list leaves the current items and background untouched.
		if (r != null && r.programs != null && r.programs.size() > 0) {
			// display data
			mProgramAdapter.setItems(r.programs);
			setBackgroundUrl(r.background, r.foreground);
			refreshProgramList();
        }
	}
	
	private void refreshProgramList() {
		// Width holds n columns, n-1 gaps and both paddings; for 5 items, column 200, spacing 20,
		// paddings 40: 5*220+40+40-20 = 1160, so all items fit in one row inside the scroll view.
		int width = mProgramAdapter.getCount() * (mColumnWidth + mSpacing) + mPaddingLeft + mPaddingRight - mSpacing;
		FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(width, FrameLayout.LayoutParams.WRAP_CONTENT);
		mProgramList.setLayoutParams(layoutParams);
		
		// 延时刷新节目图像
		mHandler.sendEmptyMessageDelayed(MSG_REFRESH_IMG, DELAYED_REFRESH);
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		if(parent != null && view != null) {
			int[] location = new int[2];
			view.getLocationOnScreen(location);
			int width = view.getWidth();
			int scrollX = 0;
			// Item left of the left padding: scroll left by the overlap, e.g. left edge 10 with
			// padding 40 gives -30.
			if(location[0] < mPaddingLeft) {
				scrollX = location[0] - mPaddingLeft;
			} else if(location[0] + width + mSpacing > mDisplayWidth) {
				// Item plus spacing past the right edge: scroll so it ends at the right padding;
				// e.g. width 1920, padding 40, item 200, spacing 20, left edge 1800: 1800-1660 =
				// 140.
				scrollX = location[0] - (mDisplayWidth - mPaddingRight - width - mSpacing);
			}
			// scrollX stays 0 when the item is already fully visible.
			mScrollView.smoothScrollBy(scrollX, 0);
			
			// sync solid background layout
			mBackground.setOffset(position);
		}
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
	}

	public int getPreviewMode() {
		return 1;
	}

	/**
	 * 当专题 program list 滚动时响应，刷新program的图像；只刷新可见的view
	 */
	@Override
	public void onScrolled() {
		refreshProgramListImg();
	}
	
	private void refreshProgramListImg() {
		// Covers only the child views the grid currently holds.
		int count = mProgramList.getChildCount();
		for (int i = 0; i < count; i++) {
			ProgramItem item = (ProgramItem) mProgramList.getChildAt(i);
			item.refreshImg(mDisplayWidth, mPaddingLeft, mSpacing);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		ProgramInfo program = (ProgramInfo) parent.getItemAtPosition(position);
        LogUtil.t(TAG, "onItemClick:" + program.id);
        // Items with categoryId 0 do nothing when clicked.
        if (program.categoryId != 0) {
        	Bundle extras = new Bundle();
        	extras.putString("intent.extra.PRE_PAGE", "topic");
        	extras.putString("intent.extra.pre_info", program.title);
        	ProgramUtil.openProgramInfoActivity(this, program, extras);
        }
	}

	/**
	 * Differs from ProgramItemAdapter only in the item layout it inflates.
	 */
	final class ProgramAdapter extends ProgramItemAdapter {

		public ProgramAdapter(Context context, ImageFetcher fetcher) {
			super(context, fetcher);
		}

		@Override
		protected final int getLayoutId() {
			return R.layout.subject_program_item;
		}
		
	}

}
