/*
 * Shows the programs of one category in a grid, with a top recommendation strip, a filter popup
 * and an optional VIP button. Data requests go through a ProgramListController, and its callbacks
 * (onNotifyDatas, onResponseError) turn each result into a message for a handler on the main
 * looper. Paging starts from onItemSelected when keys move focus and from onScroll in touch mode.
 * Both are gated by mAllowRequest, which is cleared when a page is requested and set again when a
 * result reaches the adapter. Exposure (PV) statistics go through a second handler on a shared
 * background thread: each visible range is compared with the last reported one, and only the new
 * positions are reported after a delay. Filter choices are saved per category in ChoiceHistory on
 * pause and restored when the filter popup opens.
 */
package com.alvilin.livevideo;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alvilin.account.UserInfoChangeListener;
import com.alvilin.account.VideoAccountCenter;
import com.alvilin.account.VipInfo;
import com.alvilin.base.setting.OnlineParamsLoader;
import com.alvilin.base.util.CollectionUtil;
import com.alvilin.common.util.JsonUtil;
import com.alvilin.base.util.LogUtil;
import com.alvilin.base.util.StringUtil;
import com.alvilin.base.util.SystemUtil;
import com.alvilin.common.activity.MediaInfoActivity;
import com.alvilin.common.api.impl.types.ItemList;
import com.alvilin.common.api.impl.types.Video;
import com.alvilin.common.application.ServiceBindHelper;
import com.alvilin.common.imageloader.ImageListAdapter;
import com.alvilin.common.imageloader.ImageLoaderManager;
import com.alvilin.common.util.ProgramUtil;
import com.alvilin.common.widget.LoadingView;
import com.alvilin.datacenter.statistic.StatisticUtils;
import com.alvilin.datacenter.statistic.custom.HomePageStatistics;
import com.alvilin.datacenter.statistic.custom.PathStatistics;
import com.alvilin.livevideo.adapter.ProgramListAdapter;
import com.alvilin.livevideo.controller.ProgramListController;
import com.alvilin.livevideo.program.ProgramScrollView;
import com.alvilin.livevideo.program.model.RecommendList;
import com.alvilin.livevideo.util.ChoiceHistory;
import com.alvilin.livevideo.util.PageParams;
import com.alvilin.livevideo.util.PvCollectListRange;
import com.alvilin.livevideo.util.RateLimiter;
import com.alvilin.livevideo.widget.BuyVipButton;
import com.alvilin.livevideo.widget.CategoryList;
import com.alvilin.livevideo.widget.DeleteChoiceTextView;
import com.alvilin.livevideo.widget.FilterLabelItemView;
import com.alvilin.livevideo.widget.FilterLabelsLayout;
import com.alvilin.livevideo.widget.ProgramListTopLinear;
import com.alvilin.livevideo.widget.ProgramTopRecommendView;
import com.alvilin.livevideo.widget.SlideGridView;
import com.alvilin.plugincenter.misc.statistic.CollectConfig;
import com.alvilin.plugincenter.misc.statistic.StatisticEventBuilder;
import com.alvilin.plugincenter.misc.statistic.event.StatisticEvent;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

import app.display.scale.ScaleUtil;
import com.bumptech.glide.d.g;

public class ProgramListActivity extends MediaInfoActivity implements
        AdapterView.OnItemSelectedListener, AdapterView.OnItemClickListener,
        ProgramTopRecommendView.OnRecommendItemClickListener,
        ProgramListController.ProgramListCallback,
        ProgramTopRecommendView.OnRecommendVisibilityListener,
        ImageListAdapter.ScrollListener, SlideGridView.LastSelectionListener {
    /**
     * Filter and paging state for the current category: chosen filter values keyed by filter tag,
     * the labels shown in the top bar, the checked position per tag for the popup, and the
     * PageParams query built from them. choiceClicked can swap all three maps for the ones held by
     * ChoiceHistory, so they are not always the instances created in the constructor.
     */
    static class FilterState {
        int categoryId;// 从Intent传入的分类id
        HashMap<String, Object> choices;// only store the choice id
        HashMap<String, String> choiceLabels;// logic button only store
                                             // button.getText()
        HashMap<String, Integer> checkedPositions;// text and checkedItemPosition
        PageParams query;
        // 节目总数.
        int pageCount;

        String title;

        /**
         * Starts with empty maps and a query from a default builder; loadDefaultData later
         * replaces the query with one that has the category, page size and first page set.
         */
        private FilterState() {
            PageParams.PageParamsBuilder paramsBuilder = new PageParams.PageParamsBuilder();
            query = new PageParams(paramsBuilder);
            choices = new HashMap<String, Object>();
            choiceLabels = new HashMap<String, String>();
            checkedPositions = new HashMap<String, Integer>();
        }
    }

    /**
     * Paging state for tag searches. executeTagTasks resets page to FIRST_PAGE, and searchNextPage
     * advances it while mIsInCommendStatus is true.
     */
    static class TagState {
        String tag;
        /** current page for tag task. */
        int page = 1;
    }

    private static final String TAG = "ProgramListActivity";

    /**
     * Message codes for mHandler. Every send through sendUiMessageDelay first removes a pending
     * message with the same code, so at most one message of each kind waits in the queue.
     */
    private static final int MSG_UPDATE_SEARCH_RESULT = 1;

    private static final int MSG_REFRESH_SEARCH_UI = 2;

    private static final int MSG_REFRESH_FILTER_LABEL = 3;

    private static final int MSG_REFRESH_ALL_GRIDVIEW = 4;

    private static final int MSG_REFRESH_FETCHER = 5;

    private static final int MSG_PRELOAD_IMAGE = 0;

    /**
     * Action codes for mPreloadHandler. They share its queue with MSG_PRELOAD_IMAGE, and each send
     * cancels a pending message with the same action.
     */
    private static final int ACTION_COLLECT_RECOMMEND_PV = 4097;
    private static final int ACTION_COLLECT_PV = 4098;
    private static final int ACTION_PRE_COLLECT_PV = 4099;

    /** first page for queries and pagination. */
    private static final int FIRST_PAGE = 1;
    
    /**
     * Passed to the adapter's createScrollListener, which builds the grid's scroll listener.
     */
    private static final int PRELOAD_NUM = 6;

    /**
     * A next page is requested when the focused position is fewer than this many items from the
     * end of the loaded data. For example, with 200 items loaded, focus at 171 leaves 29 and
     * triggers a load, while focus at 170 leaves 30 and does not.
     */
    private static final int SEARCH_NEXT_PAGE_INDEX = 30;

    /**
     * Bound to the main looper. releaseUiHandler sets it to null, which is why every sender checks
     * for null first.
     */
    private Handler mHandler = new ProgramListHandler(this, Looper.getMainLooper());

    /**
     * Can use the static thread's looper because the static initializer has already started the
     * thread before any instance is built; getLooper waits until that looper is prepared.
     */
    private Handler mPreloadHandler = new PreloadHandler(this, mPreloadThread.getLooper());

    /**
     * Started once in the static initializer and shared by every instance of the activity;
     * onDestroy only clears this instance's handler and its queued messages.
     */
    private static HandlerThread mPreloadThread = new HandlerThread(
            "PreloadThread");
    
    static {
        mPreloadThread.start();
    }

    private RelativeLayout mProgramMainView;

    /**
     * updateSearchResult passes this to setRecommendProgram once list results arrive and the
     * recommend view still has no data.
     */
    List<Video> mRecommendData;
    // 所有movies的grid.
    protected SlideGridView mProgramList;

    private PopupWindow mChoicePop;

    private LoadingView mLoading;

    private TextView mEmptyResult;

    CategoryList mCategoryList;

    protected ProgramListTopLinear mTopLinear;

    FilterLabelsLayout mFilterLabelsLayout;

    ProgramTopRecommendView mRecommendView;

    private DeleteChoiceTextView mDeleteChoice;

    ProgramScrollView mProgramScrollView;

    /**
     * Shared by the filter popup, the paging code and ChoiceHistory saving; its categoryId is set
     * by setVipView before the controller is built.
     */
    FilterState mHolder = new FilterState();

    private TagState mTagHolder = new TagState();

    /**
     * Left label attached to statistics. PV messages carry the value it had when they were
     * scheduled, and collectPVEvent drops a message whose label no longer matches.
     */
    String mCurrentSubType = "";
    /**
     * When non-empty and mSubTypeAction is "search", onResume restores mCurrentSubType from this
     * value.
     */
    String mOldSubType = "";
    
    String mSubTypeAction = "";

    /**
     * Paging gate: searchNextPage sets it to false, and putSearchResultInAdapter sets it back to
     * true for any result, including an empty or null one.
     */
    private Boolean mAllowRequest = true;

    // store previous collected range record
    private final PvCollectListRange mLastPVCollectListRange =
            new PvCollectListRange();
    /**
     * Range that the scheduled ACTION_COLLECT_PV covers; collectPVEvent copies it into
     * mLastPVCollectListRange after reporting. It is null while nothing is scheduled.
     */
    private PvCollectListRange mPendingPVCollectListRange;
    /**
     * Starting at -1 makes the first onScroll count as a change and schedule a PV pre-collect.
     * onSelectionDown also reads mScrollLastCount as the number of visible items.
     */
    private int mScrollLastFirstIndex = -1;
    private int mScrollLastCount = -1;

    /**
     * Set to 1 when an up/down key event passes the rate limiter in dispatchKeyEvent, and back to
     * 2 by endFastForwardMode; getPreviewMode exposes it.
     */
    private int mPreviewMode = 2;
    /**
     * Size and time arguments for the RateLimiter built in onCreate.
     */
    private static final int KEYEVENT_SIZE = 5;
    private static final int KEYEVENT_TIME = 800;
    private RateLimiter mTeleControllerKeyEvent;

    /**
     * Keeps the top recommend PV from being scheduled more than once while the recommend view
     * stays visible; it is cleared when the view hides or in resetCollectPVEvent.
     */
    private boolean mRecommendCollected;
    
    /** Whether we paused to open a program page. */
    private boolean mPauseForProgram;

    private TextView mLogoText;

    // 页面上Grid的一页数据量.
    private int _PAGE_SIZE = getProgramsPageSize();

    BuyVipButton mVipButton;

    /**
     * Read from the intent with a default of 0, and 3 is remapped to 95. A non-zero value shows
     * the VIP button whatever the category.
     */
    int mVipType = 0;

    /**
     * Captured once in initProgramList. loadPrograms ORs it into the empty-result flag it sends to
     * the controller.
     */
    boolean mIsTouchMode = false;
    /** 节目页面是否已经加载过数据 */
    private volatile boolean mIsLoadFinished = false;

    /**
     * When set, its method field overrides the default "get" HTTP method for list and tag
     * requests.
     */
    RecommendList.RecommendItem mCurrentLabelListItem;
    
    /**
     * The LABEL extra from the intent, used both as the visible title and as the page name in list
     * statistics.
     */
    String mThisLabel;

    /**
     * onCreate builds this with the category id. getController builds one with the single-argument
     * constructor only if it is still null, for example after onDestroy has released it.
     */
    ProgramListController mController;
    boolean mShowVipButton = false;

    Context mContext = null;

    /**
     * True after a tag search (loadClassifyLabelPrograms) and false after a filter query
     * (loadPrograms); searchNextPage uses it to decide which page counter to advance.
     */
    private boolean mIsInCommendStatus = false;
    
    /**
     * Registered with VideoAccountCenter only when the VIP button is shown, but onDestroy removes
     * it in every case.
     */
    private UserInfoChangeListener mUserStatusListener =
            new VipStateListener(this);

    final ProgramListController getController() {
        if (mController == null) {
            mController = new ProgramListController(this);
        }
        return mController;
    }
    
    /**
     * Falls back to "get" when no label list item has been chosen.
     */
    private String getCurrentHttpMethod() {
        if (null != mCurrentLabelListItem) {
            return mCurrentLabelListItem.method;
        } else {
            return "get";
        }
    }

    /**
     * Requests the filter labels and the program detail for the category, then builds the list
     * query: order 0, FIRST_PAGE, the online page size and the current choices. It does not
     * request the program list itself.
     */
    private void loadDefaultData() {
        if (mHolder == null) {
            return;
        }
        getController().requestLabelFilteredPrograms(mHolder.categoryId, null);
        getController().requestProgramDetail(mHolder.categoryId);
        PageParams.PageParamsBuilder paramsBuilder = new PageParams.PageParamsBuilder();
        paramsBuilder.setCategoryId(mHolder.categoryId);
        paramsBuilder.setOrderBy(0);
        paramsBuilder.setPage(FIRST_PAGE);
        paramsBuilder.setPageSize(_PAGE_SIZE);
        paramsBuilder.setChoices(mHolder.choices);
        mHolder.query = paramsBuilder.build();
    }

    @Override
    protected boolean checkIntentForMainActivity() {
        return true;
    }

    /**
     * Reads the category, VIP type and label from the intent and decides whether the VIP button is
     * shown. It must run before the controller is created in onCreate, because it is the method
     * that sets mHolder.categoryId. A missing CATEGORY_ID extra gives category 1.
     */
    private void setVipView() {
        Intent intent = getIntent();
        int categoryId = SystemUtil.getIntExtra(intent,
                "intent.extra.CATEGORY_ID", 1);
        // The online switch is consulted only for categories 1, 2 and 4; for other categories
        // mShowVipButton stays false, so the button then depends only on mVipType.
        if (categoryId == 1
                || categoryId == 2
                || categoryId == 4) {
            mShowVipButton = OnlineParamsLoader.getInt("show_buy_vip_button") == 1;
        }
        mVipType = SystemUtil.getIntExtra(
                getIntent(), "intent.extra.VIP_TYPE", 0);
        if (mVipType == 3) {
            mVipType = 95;
        }
        mLogoText = (TextView) findViewById(R.id.logo_text);
        mVipButton = (BuyVipButton) findViewById(R.id.vip_button);

        mThisLabel = SystemUtil.getStringExtra(getIntent(),
                "intent.extra.LABEL");
        Log.d(TAG, "setVipView: extra label : " + mThisLabel);
        mLogoText.setText(mThisLabel);

        // The button is hidden only when both the VIP type is 0 and the online switch is off.
        // Otherwise its text is set, its click listener attached, and account changes observed so
        // the text can follow VIP status.
        if (mVipType == 0 && (!mShowVipButton)) {
            mVipButton.setVisibility(View.GONE);
        } else {
            setVipButtonInfo();
            mVipButton.setOnClickListener(mVipBtnClickListener);
            // 用户信息回调接口
            VideoAccountCenter.addAccountObserver(mUserStatusListener);
        }
        // Set last; onCreate reads it on the very next line to construct the controller.
        mHolder.categoryId = categoryId;
    }

    /**
     * Turns controller error codes into UI messages with no object. Types 1 and 6 both post the
     * search-result update and type 4 the filter-label refresh; any other type is ignored.
     */
    @Override
    public void onResponseError(int type) {
        Log.e(TAG, "onResponseError   type = " + type);
        switch (type) {
            case 1 : {
                // Search
                sendUiMessageDelay(MSG_UPDATE_SEARCH_RESULT, 0);
            }
                break;

            case 4 : {
                sendUiMessageDelay(MSG_REFRESH_FILTER_LABEL, 0);
            }
                break;

            case 6 : {
                sendUiMessageDelay(MSG_UPDATE_SEARCH_RESULT, 0);
            }
                break;

            default :
                break;
        }
    }

    /**
     * Routes controller data to UI messages by type: 1 and 6 to the search-result update, 4 to the
     * filter labels, 5 to the search UI and 2 to the fetcher refresh. Null data is dropped before
     * any message is sent. Because each send removes a pending message with the same code, a newer
     * result of a kind replaces an older one not yet handled.
     */
    @Override
    public void onNotifyDatas(int dataType, Object data) {
        if (data == null) {
            return;
        }
        switch (dataType) {
            case 1 : {
                sendUiMessageDelay(MSG_UPDATE_SEARCH_RESULT, data, 0);
            }
                break;

            case 4 : {
                sendUiMessageDelay(MSG_REFRESH_FILTER_LABEL, data, 0);
            }
                break;

            case 5 : {
                sendUiMessageDelay(MSG_REFRESH_SEARCH_UI, data, 0);
            }
                break;

            case 6 : {
                sendUiMessageDelay(MSG_UPDATE_SEARCH_RESULT, data, 0);
            }
                break;

            case 2 : {
                sendUiMessageDelay(MSG_REFRESH_FETCHER, data, 0);
            }
                break;

            default :
                break;
        }

    }

    /**
     * 刷新搜索结果UI
     * 
     * @param object
     */
    final void refreshSearchUi(JSONObject object) {
        // Any exception from filling the views is caught and only printed, so a malformed JSON
        // object leaves the filter list as it was. initFieldList receives the category list after
        // setContent has filled it.
        try {
            mHolder.title = mThisLabel;
            mLogoText.setText(mHolder.title);
            mCategoryList.setContent(object);
            mTopLinear.initFieldList(mCategoryList);
            mCategoryList.requestFocus();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A null tag is ignored. Otherwise the tag and a reset page are stored before the search
     * starts, so later paging continues this tag from page 1.
     */
    final void executeTagTasks(String tag) {
        if (tag == null) {
            return;
        }
        mTagHolder.tag = tag;
        mTagHolder.page = FIRST_PAGE;
        loadClassifyLabelPrograms(tag);
    }

    /**
     * The empty view appears only when both the grid and the new result are empty. Its text
     * defaults to "no program", becomes a connection error without network, or "load failed" when
     * the network is up but items is null. If the grid already holds items, a null or empty result
     * takes the else branch and only reopens paging.
     */
    final void updateSearchResult(ItemList<Video> items) { // ItemList type is Video

        if (mLoading.getVisibility() == View.VISIBLE) {
            mLoading.hideLoading();
        }
        if (mProgramList.getCount() == 0
                && (items == null || items.size() == 0)) { // no  data
            mEmptyResult.setVisibility(View.VISIBLE);
            String toast = null;
            Resources resources = getResources();
            toast = resources.getString(R.string.noProgarm);
            if (!SystemUtil.isNetworkConnected(this)) {
                toast = resources.getString(R.string.connectServerError);
            } else if (items == null) {
                toast = (resources.getString(R.string.loadDataFailed));
            }
            mEmptyResult.setText(toast);
        } else {
            mEmptyResult.setVisibility(View.INVISIBLE);
            // Marks that the page has received data at least once; it never goes back to false.
            if (!mIsLoadFinished) {
                mIsLoadFinished = true;
            }
            putSearchResultInAdapter(items);
            // The recommendation strip is filled only after list results arrive and only if it is
            // still empty, so a repeat page does not reset it.
            if (mRecommendView != null && !mRecommendView.hasData()
                    && mRecommendData != null && !mRecommendData.isEmpty()) {
                setRecommendProgram(mRecommendData);
            }
        }
    }

    /**
     * 设置顶部推荐节目
     */
    final void setRecommendProgram(List<Video> recommendList) {
        // An empty or null list is ignored. The view is shown and the loading view hidden only
        // when setData reports that it accepted the data.
        if (CollectionUtil.isEmpty(recommendList)) {
            return;
        }
        if (mRecommendView != null && mRecommendView.setData(recommendList)) {
            mRecommendView.setVisible(true);
            mLoading.hideLoading();
        }
    }

    /**
     * 添加节目列表
     * 
     * @param items
     */
    private void putSearchResultInAdapter(ItemList<Video> items) { // ItemList type is Video
        // mAllowRequest is set outside the check, so a failed or empty page still lets paging try
        // again.
        if (items != null && !items.isEmpty()) {
            mProgramAdapter.addPrograms(items);
        }
        mAllowRequest = true;
    }

    /**
     * Always records the current sub type as the tag; a click is counted only when needStaticts is
     * true, as it is false for the restore in onResume.
     */
    final void statisticsTagClicked(boolean needStaticts) {
        HomePageStatistics.getInstance().initTag(mCurrentSubType);
        if (needStaticts) {
            HomePageStatistics.getInstance().statTagClick();
        }

    }

    private void initCategoryMenu() {
        mFilterLabelsLayout = (FilterLabelsLayout) findViewById(R.id.labelslayout);
        mFilterLabelsLayout.setOnItemClickListener(new LabelClickListener(this));
    }

    /**
     * Finds the scroll container and recommend view, applies scaled grid spacing, and wires the
     * adapter and listeners. The activity registers with the adapter through setScrollListener,
     * while the grid's own scroll listener is one the adapter creates with the preload count.
     */
    private void initProgramList() {
        mProgramScrollView = (ProgramScrollView) findViewById(R.id.scrollview);
        mIsTouchMode = mProgramScrollView.isInTouchMode();
        mProgramScrollView.setLabelState(false);
        mRecommendView = (ProgramTopRecommendView) findViewById(R.id.topsearchlayout);
        mRecommendView.setRecommendItemClickListener(this);
        mRecommendView.setRecommendVisibleListener(this);
        mProgramList = (SlideGridView) findViewById(R.id.programlist);
        // The spacing dimensions are scaled from resources for the current display before being
        // applied to the grid.
        final int programVerticalSpace = ScaleUtil.scaleHeight((int) getResources().getDimension(
                R.dimen.program_item_focusbg_vertical_space));
        final int programHorizontalSpace = ScaleUtil.scaleWidth((int) getResources().getDimension(
                R.dimen.program_item_focusbg_horizontal_space));
        mProgramList.setHorizontalSpacing(programHorizontalSpace); // 设置上下左右边距.
        mProgramList.setVerticalSpacing(programVerticalSpace);
        mProgramAdapter = new ProgramListAdapter(this);
        mProgramList.setOnItemClickListener(this);
        mProgramAdapter.setScrollListener(this);
        mProgramList.setOnScrollListener(mProgramAdapter
                .createScrollListener(PRELOAD_NUM));
        mProgramList.setOnItemSelectedListener(this);
        mProgramList.setAdapter(mProgramAdapter);
        mProgramList.setLastSelectionListener(this);
    }

    ProgramListAdapter mProgramAdapter;

    /**
     * The popup is built last; its list and delete view are separate from the main layout.
     */
    protected void initViews() {
        mProgramMainView = (RelativeLayout) findViewById(R.id.programmainview);
        mLoading = (LoadingView) findViewById(R.id.programloading);
        mEmptyResult = (TextView) findViewById(R.id.emptyview);
        mTopLinear = (ProgramListTopLinear) findViewById(R.id.toplinear);
        initCategoryMenu();
        initProgramList();
        initPopView();
    }

    /**
     * Empties the grid and hides the chosen-filter text in the top bar; the filter maps in mHolder
     * are left unchanged.
     */
    final void changeToDefaultStatus() {
        mProgramAdapter.clearAll();
        mTopLinear.hideChoicedText();
    }

    /**
     * The popup takes focus and accepts outside touches; DismissOnTouchListener intercepts its
     * touch events, and an empty BitmapDrawable is set as its background.
     */
    private PopupWindow createPopupWindow(View view, int w, int h) {
        PopupWindow popupWindow = new PopupWindow(view, w, h);
        popupWindow.setTouchable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setFocusable(true);
        popupWindow.setAnimationStyle(R.style.popupwindow_anim_style);
        popupWindow.setTouchInterceptor(new DismissOnTouchListener(
                this, popupWindow));
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        return popupWindow;
    }

    /**
     * 点击全局"筛选"按钮
     */
    final void clickFilter(boolean needReload) {

        // Restores this category's saved choices first, so the query below is built from them when
        // history exists.
        choiceClicked();
        mHolder.query.setChoices(mHolder.choices);
        // The order comes from an "order_by" entry in choices; see getFilterOrderBy for how a
        // missing or non-numeric value falls back to 0.
        mHolder.query.setOrderBy(getFilterOrderBy());
        mHolder.query.setPage(FIRST_PAGE);

        // With needReload false the list and query page stay as they are, and only the top bar
        // text and the popup are refreshed.
        if (needReload) {
            mProgramAdapter.clearAll();
            loadPrograms(true);
        }
        mTopLinear.showChoicedText(mHolder.choiceLabels);
        showChoiceView();

    }

    /**
     * Used before a full reload; choices are not touched here.
     */
    final void resetPageParams() {
        mHolder.query.setPage(FIRST_PAGE);
        mHolder.query.setOrderBy(0);
    }

    /**
     * onSearchPreExecute runs before the null check, so the top area and the empty view are
     * cleared even when no request is sent. The empty-result flag sent to the controller is true
     * when the caller asks for it or the grid was in touch mode at start.
     */
    final void loadPrograms(boolean showEmptyResult) {
        onSearchPreExecute(true);
        if (mHolder == null || mHolder.query == null) {
            return;
        }
        mIsInCommendStatus = false;
        getController()
                .requestPrograms(mHolder.categoryId,
                        mHolder.query.getPageSize(),
                        mHolder.query.getPage(),
                        mHolder.query.getOrderBy(),
                        mHolder.query.getChoices(),
                        showEmptyResult || mIsTouchMode, getCurrentHttpMethod());
    }

    /**
     * The query gets a new empty choice map, but mHolder.choices keeps its entries, so a later
     * clickFilter or category click applies them again.
     */
    final void clickTotal() {
        resetPageParams();
        mHolder.query.setChoices(new HashMap<String, Object>());
        changeToDefaultStatus();
        loadPrograms(false);
    }

    /**
     * Starts a tag search for the current tag page and switches paging to tag mode.
     */
    private void loadClassifyLabelPrograms(String checkedText) {
        onSearchPreExecute(true);
        if (mTagHolder == null) {
            return;
        }
        mIsInCommendStatus = true;
        getController().requestSearchPrograms(checkedText, mTagHolder.page, getCurrentHttpMethod());
    }

    /**
     * Passes the category title, id and current sub type to SearchActivity; parent events are
     * added only when the caller has them.
     */
    final void clickSearch(Serializable parentEvents) {
        Intent intent = new Intent(this, SearchActivity.class);
        intent.putExtra(Intent.EXTRA_TITLE, mHolder.title);
        intent.putExtra(Intent.EXTRA_UID, mHolder.categoryId);
        intent.putExtra("left_label", mCurrentSubType);
        if (parentEvents != null) {
            intent.putExtra("parent_events", parentEvents);
        }
        SystemUtil.startActivity(this, intent);
    }

    
    /**
     * Only a String value is parsed: "3" gives 3, "abc" prints the exception and gives 0, and a
     * missing or non-String value also gives 0.
     */
    private int getFilterOrderBy() {
        Object orderBy = mHolder.choices.get("order_by");
        int result = 0;
        if (orderBy instanceof String) {
            try {
                result = Integer.parseInt((String) orderBy);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * Clears the in-memory choices only. ChoiceHistory keeps its saved copy, and saveChoiceHistory
     * skips saving while any of these maps is empty, so the stored choices survive the next pause.
     */
    final void clearChoiceHistory() {
        mHolder.choices.clear();
        mHolder.checkedPositions.clear();
        mHolder.choiceLabels.clear();
    }

    /**
     * add the choice to the list before, if not click default choice, or remove
     * the choose
     */
    final void onCategoryItemOnClick(AdapterView<?> parent, View view,
            int position) {
        // The grid is emptied first so the reload that ends this method shows only results for the
        // new filter. The casts assume the parent is a GridView tagged with a String and the
        // clicked view is a TextView.
        mProgramAdapter.clearAll();
        GridView gridView = (GridView) parent;
        TextView btn = (TextView) view;
        String tag = (String) gridView.getTag();
        Object tagValue = btn.getTag();
        String label = (String) btn.getText();
        Log.v(TAG, "category choice add: " + tag + " " + label);
        // For the "order_by" tag the item tag is a String array whose first element is parsed as
        // the order; it goes into the query and labels but not into choices. A non-numeric first
        // element throws NumberFormatException.
        if ("order_by".equals(tag)) {
            String[] tagValues = (String[]) tagValue;
            int orderBy = Integer.parseInt(tagValues[0]);
            mHolder.query.setOrderBy(orderBy);
            mTopLinear.setChoiceTextInfo(tag, label);
            mHolder.choiceLabels.put(tag, label);
        } else {
            // For other tags position 0 removes the filter for that tag; any other position stores
            // the item tag as the chosen value.
            if (position == 0) {// remove type and check tag
                mHolder.choices.remove(tag);
                mTopLinear.setChoiceTextGone(tag);
                mHolder.choiceLabels.remove(tag);

            } else {// add type and check tag
                mHolder.choices.put(tag, tagValue);
                mTopLinear.setChoiceTextInfo(tag, label);
                mHolder.choiceLabels.put(tag, label);
            }
        }

        // Recorded for every position, including 0, so the popup can later restore the selected
        // item of each row.
        mHolder.checkedPositions.put(tag, position);

        mHolder.query.setChoices(mHolder.choices);
        mHolder.query.setPage(FIRST_PAGE);
        mTopLinear.setChoiceTipVisible();
        loadPrograms(true);
    }

    /**
     * 加载节目时页面操作处理
     * 
     * @param topClean
     *            true:top区域清理
     */
    private void onSearchPreExecute(boolean topClean) {
        // The loading text is set only while the grid is empty, so paging a non-empty grid shows
        // no loading text.
        if (topClean) {
            mTopLinear.hideOtherInfo();
        }
        if (mProgramList.getCount() == 0) {
            mLoading.setInfoText(getString(R.string.data_loading));
        }
        if (mEmptyResult.getVisibility() == View.VISIBLE) {
            mEmptyResult.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * 从历史记录恢复当前分类的筛选条件
     */
    private void choiceClicked() {
        // Takes the saved maps only when all three exist for the category; otherwise the current
        // in-memory choices stay. When taken, the popup's checked items are synced to them.
        ChoiceHistory history = ChoiceHistory.getInstance();
        HashMap<String, Object> choices = history.getChoices(mHolder.categoryId);
        HashMap<String, String> choiceLabels = history.getLabels(mHolder.categoryId);
        HashMap<String, Integer> checkedPositions = history.getCheckedPositions(mHolder.categoryId);

        if (choices != null && choiceLabels != null && checkedPositions != null) {
            mHolder.choices = choices;
            mHolder.checkedPositions = checkedPositions;
            mHolder.choiceLabels = choiceLabels;
            mCategoryList.setCheckedPositions(mHolder.checkedPositions);
        }
    }

    /**
     * Saves only when all three maps are non-empty, so clearing the choices never overwrites the
     * saved history with an empty set.
     */
    private void saveChoiceHistory() {
        if (!mHolder.checkedPositions.isEmpty() && !mHolder.choiceLabels.isEmpty()
                && !mHolder.choices.isEmpty()) {
            ChoiceHistory.getInstance().save(mHolder.categoryId,
                    mHolder.checkedPositions, mHolder.choices, mHolder.choiceLabels);
        }
    }

    /**
     * The popup is created with size 0 by 0; showChoiceView sizes it on first show, once the main
     * view has been laid out.
     */
    private void initPopView() {
        View popuView = getLayoutInflater().inflate(R.layout.category_choice, null);
        mCategoryList = (CategoryList) popuView.findViewById(R.id.categorylist);
        mDeleteChoice = (DeleteChoiceTextView) popuView.findViewById(R.id.deletechoice);
        mCategoryList.setLeftView(mDeleteChoice);
        mChoicePop = createPopupWindow(popuView, 0, 0);
        addListenerForPop();
    }

    private void addListenerForPop() {
        mChoicePop.setOnDismissListener(new DismissListener(this));
        mCategoryList.setOnItemClickListener(new CategoryItemClickListener(this));
        mDeleteChoice.setOnClickListener(new ClearCategoryClickListener(this));
    }

    /**
     * A zero width means the size has not been set yet. With a main view 700 pixels high, the
     * popup is 300 pixels high and placed 400 pixels from the top, so it covers the lower
     * three-sevenths.
     */
    private void showChoiceView() {
        if (mChoicePop.getWidth() == 0) {
            mChoicePop.setWidth(mProgramMainView.getWidth());
            mChoicePop.setHeight(mProgramMainView.getHeight() * 3 / 7);
        }
        mChoicePop.showAtLocation(mProgramMainView, Gravity.TOP, 0,
                (mProgramMainView.getHeight() * 4) / 7);
        mCategoryList.requestFocus();
    }

    /**
     * 所有movies点击事件.
     */
    @Override
    public void onItemClick(AdapterView<?> adapter, View view, int position,
            long rowId) {
        // The whole handler is wrapped in a Throwable catch, so a bad item or failed navigation
        // only prints a trace. Items with categoryId 0 are ignored.
        Video program = null;

        try {
            program = (Video) adapter
                    .getItemAtPosition(position);
            LogUtil.t(TAG, "onItemClick:" + program.title);
            if (program.categoryId == 0) {
                return;
            }
            
            // Path statistics are pushed before any navigation, using the current sub type and the
            // same mark string that goes into the bundle.
            handlePathStatistics("\u666e\u901a\u8282\u76ee", position, program);
            
            Bundle bundle = new Bundle();
            String channelIdPre = StatisticUtils.getChannelId(program.categoryId);
            bundle.putString("intent.extra.pre_info", channelIdPre);
            bundle.putInt("position", position);
            bundle.putString("mark", "\u666e\u901a\u8282\u76ee");
            // The bundle carries the pre-info channel id, position, mark, path extras from this
            // activity's intent, the chained parent events and the item's expand data.
            appendPathExtras(bundle);
            
            Serializable parentEvents =
                    collectProgramClickEvent("\u666e\u901a\u8282\u76ee", program, position);
            if (parentEvents != null) {
                bundle.putSerializable("parent_events", parentEvents);
            }
            if (program.expand != null) {
                bundle.putSerializable("expand",
                        JsonUtil.jsonObject2Map(program.expand));
            }
            // Set before opening another screen so onPause keeps the pending PV messages.
            mPauseForProgram = true;
            // Routing follows recommendType without regard to case: subject and live_program use
            // linkItemId, and actor uses the name, id and extra fields. Any other type opens
            // playback when a play URL exists, else the program info page.
            if ("subject".equalsIgnoreCase(program.recommendType)) {
                // 专题推荐
                bundle.putString("intent.extra.SUBJECT_RECOMMEND_ID",
                        program.linkItemId);
                bundle.putString("entrance_type",
                        "\u5217\u8868\u9875");
                g.openRecommendList(ProgramListActivity.this, bundle);
            } else if ("live_program".equalsIgnoreCase(program.recommendType)) {
                // 电视直播
                g.openLiveProgram(this, program.linkItemId);
            } else if ("actor".equalsIgnoreCase(program.recommendType)) {
                // 明星
                jumpToActorDetail(program.chineseName, program.nameId, program.extra);
            } else {
                if (program.playInfo != null
                        && StringUtil.isNotEmpty(program.playInfo.getUrl())) {
                    ProgramUtil.openZonePlayActivity(ProgramListActivity.this,
                            program.playInfo.getUrl(), program.id);
                } else {
                    ProgramUtil.openProgramInfoActivity(ProgramListActivity.this, program, bundle,
                            TAG);
                }
            }

            // Counted after navigation is started, for every routed type.
            statisticsItemClick();
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    private void statisticsItemClick() {
        HomePageStatistics.getInstance().statTagProgramClick();
    }

    // 滚动时采集曝光，触摸模式下滑到底部时翻页.
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
            int visibleItemCount, int totalItemCount) {

        // Schedules a PV pre-collect only when the visible window changed, then in touch mode
        // requests the next page when the last loaded item is visible and more programs remain.
        LogUtil.t(TAG, "scroll first item : " + firstVisibleItem + "  visible count:  "
                + visibleItemCount);
        if (mScrollLastFirstIndex != firstVisibleItem
                || mScrollLastCount != visibleItemCount) {
            mScrollLastFirstIndex = firstVisibleItem;
            mScrollLastCount = visibleItemCount;
            LogUtil.t(TAG, "send pre collectPVEvent for scroll:"
                    + firstVisibleItem + "," + visibleItemCount);
            sendPreloadMessageDelay(ACTION_PRE_COLLECT_PV, firstVisibleItem,
                    visibleItemCount, mCurrentSubType, 0);
        }

        boolean isInTouchMode = view.isInTouchMode();

        if (isInTouchMode && mAllowRequest) {// 触摸状态下翻页
            if (view.getCount() > 0) {
                // Example: pageCount 500, 200 items loaded, first visible 190 with 10 visible,
                // total 200. The sum equals the total, so searchNextPage(200) runs.
                if (mHolder.pageCount > 0
                        && mHolder.pageCount > view.getCount()
                        && ((firstVisibleItem + visibleItemCount) == totalItemCount)) {// 已滑到底部且还有未加载的节目
                    Log.d(TAG, "========================00this" + firstVisibleItem
                            + ":" + visibleItemCount + ":" + totalItemCount);
                    searchNextPage(totalItemCount);
                }
            }
        }

    }

    public int getPreviewMode() {
        return mPreviewMode;
    }

    /**
     * setVipView fills mHolder.categoryId before the controller is built with it. initViews runs
     * before loadDefaultData, so the grid, loading view and top bar exist by the time results
     * arrive.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.program_list_activity);
        setVipView();
        // Overwrites any controller that getController might have created earlier, so this one,
        // with the category id and listener, is used.
        mController = new ProgramListController(this, mHolder.categoryId);
        mController.setListener(this);
        initViews();
        loadDefaultData();
        // Limits how fast up/down key presses count in dispatchKeyEvent.
        mTeleControllerKeyEvent = new RateLimiter(KEYEVENT_SIZE, KEYEVENT_TIME);
        mContext = this;
    }

    /**
     * Runs from a field initializer, before onCreate. {"programs_page_size":60} gives 60; a
     * missing, zero or negative value, empty JSON or a parse error gives 200.
     */
    private int getProgramsPageSize() {
        String json = OnlineParamsLoader.getJson("request_page_size");
        try {
            if (StringUtil.isNotEmpty(json)) {
                JSONObject jsonObject = new JSONObject(json);
                int pageSize =
                        jsonObject.optInt("programs_page_size");
                if (pageSize > 0) {
                    return pageSize;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 200;
    }

    @Override
    protected void onResume() {
        super.onResume();

        // After returning from search, mCurrentSubType goes back to the saved sub type, and the
        // tag is recorded without counting a click.
        if (StringUtil.isNotEmpty(mOldSubType)) {// 来自搜索框内的返回。根据标签切换
            if (StringUtil.isEquals(mSubTypeAction, "search")) {// 查询的栏目标签
                mCurrentSubType = mOldSubType;
                statisticsTagClicked(false);
            }
        }
        // Visible items are counted again each time the page returns to the foreground.
        collectPVEvent();
        VideoAccountCenter.requestVipInfo("normal");
    }

    /**
     * Converts the first and last visible positions to a start and count: first 4 and last 11 give
     * start 4 with count 8. Nothing is scheduled when last is before start or first is negative.
     */
    private void collectPVEvent() {
        int start = mProgramList.getFirstVisiblePosition();
        int last = mProgramList.getLastVisiblePosition();
        Log.d(TAG, "collectPV first position: " + start + "  last position:  " + last);
        if (start >= 0 && last >= start) {
            sendPreloadMessageDelay(ACTION_PRE_COLLECT_PV, start, last
                    - start + 1,
                    mCurrentSubType,
                    0);
        }
        if (mRecommendView != null) {
            mRecommendView.collectRecommendPV();
        }
    }

    /**
     * Clears the last reported range, pending collect messages and scroll memory, so the next
     * scroll or resume reports the visible items again.
     */
    final void resetCollectPVEvent() {
        mLastPVCollectListRange.reset();
        removeCollectMessages();
        mScrollLastFirstIndex = -1;
        mScrollLastCount = -1;
        mRecommendCollected = false;
    }

    /**
     * While leaving for a program page the pending collect messages are kept, so items already on
     * screen are still reported; otherwise both PV actions are cancelled.
     */
    private void removeCollectMessages() {
        LogUtil.d(TAG, "remove collect msg. for program:" + mPauseForProgram);
        if (!mPauseForProgram) {
            if (mPreloadHandler != null) {
                mPreloadHandler.removeMessages(ACTION_COLLECT_PV);
                mPreloadHandler.removeMessages(ACTION_COLLECT_RECOMMEND_PV);
            }
            
        }
    }

    /**
     * saveChoiceHistory runs before super.onPause, and removeCollectMessages reads
     * mPauseForProgram before it is cleared for the next resume.
     */
    @Override
    protected void onPause() {
        recycleImage();
        saveChoiceHistory();
        super.onPause();
        removeCollectMessages();
        mPauseForProgram = false;
    }

    private void recycleImage() {
        ImageLoaderManager.getInstance().pauseRequests(this);
    }

    /**
     * extras_status 1 relaunches with the new intent and finishes this instance. An intent from
     * outside the app for a different category does the same; a same-category intent leaves the
     * page as it is.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (intent != null && intent.getExtras() != null) {
            int externalStatus = intent.getExtras().getInt("extras_status", 0);
            if (externalStatus == 1) {
                startActivity(intent);
                finish();
            } else if (!ProgramUtil.isCreateInternal(intent)) {// 如果是通过外部进入
                int categoryId = SystemUtil.getIntExtra(intent,
                        "intent.extra.CATEGORY_ID", 1);
                if (categoryId != mHolder.categoryId) {
                    startActivity(intent); // 更换通道页面
                    finish();
                }
            }
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    /**
     * The list loads from onCreate and does not wait for the media library.
     */
    @Override
    protected void onMediaSdkReady() {
    }

    /**
     * Positions 0 to 9 count as the top of the grid, where the adapter's loading state is reset.
     */
    @Override
    public void onSelectionUp(int position) {
        if (isToAdapterHeader(position)) {
            if (mProgramAdapter != null) {
                mProgramAdapter.resetLoading();
            }
        }
    }

    private boolean isToAdapterHeader(int positionInParent) {
        if (positionInParent <= 9) {
            return true;
        }
        return false;
    }

    /**
     * Resets loading only near the top while fewer than 10 items were last visible.
     */
    @Override
    public void onSelectionDown(int positionInParent) {
        if (positionInParent < 5 && mScrollLastCount < 10) {
            if (mProgramAdapter != null) {
                mProgramAdapter.resetLoading();
            }
        }
    }

    /**
     * Positions below 10 trigger image preloading. Paging needs a known total above the loaded
     * count, the gate open, and focus within SEARCH_NEXT_PAGE_INDEX of the end.
     */
    @Override
    public void
            onItemSelected(AdapterView<?> parent, View view, int position, long id) {

        Log.i(TAG, "position-->" + position);
        if (position < 10) {
            mProgramAdapter.preloadImages();
        }
        int curDatasIndex = parent.getCount();
        if (mHolder.pageCount > 0 && mHolder.pageCount > curDatasIndex
                && mAllowRequest
                && (curDatasIndex - position) < SEARCH_NEXT_PAGE_INDEX) {
            searchNextPage(curDatasIndex);
        }
    }

    /**
     * page_index is the number of pages the loaded count spans: 200 items with page size 200 give
     * 1, and 250 give ceil(1.25) = 2. A page counter ahead of that is pulled back to it, then
     * advanced by one, so 200 loaded items with the counter at 3 request page 2.
     */
    private void searchNextPage(int curDatasIndex) {
        mAllowRequest = false; // 未请求到数据之前不允许翻页
        int page_index = (int) Math.ceil((float) curDatasIndex / _PAGE_SIZE);
        if (mIsInCommendStatus) {
            if (page_index > 0 && mTagHolder.page > page_index) {
                mTagHolder.page = page_index;
            }
            mTagHolder.page++;
            loadClassifyLabelPrograms(mTagHolder.tag);
        } else {
            if (page_index > 0 && mHolder.query.getPage() > page_index) {
                mHolder.query.setPage(page_index);
            }
            mHolder.query.setPage(mHolder.query.getPage() + 1);
            onSearchPreExecute(false);
            loadPrograms(false);
        }
    }

    /**
     * Cancels the pending grid refresh and returns to preview mode 2 before refreshing the grid's
     * images.
     */
    final void endFastForwardMode() {
        removeUiMessage(MSG_REFRESH_ALL_GRIDVIEW);
        mPreviewMode = 2;
        mProgramAdapter.refreshImages(mProgramList);
        Log.v(TAG, "finish fast forward preview mode");
    }

    
    /**
     * Copies label, sub_title and location_id from this activity's intent into the outgoing
     * bundle, skipping any that are empty.
     */
    private void appendPathExtras(Bundle extra) {
        Intent intent = getIntent();
        if (intent != null) {
            String label = intent.getStringExtra("label");
            if (StringUtil.isNotEmpty(label)) {
                extra.putString("label", label);
            }
            String subTitle =
                    intent.getStringExtra("sub_title");
            if (StringUtil.isNotEmpty(subTitle)) {
                extra.putString("sub_title", subTitle);
            }
            String location_id =
                    intent.getStringExtra("location_id");
            if (StringUtil.isNotEmpty(location_id)) {
                extra.putString("location_id", location_id);
            }
        }
    }

     @Override
     public boolean dispatchKeyEvent(final KeyEvent event) {
        // For key codes 19 and 20, a key accepted by the rate limiter sets preview mode 1 and
        // schedules a grid refresh in 900 ms; a refused key ends mode 1 if it is active. The event
        // always goes on to super.
        int keycode = event.getKeyCode();
        if (keycode == 19 || keycode == 20) {
            if (mTeleControllerKeyEvent.tryAcquire()) {
                mPreviewMode = 1;
                sendUiMessageDelay(MSG_REFRESH_ALL_GRIDVIEW,
                        900);
            } else {
                if (mPreviewMode == 1) {
                    endFastForwardMode();
                }
            }
        }
        return super.dispatchKeyEvent(event);
    }
    
    
     /**
      * Removing pending messages with the same code first means repeated calls restart the delay
      * rather than queue duplicates.
      */
     private void sendUiMessageDelay(final int what, final Object obj, final int delay) {
         if (mHandler == null) {
             return;
        }
        mHandler.removeMessages(what);
        final Message msg = mHandler.obtainMessage(what, obj);
        mHandler.sendMessageDelayed(msg, delay);
    }

    private void sendUiMessageDelay(final int what, final int delay) {
        if (mHandler == null) {
            return;
        }
        mHandler.removeMessages(what);
        mHandler.sendEmptyMessageDelayed(what, delay);
    }

    private void removeUiMessage(final int what) {
        if (mHandler != null) {
            mHandler.removeMessages(what);
        }
    }

    /**
     * After this, the UI send methods return without doing anything.
     */
    private void releaseUiHandler() {
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
            mHandler = null;
        }
    }

     /**
      * Unregisters the account observer, releases the controller and label resources, reports the
      * exit, then clears both handler queues so no queued message reaches the destroyed activity.
      */
     @Override
     protected void onDestroy() {
        mContext = null;
        super.onDestroy();
        VideoAccountCenter.removeAccountObserver(mUserStatusListener);
        if (mController != null) {
            mController.release();
            mController = null;
        }
        FilterLabelItemView.releaseResource();
        HomePageStatistics.getInstance().onProgramListExit();

        releaseUiHandler();
        releasePreloadHandler();
        System.gc();
    }

     /**
      * 判断节目列表页VIP按钮的文案(续费状态或未开通)
      */
     final String getVipButtonInfo() {
         return isRenewState() ? getString(R.string.alvilin_vip) : getString(R.string.activate_vip);
     }

     /**
      * A null VipInfo means not renewing.
      */
     final boolean isRenewState() {
        VipInfo vipInfo = VideoAccountCenter.getVipInfo();
        // An isContract of 1 or any positive vipEndTime counts as renew state.
        return vipInfo != null
                && (vipInfo.isContract == 1 || vipInfo.vipEndTime > 0L);
    }
    

     /**
      * Posted through runOnUiThread, so account callbacks on other threads can call it.
      */
     final void setVipButtonInfo() {
         runOnUiThread(new VipButtonUpdater(this));
    }
     
     private View.OnClickListener mVipBtnClickListener = new VipBtnClickListener(this);


    /**
     * Extras are put only when non-empty; the expand string is added only when present.
     */
    private void jumpToActorDetail(final String actorName, final String actorId,
            final String expand) {
        Intent intent = new Intent(ProgramListActivity.this, ActorDetailInfoActivity.class);
        intent.putExtra("intent.extra.ACTOR_NAME", actorName);
        intent.putExtra("intent.extra.ACTOR_ID", actorId);
        intent.putExtra("entrance_type", "\u5217\u8868\u9875");
        if (!TextUtils.isEmpty(expand)) {
            intent.putExtra("expand", expand);
        }
        startActivity(intent);
    }

    /**
     * Builds one show stat per recommended item at positions 0 up to size minus 1 and reports them
     * in one batch; an empty list reports nothing.
     */
    final void collectRecommendPVEvent(List<Video> recommend) {
        if (CollectionUtil.isEmpty(recommend)) {
            return;
        }
        List<Map<String, Object>> stats = new ArrayList<Map<String, Object>>();
        int start = 0;
        final int size = recommend.size();
        for (int i = 0; i < size; i++) {
            Video program = recommend.get(i);
            HashMap<String, Object> stat =
                    StatisticEventBuilder.buildListPageShow(mThisLabel,
                            start + i);
            stat.put("mark", "\u9876\u90e8\u63a8\u8350");
            stat.put("left_label", mCurrentSubType);
            stat.put("program_id", program.id);
            stat.put("program_title", program.title);
            stat.put("program_category_id", program.categoryId);
            stat.put("position", start + i);
            if (program.expand != null) {
                stat.put("expand", JsonUtil.jsonObject2Map(program.expand));
            }
            stats.add(stat);
        }
        ServiceBindHelper.reportStats(stats);
    }

    /**
     * Top recommend click. Only the "program" type gets path extras, parent events, the expand
     * data and mPauseForProgram. Other known types open their pages from the id and position
     * bundle, and an unknown type opens nothing but is still counted.
     */
    @Override
    public void onClick(ViewGroup viewGroup, View itemView, int position, Video programObj) {
        if (programObj == null || programObj.categoryId == 0) {
            return;
        }
        
        handlePathStatistics("\u9876\u90e8\u63a8\u8350", position, programObj);
        
        Bundle bundle = new Bundle();
        bundle.putInt("position", position);
        bundle.putString("mark", "\u9876\u90e8\u63a8\u8350");
        if ("program".equalsIgnoreCase(programObj.recommendType)) {
            appendPathExtras(bundle);
            Serializable parentEvents =
                    collectProgramClickEvent("\u9876\u90e8\u63a8\u8350", programObj, position);
            if (parentEvents != null) {
                bundle.putSerializable("parent_events", parentEvents);
            }
            if (programObj.expand != null) {
                bundle.putSerializable("expand",
                        JsonUtil.jsonObject2Map(programObj.expand));
            }
            mPauseForProgram = true;
            if (programObj.playInfo != null
                    && StringUtil.isNotEmpty(programObj.playInfo.getUrl())) {
                ProgramUtil.openZonePlayActivity(this, programObj.playInfo.getUrl(),
                        programObj.id);
            } else {
                ProgramUtil.openProgramInfoActivity(this, programObj, bundle, TAG);
            }
        } else if ("subject".equalsIgnoreCase(programObj.recommendType)) {
            // 专题推荐
            bundle.putString("intent.extra.SUBJECT_RECOMMEND_ID", programObj.linkItemId);
            bundle.putString("entrance_type",
                    "\u5217\u8868\u9875");
            g.openRecommendList(this, bundle);
        } else if ("live_program".equalsIgnoreCase(programObj.recommendType)) {
            // 电视直播
            g.openLiveProgram(this, programObj.linkItemId);
        }
        else if ("actor".equalsIgnoreCase(programObj.recommendType)) {
            // 明星
            jumpToActorDetail(programObj.chineseName, programObj.nameId, null);
        }
        statisticsItemClick();
    }

    /**
     * Reports a list click and returns the event path built from it; if no event is built, the
     * incoming parent events from the intent are returned unchanged, so the chain still reaches
     * the next screen.
     */
    private Serializable collectProgramClickEvent(final String mark, Video program,
            final int position) {
        Serializable parentEvents = getIntent().getSerializableExtra("parent_events");
        StatisticEvent<String, Object> event =
                StatisticEventBuilder.buildListPageClick(mThisLabel);
        if (event != null) {
            event.put("mark", mark);
            event.put("position", position);
            event.put("left_label", mCurrentSubType);
            event.put("program_id", program.id);
            event.put("program_title", program.title);
            event.put("program_category_id", program.categoryId);
            if (parentEvents != null) {
                event.put("parent_events", parentEvents);
            }
            if (program.expand != null) {
                event.put("expand",
                        JsonUtil.jsonObject2Map(program.expand));
            }
            ServiceBindHelper.reportStat(event);
            parentEvents = event.buildEventPath();
        }
        return parentEvents;
    }

    /**
     * Clears only this instance's messages; the shared thread keeps running.
     */
    private void releasePreloadHandler() {
        if (mPreloadHandler != null) {
            // Prevent memory leaks
            mPreloadHandler.removeCallbacksAndMessages(null);
            mPreloadHandler = null;
        }
    }

    private void sendPreloadMessage(int action, Object obj) {
        sendPreloadMessageDelay(action, obj, 0);
    }

    /**
     * Each overload cancels a pending message with the same action first, so fast scrolling leaves
     * only the latest range queued.
     */
    private void sendPreloadMessageDelay(int action, Object obj, int delayTime) {
        if (mPreloadHandler != null) {
            mPreloadHandler.removeMessages(action);
            Message msg = mPreloadHandler.obtainMessage(action, obj);
            mPreloadHandler.sendMessageDelayed(msg, delayTime);
        }
    }
    
    private void sendPreloadMessageDelay(int action, int start, int count, int delay) {
        if (mPreloadHandler != null) {
            mPreloadHandler.removeMessages(action);
            Message msg = mPreloadHandler.obtainMessage(action,
                    start, count);
            mPreloadHandler.sendMessageDelayed(msg, delay);
        }
    }
    
    private void sendPreloadMessageDelay(int action, int start, int count, Object obj, int delay) {
        if (mPreloadHandler != null) {
            mPreloadHandler.removeMessages(action);
            Message msg = mPreloadHandler.obtainMessage(action, start, count,
                    obj);
            mPreloadHandler.sendMessageDelayed(msg, delay);
        }
    }

    /**
     * Schedules the recommend PV once per visible period, after the configured valid PV time;
     * hiding the view cancels it and allows the next show to schedule again.
     */
    @Override
    public void onRecommendVisibility(int visibility, List<Video> recommend) {
        if (visibility == View.VISIBLE) {
            if (mRecommendCollected) {
                Log.d(TAG, "onRecommendVisibility: already collected top recommend PV");
            } else {
                Log.d(TAG, "onRecommendVisibility: collect top recommend PV");
                mRecommendCollected = true;
                sendPreloadMessageDelay(ACTION_COLLECT_RECOMMEND_PV, recommend, CollectConfig.getProgramListValidPvTime());
            }
        } else {
            Log.d(TAG, "onRecommendVisibility: remove top recommend PV");
            mRecommendCollected = false;
            if (mPreloadHandler != null) {
                mPreloadHandler.removeMessages(ACTION_COLLECT_RECOMMEND_PV);
            }
        }
    }

    /**
     * Takes arg1 and arg2 as start and count, and drops the message if they equal the last
     * recorded range. calculateRange returns the new part, or null when nothing is new, and fills
     * the new last record. The full current range becomes pending, so collectPVEvent can record it
     * once reported.
     */
    final void preProcessCollectPvEvent(final Message msg) {
        mPendingPVCollectListRange = null;
        // cancel previous collect message.
        mPreloadHandler.removeMessages(ACTION_COLLECT_PV);
        LogUtil.t(TAG, "pre-collect range last record:" + mLastPVCollectListRange);
        if (mLastPVCollectListRange.matches(msg.arg1, msg.arg2)) {
            LogUtil.i(TAG, "collect range is the same");
            return;
        }
        final int startIndex = msg.arg1;
        final int count = msg.arg2;

        // first, we figure out current range
        PvCollectListRange currentRange =
                new PvCollectListRange(startIndex, count);
        PvCollectListRange outLastVisibleRange =
                new PvCollectListRange();
        PvCollectListRange diffRange =
                PvCollectListRange.calculateRange(currentRange,
                        mLastPVCollectListRange, outLastVisibleRange);
        // assign last record
        mLastPVCollectListRange.copyFrom(outLastVisibleRange);
        LogUtil.t(TAG, "collect range got current visible:" + currentRange + ". diff:" + diffRange
                + ". lastVisible:" + outLastVisibleRange);
        if (diffRange == null) {
            LogUtil.i(TAG, "collect range has no new elements");
            return;
        }
        // send message with up to date range data
        mPendingPVCollectListRange = currentRange;
        // Only the new indices are reported, after the program-list pv delay. They are tagged
        // with the sub type that is current at scheduling time.
        sendPreloadMessageDelay(ACTION_COLLECT_PV, diffRange.startIndex, diffRange.count,
                mCurrentSubType, CollectConfig.getProgramListValidPvTime());
    }

    /**
     * A non-empty current sub type must equal the label carried by the message, so stats scheduled
     * under another tag are dropped. Positions are absolute: start 8 with count 4 reports
     * positions 8 to 11. An empty item load drops the message and leaves the last range unchanged.
     */
    final void collectPVEvent(final Message msg) {
        if (StringUtil.isNotEmpty(mCurrentSubType)) {
            if (!(msg.obj instanceof String) || !msg.obj.equals(mCurrentSubType)) {
                LogUtil.w(TAG, "collectPVEvent label invalidate");
                return;
            }
        }
        int startIndex = msg.arg1;
        int count = msg.arg2;
        List<Video> programs =
                mProgramAdapter.loadItems(startIndex, count);
        if (CollectionUtil.isEmpty(programs)) {
            LogUtil.w(TAG, "collectPVEvent drop msg as programs invalidate");
            return;
        }
        String leftLabel = (String) msg.obj;
        List<Map<String, Object>> stats =
                new ArrayList<Map<String, Object>>();
        for (int i = 0; i < programs.size(); i++) {
            Video program = programs.get(i);
            HashMap<String, Object> stat =
                    StatisticEventBuilder.buildListPageShow(mThisLabel,
                            i + startIndex);
            stat.put("mark", "\u666e\u901a\u8282\u76ee");
            stat.put("left_label", leftLabel);
            stat.put("program_id", program.id);
            stat.put("program_title", program.title);
            stat.put("program_category_id", program.categoryId);
            stat.put("position", i + startIndex);
            if (program.expand != null) {
                stat.put("expand",
                        JsonUtil.jsonObject2Map(program.expand));
            }
            stats.add(stat);
        }
        ServiceBindHelper.reportStats(stats);
        mLastPVCollectListRange.copyFrom(mPendingPVCollectListRange);
    }

    /**
     * Pushes the sub type and then the list type as entrances before choosing the path, then
     * records list params built from the sub type, position and video.
     */
    private void handlePathStatistics(final String recordListType,
            final int position, final Video video) {
        PathStatistics.getInstance().pushEntrance(mCurrentSubType);
        PathStatistics.getInstance().pushEntrance(recordListType)
                .choosePath();
        HashMap<String, Object> params =
                PathStatistics.getInstance()
                        .createListBasicParams(mCurrentSubType, position,
                                video);
        PathStatistics.getInstance().onListActivity(params);
    }
}
