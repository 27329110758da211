/*
 * Shows one category's programs in a grid and pages them in from the network as the user moves
 * through it. onCreate reads the category id, title and API URL from the launching intent, and
 * init posts a load request to a private work thread. There loadData fetches the page named by
 * mPageParams and hands the list to the main-thread handler, which either shows an empty-result
 * message or appends the items to the adapter. Selecting or touch-scrolling near the end calls
 * loadNextPage, which clears mAllowRequest, raises the page number and posts another load; only a
 * non-empty page sets mAllowRequest again. A static preload thread fetches images just beyond the
 * visible rows and requests the following page ahead of time, while holding an up or down key
 * switches to a preview mode that skips image preloading.
 */
package com.alvilin.section;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.alvilin.common.activity.AlvilinActivity;
import com.alvilin.common.api.VideoHttpApi;
import com.alvilin.common.api.impl.types.EpisodeList;
import com.alvilin.common.api.impl.types.ProgramInfo;
import com.alvilin.base.util.SystemUtil;
import com.alvilin.common.image.ImageFetcher;
import com.alvilin.common.widget.LoadIcon;
import app.display.scale.ScaleUtil;
import com.alvilin.livevideo.R;
import com.alvilin.livevideo.data.PreloadParams;
import com.alvilin.livevideo.util.PageParams;
import com.alvilin.livevideo.widget.ProgramGridAdapter;
import com.alvilin.livevideo.widget.ProgramItemClickListener;

import java.util.HashMap;
import java.util.List;

public class SectionProgramListActivity extends AlvilinActivity implements
        AbsListView.OnScrollListener, AdapterView.OnItemSelectedListener {
    private static final String TAG = "SectionProgramListActivity";

    /**
     * Used both as the page size of each request and as the minimum item count before touch
     * scrolling to the bottom asks for another page.
     */
    private static final int _PAGE_SIZE = 96;
    /**
     * Replaced in init by the real parameters; loadNextPage then changes the page of that same
     * object, which loadData and preloadData read from their own threads.
     */
    private PageParams mPageParams = new PageParams.PageParamsBuilder().build();

    /**
     * Created and started in init and quit in onDestroy; its handler runs loadData so the network
     * call stays off the main thread.
     */
    private HandlerThread mWorkThread;
    private LoadDataHandler mWorkHandler;
    
    private int mCategoryId;
    private GridView mProgramList;
    private TextView mTextView;
    private TextView mEmptyResult;
    private LoadIcon mLoadIcon;
    private ImageFetcher mImageFetcher;
    private ProgramGridAdapter mProgramAdapter;
    private String mTitle;
    private String mApiUrl;

    private static final int FIRST_PAGE = 1;

    /**
     * Codes for the three handlers: the load code goes to mWorkHandler, the preload codes to
     * mHandler, and the update and refresh codes to mMainHander.
     */
    private static final int MSG_LOAD_DATA = 545;
    private static final int MSG_PRELOAD_DATA = 546;
    private static final int MSG_UPDATE_SEARCH_RESULT = 547;
    private static final int MSG_REFRESH_ALL_GRIDVIEW = 548; // 长按键加速刷新界面
    private static final int MSG_PRELOAD_IMAGE = 549;
    
    /**
     * How many positions past the visible edge an image preload covers.
     */
    private static final int PRELOAD_NUM = 6;
    /**
     * How close, in items, the selection must come to the end of the loaded list before the next
     * page is requested.
     */
    private static final int SEARCH_NEXT_PAGE_INDEX = 36;
    
    /**
     * Sent as the choices of every page request; nothing in this class puts entries in it.
     */
    HashMap<String, Object> mLocalParams = new HashMap<String, Object>();

    // 0: normal, 1: fast forward preview
    private int mPreviewMode = 0;

    /**
     * Last selected position seen in normal mode; comparing the new position with it gives the
     * preload direction.
     */
    private int mPreviousSelectPosition = 0;
    // 0: forward, 1: backward
    private int mPreloadDirection = 0;
    /**
     * Static, so every instance of this activity shares one preload thread, started once when the
     * class loads; mHandler below runs on its looper.
     */
    private static HandlerThread mPreloadThread = new HandlerThread(
            "SectionPreloadThread");

    static {
        mPreloadThread.start();
    }

    /**
     * True while another page may be requested; loadNextPage sets it false and
     * putSearchResultInAdapter sets it true only after adding a non-empty page.
     */
    private Boolean mAllowRequest = true;

    // 异步线程，主要用于网络请求数据，以及预加载图片
    private Handler mHandler = new Handler(mPreloadThread.getLooper()) {
        public final void handleMessage(Message msg) {
            switch (msg.what) {
            case MSG_PRELOAD_DATA:
                preloadData();
                break;
            case MSG_PRELOAD_IMAGE:
                // The range comes from onItemSelected; the adapter turns it into image URLs, and
                // the first URL is passed on beside the whole list.
                PreloadParams value = (PreloadParams) msg.obj;
                List<String> preloadUrls = mProgramAdapter.getPreloadUrls(value.startPosition,
                        value.endPosition, value.direction);
                if (preloadUrls != null && preloadUrls.size() > 0) {
                    mImageFetcher.preloadImage(preloadUrls.get(0), preloadUrls);
                }
                Log.v(TAG, "handle MSG_PRELOAD message");
                break;

            default:
                Log.w(TAG, "unknown message: " + msg.what);
                break;
            }
        }
    };

    // 主线程handler，用于操作主界面
    private Handler mMainHander = new Handler() {
        public final void handleMessage(Message msg) {
            switch (msg.what) {
            case MSG_UPDATE_SEARCH_RESULT:
                // loadData always puts an EpisodeList or null into obj.
                updateSearchResult((EpisodeList<ProgramInfo>) msg.obj);
                break;
            case MSG_REFRESH_ALL_GRIDVIEW:
                // 结束快进预览的应通知adapter清空页响应状态
                endFastForwardMode();
                break;
            }
        }
    };

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_section_program_list);
        mImageFetcher = ImageFetcher.getImageFetcher(this);
        Intent i = getIntent();
        // Defaults to category 1 when the intent has no id; the title and API URL have no default
        // and may be null.
        mCategoryId = i.getIntExtra(Intent.EXTRA_UID, 1);
        mTitle = i.getStringExtra("intent.extra.LALEB");
        mApiUrl = i.getStringExtra("intent.extra.api_url");

        init();
    }

    private void init() {
        initView();

        // Unlike the shared preload thread, each activity instance gets its own work thread.
        mWorkThread = new HandlerThread("section_loaddata_thread");
        mWorkThread.start();
        mWorkHandler = new LoadDataHandler(mWorkThread.getLooper());
        // The grid is still empty here, so this shows the loading icon before the first request.
        showLoadPrompt();
        // The page starts at 0, and loadNextPage increments it before each later request: the first load
        // fetches page 0 and the next one page 1.
        mPageParams = new PageParams.PageParamsBuilder().setCategoryId(
                mCategoryId).setPage(0).setPageSize(_PAGE_SIZE)
                .setChoices(mLocalParams).build();
        mWorkHandler.sendEmptyMessage(MSG_LOAD_DATA);
    }
    
    private void initView() {
        mTextView = (TextView) findViewById(R.id.top_title);
        mEmptyResult = (TextView) findViewById(R.id.empty_result);
        mProgramList = (GridView) findViewById(R.id.program_list);
        mLoadIcon = (LoadIcon) findViewById(R.id.load_icon);
        mProgramAdapter = new SectionProgramAdapter(this, mImageFetcher);
        mProgramList.setAdapter(mProgramAdapter);
        mProgramList.setOnItemClickListener(new ProgramItemClickListener(this));
        mProgramList.setOnItemSelectedListener(this);
        mProgramList.setOnScrollListener(this);

        // Spacing is read from dimension resources and scaled, vertical by height and horizontal
        // by width.
        int vSpacing = (int) this.getResources().getDimension(
                R.dimen.spl_item_spacing_v);
        vSpacing = ScaleUtil.scaleHeight(vSpacing);
        int hSpacing = (int) this.getResources().getDimension(
                R.dimen.spl_item_spacing_h);
        hSpacing = ScaleUtil.scaleWidth(hSpacing);
        mProgramList.setHorizontalSpacing(hSpacing);
        mProgramList.setVerticalSpacing(vSpacing);
        mTextView.setText(mTitle);
    }

    protected void onDestroy() {
        super.onDestroy();
        // Pending loads are removed and the work thread quit; only pending messages are removed
        // from the shared preload thread, which keeps running.
        mImageFetcher.cleanPreloadImage();

        if (mWorkHandler != null) {
            mWorkHandler.removeCallbacksAndMessages(null);
        }

        if (mWorkThread != null) {
            mWorkThread.quit();
        }
        mHandler.removeCallbacksAndMessages(null);
        System.gc();
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Only up and down keys change the preview mode, and every event still goes to the default
        // dispatch so the grid moves as usual.
        switch (event.getKeyCode()) {
        case KeyEvent.KEYCODE_DPAD_UP:
        case KeyEvent.KEYCODE_DPAD_DOWN:
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                // A repeat count above zero means the key is held; each repeat pushes the 300 ms
                // refresh back, so it fires only once repeats stop for that long. A first press
                // returns to normal mode.
                if (event.getRepeatCount() > 0) {
                    mPreviewMode = 1;
                    mMainHander.removeMessages(MSG_REFRESH_ALL_GRIDVIEW);
                    mMainHander.sendEmptyMessageDelayed(
                            MSG_REFRESH_ALL_GRIDVIEW, 300);
                } else {
                    mPreviewMode = 0;
                }
            } else if (event.getAction() == KeyEvent.ACTION_UP) {
                // Releasing the key ends preview at once and cancels the pending refresh.
                if (mPreviewMode == 1) {
                    endFastForwardMode();
                }
            }
            break;
        default:
            break;
        }
        return super.dispatchKeyEvent(event);
    }

    public void onItemSelected(AdapterView<?> parent, View view, int position,
            long id) {
        int startPosition = 0;
        int endPosition = 0;

        // In preview mode image preloading is skipped, but the paging check below still runs.
        if (mPreviewMode == 0) {
            startPosition = mProgramList.getFirstVisiblePosition();
            endPosition = mProgramList.getLastVisiblePosition();

            // preload the items just beyond the visible range
            if (position >= mPreviousSelectPosition) {
                mPreloadDirection = 0;
                startPosition = endPosition;
                endPosition += PRELOAD_NUM;
            } else {
                mPreloadDirection = 1;
                endPosition = startPosition;
                startPosition -= PRELOAD_NUM;
            }
            mPreviousSelectPosition = position;

            Message msg = mHandler.obtainMessage(MSG_PRELOAD_IMAGE,
                    new PreloadParams(startPosition, endPosition,
                            mPreloadDirection));
            // Removing before sending keeps only the newest range queued, so quick selection
            // changes do not pile up preloads.
            mHandler.removeMessages(MSG_PRELOAD_IMAGE);
            mHandler.sendMessage(msg);
        }

        int count = parent.getCount();

        // filter more request
        if (mAllowRequest && count - position < SEARCH_NEXT_PAGE_INDEX) {
            loadNextPage();
        }
    }

    public void onNothingSelected(AdapterView<?> arg0) {

    }

    public void onScrollStateChanged(AbsListView view, int scrollState) {
        return;
    }

    public void onScroll(AbsListView view, int firstVisibleItem,
            int visibleItemCount, int totalItemCount) {
        // Fires only when the last item is on screen and at least one full page of 96 items is
        // loaded, so a short first page never asks for more.
        if (view.isInTouchMode()
                && firstVisibleItem + visibleItemCount == totalItemCount
                && totalItemCount >= _PAGE_SIZE) {
            Log.d(TAG, "========================00this" + firstVisibleItem
                    + ":" + visibleItemCount + ":" + totalItemCount);
            if (mAllowRequest) {
                loadNextPage();
            }
        }
    }

    public int getPreviewMode() {
        return mPreviewMode;
    }

    /**
     * Reached from the delayed refresh message or on key release; removing the pending refresh
     * first keeps the images from being redrawn twice.
     */
    private void endFastForwardMode() {
        mMainHander.removeMessages(MSG_REFRESH_ALL_GRIDVIEW);
        mPreviewMode = 0;
        mProgramAdapter.refreshImages(mProgramList);
        Log.v(TAG, "finish fast forward preview mode");
    }

    private void loadNextPage() {
        // Cleared before posting so selection and scroll callbacks cannot queue another page
        // meanwhile; an empty or failed page leaves it false, which stops paging.
        mAllowRequest = false;
        mPageParams.setPage(mPageParams.getPage() + 1);
        showLoadPrompt();
        mWorkHandler.sendEmptyMessage(MSG_LOAD_DATA);
    }

    /**
     * 网络请求时，展示等待页面
     */
    protected void showLoadPrompt() {
        // 列表为空时，直接展示等待页面
        if (mProgramList.getCount() == 0) {
            // Once items are shown, later pages load without the icon.
            mLoadIcon.showLoading(getString(R.string.program_list_load_prompt));
        }
        if (mEmptyResult.getVisibility() == View.VISIBLE) {
            mEmptyResult.setVisibility(View.INVISIBLE);
        }
    }

    private void updateSearchResult(EpisodeList<ProgramInfo> searchResult) {
        if (mLoadIcon.getVisibility() == View.VISIBLE) {
            mLoadIcon.hideLoading();
        }

        // The empty message appears only when the grid has no items and this page brought none; an
        // empty later page changes nothing visible.
        if (mProgramList.getCount() == 0
                && (searchResult == null || searchResult.size() == 0)) {
            mEmptyResult.setVisibility(View.VISIBLE);
            String emptyString = "";
            Resources resource = getResources();
            emptyString = resource.getString(R.string.not_content_accord);
            // No network takes priority, then a null result, which loadData sends after an
            // exception or a null reply; a reachable server with an empty list keeps the
            // no-content text.
            if (!SystemUtil.isNetworkConnected(this)) {
                emptyString = resource.getString(R.string.conn_failed);
            } else if (searchResult == null) {
                emptyString = resource.getString(R.string.server_error);
            }
            mEmptyResult.setText(emptyString);
        } else {
            putSearchResultInAdapter(searchResult);
        }
    }

    private void putSearchResultInAdapter(EpisodeList<ProgramInfo> searchResult) {
        if (null == searchResult || searchResult.isEmpty()) {
            return;
        }

        if (searchResult.size() > 0) {
            // Items are appended to those already in the adapter; re-enabling requests here is
            // what lets the next page be asked for.
            mProgramAdapter.addItems(searchResult);
            mAllowRequest = true;
        } else {
            mAllowRequest = false;
        }
    }

    /**
     * 网络请求数据
     */
    public void loadData() {
        // Runs on the work thread. Even after a failed or thrown request a message with null is
        // posted, so the main thread still clears the loading icon.
        EpisodeList<ProgramInfo> programs = null;
        VideoHttpApi api = VideoHttpApi.getInstance();
        try {
            programs = api.fetchProgramsByPath(mApiUrl, mPageParams.getCategoryId(),
                    mPageParams.getPage(), mPageParams.getPageSize(), mPageParams.getChoices(),
                    isSports());

            if (programs != null && programs.size() > 0) {
                // Only a non-empty page triggers a request for the page after it; removing first
                // collapses repeated triggers into one.
                mHandler.removeMessages(MSG_PRELOAD_DATA);
                mHandler.sendEmptyMessage(MSG_PRELOAD_DATA);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        Message msg = new Message();
        msg.what = MSG_UPDATE_SEARCH_RESULT;
        msg.obj = programs;
        mMainHander.sendMessage(msg);
    }

    public void preloadData() {
        try {
            VideoHttpApi api = VideoHttpApi.getInstance();
            // Asks for the page after the current one with the same category, size and choices;
            // exceptions are printed and dropped.
            api.fetchProgramsByPath(mApiUrl, mPageParams.getCategoryId(),
                    mPageParams.getPage() + 1, mPageParams.getPageSize(), mPageParams.getChoices(),
                    isSports());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private boolean isSports() {
        return false;
    }

    /**
     * The grid adapter used by this screen, differing only in its item layout.
     */
    final class SectionProgramAdapter extends ProgramGridAdapter {

        public SectionProgramAdapter(Context ctx, ImageFetcher imageFetcher) {
            super(ctx, imageFetcher);
        }

        @Override
        protected final int getLayoutResId() {
            return R.layout.section_program_item;
        }

    }

    /**
     * Messages run in order on the work thread's single looper, so loads run one at a time; only
     * MSG_LOAD_DATA is acted on.
     */
    private final class LoadDataHandler extends Handler {
        public LoadDataHandler(Looper loop) {
            super(loop);
        }
        
        public final void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_LOAD_DATA:
                    loadData();
                    break; 
                default:
                    break;
            }
        }
        
    }
}
