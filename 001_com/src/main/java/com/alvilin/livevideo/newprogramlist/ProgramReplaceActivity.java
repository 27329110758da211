/*
 * Shows one category's programs as a grid, with a category column on the left, a filter popup, and
 * a top bar for search, login and VIP purchase. Category and filter callbacks update the shared
 * ProgramState (page, sort order, filter choices) and ask ProgramListController for data. Its
 * replies arrive through onNotifyDatas or onResponseError and are posted to a main-thread handler,
 * which keeps only the newest message of each kind. Scroll callbacks post visible ranges to a
 * handler on a static background thread, which waits a configured time and then reports show
 * statistics only for newly visible items. Item clicks record path and click statistics, then open
 * the matching detail, playback or list page.
 */
package com.alvilin.livevideo.newprogramlist;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import androidx.leanback.widget.VerticalGridView;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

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
import com.alvilin.common.util.ProgramUtil;
import com.alvilin.common.widget.LoadingView;
import com.alvilin.datacenter.statistic.StatisticUtils;
import com.alvilin.datacenter.statistic.custom.HomePageStatistics;
import com.alvilin.datacenter.statistic.custom.PathStatistics;
import com.alvilin.launcher.newui.controller.PreLoadController;
import com.alvilin.launcher.newui.controller.ScrollModeController;
import com.alvilin.launcher.newui.controller.SearchController;
import com.alvilin.launcher.newui.controller.TopBarPresenter;
import com.alvilin.launcher.newui.controller.VipChargePresenter;
import com.alvilin.launcher.newui.widiget.TopBarItem;
import com.alvilin.livevideo.ActorDetailInfoActivity;
import com.alvilin.livevideo.R;
import com.alvilin.livevideo.SearchActivity;
import com.alvilin.livevideo.controller.ProgramListController;
import com.alvilin.livevideo.newprogramlist.widget.FilterItemLableFilter;
import com.alvilin.livevideo.newprogramlist.widget.StateGradientTextView;
import com.alvilin.livevideo.program.model.RecommendList;
import com.alvilin.livevideo.util.ChoiceHistory;
import com.alvilin.livevideo.util.PageParams;
import com.alvilin.livevideo.util.PvCollectListRange;
import com.alvilin.livevideo.widget.FilterLabelItemView;
import com.alvilin.livevideo.widget.ProgramListTopLinear;
import com.alvilin.livevideo.widget.tvrecyclerview.TVRecyclerView;
import com.alvilin.plugincenter.misc.statistic.CollectConfig;
import com.alvilin.plugincenter.misc.statistic.StatisticEventBuilder;
import com.alvilin.plugincenter.misc.statistic.event.StatisticEvent;

import app.report.ReportManager;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * Takes callbacks from the list controller, the category column, the content grid, the filter
 * popup, the top-bar views and the scroll-mode controller, and routes each into the shared request
 * state below.
 */
public class ProgramReplaceActivity extends MediaInfoActivity implements
        ProgramListController.ProgramListCallback, ProgramCategoryController.OnCategoryListener,
        ProgramContentController.ProgramContentListener, ProgramFilterPopup.FilterListener,
        View.OnClickListener, ScrollModeController.ScrollModeListener {

    private static final String TAG = "ProgramReplaceActivity";
    /**
     * The MSG_ codes select what the main-thread handler does with a posted result;
     * sendUiMessageDelay drops any pending message with the same code first.
     */
    private static final int MSG_UPDATE_SEARCH_RESULT = 1;
    private static final int MSG_REFRESH_SEARCH_UI = 2;
    private static final int MSG_REFRESH_FILTER_LABEL = 3;
    private static final int MSG_REFRESH_ALL_GRIDVIEW = 4;
    private static final int MSG_REFRESH_FETCHER = 5;

    private static final int FIRST_PAGE = 1;
    private StateGradientTextView mLogoText;
    private RelativeLayout mProgramMainView;
    private ProgramFilterPopup mFilterController;

    private FilterItemLableFilter mFilterButton;
    private View mShadowView;
    private VerticalGridView mTRCategory;
    private TVRecyclerView mTRContent;
    private LoadingView mLoading;
    private TextView mEmptyResult;
    protected ProgramListTopLinear mTopLinear;

    ProgramListController mController;
    ProgramCategoryController mCategoryController;
    private ProgramContentController mContentController;

    private TopBarItem mLoginBar;
    private TopBarPresenter mLogPresenter;

    private TopBarItem mVipChargeBar;
    private VipChargePresenter mVipChargePresenter;

    private TopBarItem mSearchBar;
    private SearchController mSearchPresenter;

    // true while paused because a program page was opened
    private boolean mPauseForProgram;

    /**
     * Runs during construction, before onCreate, so the online page size is read once per activity
     * instance and stays fixed for all paging maths.
     */
    private int _PAGE_SIZE = getProgramsPageSize();

    private String mThisLabel;
    private String mFocusItem;

    private int mVipType = 0;
    private boolean mShowVipButton = false;
    /**
     * Selects the pager that searchNextPage advances: true for tag-search paging through
     * mTagHolder, false for category paging through mHolder.pageParams.
     */
    private boolean mIsInCommendStatus = false;
    List<Video> mRecommendData;

    /**
     * Holds the request state of the current category: paging and sort in pageParams, and three
     * maps keyed by filter key holding the filter value, its display text and the checked option
     * index.
     */
    ProgramState mHolder = new ProgramState();

    static class ProgramState {
        int categoryId;
        int totalCount;
        PageParams pageParams;
        String label;
        HashMap<String, Object> filterParams;
        HashMap<String, String> choiceTexts;
        HashMap<String, Integer> checkedPositions;

        ProgramState() {
            PageParams.PageParamsBuilder builder = new PageParams.PageParamsBuilder();
            pageParams = new PageParams(builder);
            filterParams = new HashMap<>();
            choiceTexts = new HashMap<>();
            checkedPositions = new HashMap<>();
        }
    }

    /**
     * Paging state for tag searches; page starts at 1 and is reset to 1 whenever a new tag is
     * chosen.
     */
    static class TagHolder {
        String tag;
        int page = 1;
    }

    private TagHolder mTagHolder = new TagHolder();

    /**
     * Static, so every instance of the activity shares one background looper; the static block
     * below starts it before any instance field uses it.
     */
    private static HandlerThread mPreloadThread;
    private ScrollModeController mScrollModeController;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The init steps depend on order: intent data sets the category id that initData hands to
        // the list controller, and the views must exist before the controllers that wrap them.
        super.onCreate(savedInstanceState);
        Log.i(TAG, "start ProgramReplaceActivity");
        setContentView(R.layout.activity_program_new);
        initIntentData();
        initListView();
        initOtherView();
        initPopView();
        initData();
    }

    /**
     * Only switches between VISIBLE and INVISIBLE, so a shadow set to GONE elsewhere stays
     * untouched.
     */
    public void hideShadowView() {
        if (mShadowView != null && mShadowView.getVisibility() == View.VISIBLE) {
            mShadowView.setVisibility(View.INVISIBLE);
        }
    }

    public void showShadowView() {
        if (mShadowView != null && mShadowView.getVisibility() == View.INVISIBLE) {
            mShadowView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Sets how often fast-scroll mode advances: level 1 gives 600 ms, and level 2 or any other
     * value gives 300 ms.
     */
    private void initCPUSetting(int level) {
        if (level == 2) {
            mScrollModeController.setScrollInterval(300);
        } else if (level == 1) {
            mScrollModeController.setScrollInterval(600);
        } else {
            mScrollModeController.setScrollInterval(300);
        }
    }

    private void initIntentData() {
        Intent intent = getIntent();
        // Falls back to category 1 when the launch intent has no category id.
        int categoryId = SystemUtil.getIntExtra(intent,
                "intent.extra.CATEGORY_ID", 1);
        // The VIP purchase button is considered only for categories 1, 2 and 4, and is shown only
        // when the online parameter equals 1.
        if (categoryId == 1 || categoryId == 2 || categoryId == 4) {
            mShowVipButton = OnlineParamsLoader.getInt("show_buy_vip_button") == 1;
        }
        mLogoText = (StateGradientTextView) findViewById(R.id.logo_text);
        mVipType = SystemUtil.getIntExtra(getIntent(), "intent.extra.VIP_TYPE", 0);
        mThisLabel = SystemUtil.getStringExtra(getIntent(),
                "intent.extra.LABEL");
        mFocusItem = SystemUtil.getStringExtra(getIntent(),
                "intent.extra.ITEM");
        mLogoText.setText(mThisLabel);
        // A VIP type of 3 is stored as 95 and shows the logo text in its normal state; any other
        // type shows it in the focused state.
        if (mVipType == 3) {
            mVipType = 95;
            mLogoText.setNormalState();
        } else {
            mLogoText.setFocusState();
        }
        mHolder.categoryId = categoryId;
    }

    private void initListView() {
        mFilterButton = (FilterItemLableFilter) findViewById(R.id.tab_filterLable);
        mTRCategory = (VerticalGridView) findViewById(R.id.tab_categoryList);
        // The category column also drives the filter button, so filter-tab callbacks reach this
        // activity through the same category listener.
        mCategoryController = new ProgramCategoryController(this,
                mTRCategory, mFilterButton);
        mCategoryController.setListener(this);
        mTRContent = (TVRecyclerView) findViewById(R.id.programs_gridview);
        mContentController = new ProgramContentController(this, mTRContent);
        mContentController.setListener(this);
    }

    private void initOtherView() {
        mProgramMainView = (RelativeLayout) findViewById(R.id.rlt);
        mLoading = (LoadingView) findViewById(R.id.loading);
        mEmptyResult = (TextView) findViewById(R.id.empty_result);
        mTopLinear = (ProgramListTopLinear) findViewById(R.id.program_top_linear);
        mSearchBar = (TopBarItem) findViewById(R.id.program_search);
        mLoginBar = (TopBarItem) findViewById(R.id.program_login);
        mVipChargeBar = (TopBarItem) findViewById(R.id.program_vip_charge);
        // The presenters are bound to their bar views here, and onDestroy releases the login and
        // VIP presenters.
        mLogPresenter = new TopBarPresenter(mLoginBar, this);
        mSearchPresenter = new SearchController(this);
        mVipChargePresenter = new VipChargePresenter(mVipChargeBar, this);
        mSearchBar.setOnClickListener(this);
        mLoginBar.setOnClickListener(this);
        mVipChargeBar.setOnClickListener(this);
        mShadowView = findViewById(R.id.shadow_view);
    }

    private void initPopView() {
        mFilterController = new ProgramFilterPopup(this, mProgramMainView);
        mFilterController.setListener(this);
    }

    private void initData() {
        // Built before loadDefaultData because that method goes through getController, which would
        // otherwise create a controller without a category id.
        mController = new ProgramListController(this, mHolder.categoryId);
        mController.setListener(this);
        loadDefaultData();
        // Created after the first data requests but before any key event can arrive, since
        // dispatchKeyEvent forwards every key to it without a null check.
        mScrollModeController = new ScrollModeController(this);
        initCPUSetting(PreLoadController.getInstance().getSelectedIndex());
    }

    private boolean isRenewState() {
        VipInfo vipInfo = VideoAccountCenter.getVipInfo();
        // True only when VIP info exists and its contract flag equals 1; null VIP info counts as
        // false.
        return vipInfo != null && vipInfo.isContract == 1;
    }

    @Override
    public void onNormalScrollListener() {
        if (mContentController != null) {
            // 0 marks normal scrolling and 1 marks fast scrolling to the content controller.
            mContentController.setScrollPosition(0);
        }
    }

    @Override
    public void onFastScrollListener() {
        if (mContentController != null) {
            mContentController.setScrollPosition(1);
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Every key event goes to the scroll-mode controller first, which decides between normal
        // and fast scroll, and is then dispatched as usual.
        mScrollModeController.onKeyEvent(event);
        return super.dispatchKeyEvent(event);
    }

    private void loadDefaultData() {
        if (mHolder == null) {
            return;
        }
        // Asks for the label list (focused on the item named in the intent) and the category
        // detail, then resets paging to page 1 with default order and the current filter map.
        getController().requestLabelFilteredPrograms(mHolder.categoryId, mFocusItem);
        getController().requestProgramDetail(mHolder.categoryId);
        mHolder.pageParams =
                new PageParams.PageParamsBuilder()
                        .setCategoryId(mHolder.categoryId).setOrderBy(0).setPage(FIRST_PAGE)
                        .setPageSize(_PAGE_SIZE).setChoices(mHolder.filterParams).build();
    }

    private void loadClassifyLabelPrograms(String tag) {
        // Runs before the null check, so the loading state and empty-text reset apply even if no
        // request is sent.
        onSearchPreExecute(true);
        if (mTagHolder != null) {
            mIsInCommendStatus = true;
            // Uses the HTTP method of the selected category, or "get" when none is selected.
            getController().requestSearchPrograms(tag, mTagHolder.page, getCurrentHttpMethod());
        }
    }

    private void loadPrograms(boolean clearAdapter) {
        onSearchPreExecute(true);
        if (mHolder != null && mHolder.pageParams != null) {
            mIsInCommendStatus = false;
            // With clearAdapter true the controller is asked to replace the grid contents; false
            // is used when appending a next page or after the grid was already cleared.
            getController().requestPrograms(mHolder.categoryId,
                    mHolder.pageParams.getPageSize(), mHolder.pageParams.getPage(),
                    mHolder.pageParams.getOrderBy(), mHolder.pageParams.getChoices(),
                    clearAdapter, getCurrentHttpMethod());
        }
    }

    @Override
    public void onResponseError(int type) {
        Log.e(TAG, "onResponseError   type = " + type);
        // Types 1 and 6 post an empty result message, so the handler gets no data object; type 4
        // posts an empty label message. Other types are only logged.
        switch (type) {
            case 1:
            case 6:
                sendUiMessageDelay(MSG_UPDATE_SEARCH_RESULT, 0);
                break;

            case 4:
                sendUiMessageDelay(MSG_REFRESH_FILTER_LABEL, 0);
                break;
        }
    }

    @Override
    public void onNotifyDatas(int type, Object obj) {
        Log.i(TAG, "onNotifyDatas type-->" + type);
        // A null payload is dropped before dispatch, so success with no data produces no UI
        // message.
        if (obj == null) {
            return;
        }
        // Maps controller result types to UI messages: 1 and 6 program results, 5 filter content,
        // 2 fetcher refresh, 4 label data. Unknown types are ignored.
        switch (type) {
            case 1:
            case 6:
                sendUiMessageDelay(MSG_UPDATE_SEARCH_RESULT, obj,
                        0);
                break;

            case 5:
                sendUiMessageDelay(MSG_REFRESH_SEARCH_UI, obj, 0);
                break;

            case 2:
                sendUiMessageDelay(MSG_REFRESH_FETCHER, obj, 0);
                break;

            case 4:
                Log.i(TAG, "get the label data");
                sendUiMessageDelay(MSG_REFRESH_FILTER_LABEL, obj, 0);
                break;
        }
    }

    private String getCurrentHttpMethod() {
        // The method comes from the selected category's data, so tag and category requests use
        // whatever method that category is set to use.
        if (mCategoryController.getCurrentCategory() != null) {
            return mCategoryController.getCurrentCategory().method;
        }
        return "get";
    }

    @Override
    public void onCategoryDataListener(String tag) {
        // Switching to a tag category restarts PV tracking, reports a list-page visit, counts a
        // tag click, clears the grid, then loads page 1 of the tag search.
        Log.i(TAG, "去加载其他类别的数据");
        resetCollectPVEvent();
        ServiceBindHelper.reportStat(StatisticEventBuilder.buildListPage(mThisLabel,
                mCategoryController.getCategoryId()));
        statisticsTagClicked(true);
        getController().setRequestTag(tag);
        changeToDefaultStatus();
        executeTagTasks(tag);
    }

    private void executeTagTasks(String tag) {
        // A null tag leaves mTagHolder and the grid request untouched, although the grid was
        // already cleared by the caller.
        if (tag == null) {
            return;
        }
        mTagHolder.tag = tag;
        mTagHolder.page = 1;
        loadClassifyLabelPrograms(tag);
    }

    @Override
    public void onCategoryFilterListener(String tag, boolean clearAdapter) {
        Log.i(TAG, "去加载过滤的数据");
        resetCollectPVEvent();
        ServiceBindHelper.reportStat(StatisticEventBuilder.buildListPage(mThisLabel,
                mCategoryController.getCategoryId()));
        statisticsTagClicked(true);
        getController().setRequestTag(tag);
        clickFilter(clearAdapter);
    }

    @Override
    public void onCategoryRecommendsListener(String tag) {
        // Unlike the other category callbacks this one does not reset PV tracking and does not
        // count a tag click; it only reloads the controller's cached programs for this category.
        statisticsTagClicked(false);
        getController().setRequestTag(tag);
        getController().loadCachedPrograms(mHolder.categoryId);
    }

    @Override
    public void onCategorySearchListener(String tag) {
        Log.i(TAG, "去加载搜索数据");
        resetCollectPVEvent();
        // The event is built before reporting so its event path can be passed on to SearchActivity
        // as the parent of later search events.
        StatisticEvent<String, Object> event = StatisticEventBuilder.buildListPage(
                mThisLabel,
                mCategoryController.getCategoryId());
        ServiceBindHelper.reportStat(event);
        statisticsTagClicked(true);
        getController().setRequestTag(tag);
        clickSearch(event.buildEventPath());
    }

    @Override
    public void onCategoryTotalDataListener(String tag, boolean clearAdapter) {
        resetCollectPVEvent();
        ServiceBindHelper.reportStat(StatisticEventBuilder.buildListPage(mThisLabel,
                mCategoryController.getCategoryId()));
        // A tag click is counted only when clearAdapter is true.
        if (clearAdapter) {
            statisticsTagClicked(true);
        }
        getController().setRequestTag(tag);
        clickTotal();
    }

    private void statisticsTagClicked(boolean pageClicked) {
        // initTag always runs so later item clicks are attributed to the current category; the
        // click counter goes up only for pageClicked.
        HomePageStatistics.getInstance().initTag(mCategoryController.getCategoryId());
        if (pageClicked) {
            HomePageStatistics.getInstance().statTagClick();
        }
    }

    /**
     * Passes the current label, numeric category id and left-column category id so SearchActivity
     * can show and report where it was opened from.
     */
    private void clickSearch(Serializable parentEvent) {
        Intent intent = new Intent(this, SearchActivity.class);
        intent.putExtra(Intent.EXTRA_TITLE, mHolder.label);
        intent.putExtra(Intent.EXTRA_UID, mHolder.categoryId);
        intent.putExtra("left_label", mCategoryController.getCategoryId());
        if (parentEvent != null) {
            intent.putExtra("parent_events", parentEvent);
        }
        SystemUtil.startActivity(this, intent);
    }

    private void clickTotal() {
        resetPageParams();
        // Uses a fresh empty map instead of mHolder.filterParams, so the "all" view ignores saved
        // filters without erasing them.
        mHolder.pageParams.setChoices(new HashMap<String, Object>());
        changeToDefaultStatus();
        // Passes false because changeToDefaultStatus has already cleared the grid.
        loadPrograms(false);
    }

    private void clickFilter(boolean clearAdapter) {
        // Restores this category's saved filters before they are copied into the page params, so
        // reopening the filter tab reapplies the earlier choices.
        choiceClicked();
        mHolder.pageParams.setChoices(mHolder.filterParams);
        mHolder.pageParams.setOrderBy(getFilterOrderBy());
        mHolder.pageParams.setPage(FIRST_PAGE);
        if (clearAdapter) {
            mContentController.clearPrograms();
            loadPrograms(true);
        }
        mTopLinear.showChoicedText(mHolder.choiceTexts);
        mFilterController.show();
    }

    private void resetPageParams() {
        mHolder.pageParams.setPage(1);
        mHolder.pageParams.setOrderBy(0);
    }

    /**
     * Reads the sort order from the saved filter map; it is used only when stored as a numeric
     * String, so "3" gives 3, and a missing, non-String or unparsable value gives 0.
     */
    private int getFilterOrderBy() {
        Object obj = mHolder.filterParams.get("order_by");
        if (obj instanceof String) {
            try {
                return Integer.parseInt((String) obj);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return 0;
    }

    private void choiceClicked() {
        ChoiceHistory history = ChoiceHistory.getInstance();
        HashMap<String, Object> filterParams = history.getChoices(mHolder.categoryId);
        HashMap<String, String> choiceTexts = history.getLabels(mHolder.categoryId);
        HashMap<String, Integer> checkPositions = history
                .getCheckedPositions(mHolder.categoryId);
        // The saved state is applied only when all three maps exist; if any is missing the current
        // maps stay as they are.
        if (filterParams != null && choiceTexts != null && checkPositions != null) {
            mHolder.filterParams = filterParams;
            mHolder.checkedPositions = checkPositions;
            mHolder.choiceTexts = choiceTexts;
            // Keeps the popup's checked options in line with the restored choices.
            mFilterController.getCategoryList().setCheckedPositions(mHolder.checkedPositions);
        }
    }

    private void statisticsItemClick() {
        HomePageStatistics.getInstance().statTagProgramClick();
    }

    private void saveChoiceHistory() {
        // Saves only when all three maps are non-empty, so after a filter reset has cleared them
        // the previously saved choices for the category are kept.
        if (!mHolder.checkedPositions.isEmpty() && !mHolder.choiceTexts.isEmpty()
                && !mHolder.filterParams.isEmpty()) {
            ChoiceHistory.getInstance().save(mHolder.categoryId, mHolder.checkedPositions,
                    mHolder.filterParams, mHolder.choiceTexts);
        }
    }

    private void clearChoiceHistory() {
        // Clears the maps in place, so page params that hold the same filter map see the empty
        // choices too.
        mHolder.filterParams.clear();
        mHolder.checkedPositions.clear();
        mHolder.choiceTexts.clear();
    }

    @Override
    public void onPopWindowDismiss() {
        if (mCategoryController != null) {
            // Lets the category column leave its filter-open state once the popup closes.
            mCategoryController.resetFilterState();
        }
    }

    @Override
    public void onFilterLoadData(int checkedPosition, Object filterValue, String filterKey,
            String filterText) {
        // Any filter change empties the grid first; loadPrograms(true) below then fills it from
        // page 1.
        mContentController.clearPrograms();
        // Sort order travels in pageParams rather than in filterParams; its value must be a String
        // array whose first element parses as an int, such as {"2"} giving order 2.
        if ("order_by".equals(filterKey)) {
            String[] valStrs = (String[]) filterValue;
            int orderVal = Integer.parseInt(valStrs[0]);
            mHolder.pageParams.setOrderBy(orderVal);
            mTopLinear.setChoiceTextInfo(filterKey, filterText);
            mHolder.choiceTexts.put(filterKey, filterText);
        } else if (checkedPosition == 0) {
            mHolder.filterParams.remove(filterKey);
            mTopLinear.setChoiceTextGone(filterKey);
            mHolder.choiceTexts.remove(filterKey);
        } else {
            mHolder.filterParams.put(filterKey, filterValue);
            mTopLinear.setChoiceTextInfo(filterKey, filterText);
            mHolder.choiceTexts.put(filterKey, filterText);
        }
        // The checked position is recorded for every key, order_by included, so the popup can
        // restore the selection later.
        mHolder.checkedPositions.put(filterKey, checkedPosition);
        mHolder.pageParams.setChoices(mHolder.filterParams);
        mHolder.pageParams.setPage(FIRST_PAGE);
        mTopLinear.setChoiceTipVisible();
        loadPrograms(true);
    }

    @Override
    public void onFilterReset() {
        // Resets paging and sort, clears all three choice maps, empties the grid and loads the
        // unfiltered list from page 1.
        resetPageParams();
        clearChoiceHistory();
        changeToDefaultStatus();
        loadPrograms(true);
    }

    private void changeToDefaultStatus() {
        mContentController.clearPrograms();
        mTopLinear.hideChoicedText();
    }

    @Override
    public void onLoadMore(int categoryPos) {
        final int totalCount = mHolder.totalCount;
        // Loads more only when the known total exceeds the programs already shown and no page
        // request is in flight; putSearchResultInAdapter reopens the gate.
        if (totalCount > 0 && totalCount > mContentController.getProgramCount() && mAllowRequest) {
            searchNextPage(categoryPos);
        }
    }

    /**
     * Page-request gate: set to false when a next page is requested and back to true once a result
     * reaches putSearchResultInAdapter.
     */
    private Boolean mAllowRequest = true;

    private void searchNextPage(int categoryPos) {
        mAllowRequest = false;
        // Derives the page reached from the focused position. With 200 per page and position 450,
        // ceil(450 / 200) = 3, so a stored page above 3 is pulled back to 3 and then incremented
        // to 4, while a stored page of 2 moves to 3.
        int pageSize = (int) Math.ceil((float) categoryPos / _PAGE_SIZE);
        if (mIsInCommendStatus) {
            if (pageSize > 0 && mTagHolder.page > pageSize) {
                mTagHolder.page = pageSize;
            }
            ++mTagHolder.page;
            loadClassifyLabelPrograms(mTagHolder.tag);
        } else {
            if (pageSize > 0 && mHolder.pageParams.getPage() > pageSize) {
                mHolder.pageParams.setPage(pageSize);
            }
            mHolder.pageParams.setPage(mHolder.pageParams.getPage() + 1);
            // Passes false so the top-line info stays visible while the next page loads; the call
            // inside loadPrograms then passes true.
            onSearchPreExecute(false);
            loadPrograms(false);
        }
    }

    private int getProgramsPageSize() {
        String jsonStr = OnlineParamsLoader.getJson(
                "request_page_size");
        // Defaults to 200. A JSON such as {"programs_page_size":60} gives 60; a missing, zero or
        // negative value, empty JSON or a parse error keeps 200.
        int programsPageSize = 200;
        try {
            if (StringUtil.isNotEmpty(jsonStr)) {
                JSONObject jsonObject = new JSONObject(jsonStr);
                int programsPageSizeTemp = jsonObject.optInt("programs_page_size");
                if (programsPageSizeTemp > 0) {
                    programsPageSize = programsPageSizeTemp;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return programsPageSize;
    }

    final void refreshSearchUi(JSONObject obj) {
        try {
            mHolder.label = mThisLabel;
            mLogoText.setText(mHolder.label);
            // Builds the filter popup from the JSON, then gives its option list to the top line so
            // chosen texts can be shown per field, and moves focus to it. Any exception is
            // swallowed so a bad payload leaves the page usable.
            mFilterController.setContent(obj);
            mTopLinear.initFieldList(mFilterController.getCategoryList());
            mFilterController.getCategoryList().requestFocus();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onItemViewClick(Video program, int pos) {
        try {
            LogUtil.t(TAG, "onItemClick:" + program.title);
            // Items with category id 0 are ignored entirely, with no statistics and no navigation.
            if (program.categoryId != 0) {
                // Path statistics are recorded before the page opens so the next page is
                // attributed to this list and position.
                handlePathStatistics("普通节目", pos, program);
                Bundle extras = new Bundle();
                extras.putString("intent.extra.pre_info",
                        StatisticUtils.getChannelId(program.categoryId));
                extras.putInt("position", pos);
                extras.putString("mark", "普通节目");
                appendPathExtras(extras);
                Serializable statisticParentEvent = collectProgramClickEvent(
                        "普通节目", program, pos);
                if (statisticParentEvent != null) {
                    extras.putSerializable("parent_events",
                            statisticParentEvent);
                }
                JSONObject expand = program.expand;
                if (expand != null) {
                    extras.putSerializable("expand", JsonUtil.jsonObject2Map(expand));
                }
                // Set before navigating so the onPause that follows keeps the pending PV reports
                // instead of dropping them.
                mPauseForProgram = true;
                // Checked in order: subject lists, live programs, actors, items with a play URL,
                // and finally the program info page; the extras bundle reaches only the subject
                // and info-page branches.
                if ("subject".equalsIgnoreCase(program.recommendType)) {
                    extras.putString("intent.extra.SUBJECT_RECOMMEND_ID", program.linkItemId);
                    extras.putString("entrance_type", "列表页");
                    com.bumptech.glide.d.g.openRecommendList(this, extras);
                } else if ("live_program".equalsIgnoreCase(program.recommendType)) {
                    com.bumptech.glide.d.g.openLiveProgram(this, program.linkItemId);
                } else if ("actor".equalsIgnoreCase(program.recommendType)) {
                    // nameId is passed as the actor id and extra as the expand extra. The
                    // recommend path passes no expand at all.
                    jumpToActorDetail(program.chineseName, program.nameId, program.extra);
                } else if (program.playInfo != null && StringUtil.isNotEmpty(program.playInfo.getUrl())) {
                    // A non-empty play URL opens playback directly instead of the info page.
                    ProgramUtil.openZonePlayActivity(this, program.playInfo.getUrl(), program.id);
                } else {
                    ProgramUtil.openProgramInfoActivity(this, program, extras, TAG);
                }
                statisticsItemClick();
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onRecommendViewClick(Video program, int pos) {
        if (program != null && program.categoryId != 0) {
            handlePathStatistics("顶部推荐", pos, program);
            Bundle extras = new Bundle();
            extras.putInt("position", pos);
            extras.putString("mark", "顶部推荐");
            // Only the "program" type gets the path extras, parent events and mPauseForProgram
            // flag; subject, live and actor recommendations navigate without them.
            if ("program".equalsIgnoreCase(program.recommendType)) {
                appendPathExtras(extras);
                Serializable statisticParentEvent = collectProgramClickEvent(
                        "顶部推荐", program, pos);
                if (statisticParentEvent != null) {
                    extras.putSerializable("parent_events",
                            statisticParentEvent);
                }
                JSONObject expand = program.expand;
                if (expand != null) {
                    extras.putSerializable("expand", JsonUtil.jsonObject2Map(expand));
                }
                mPauseForProgram = true;
                if (program.playInfo != null && StringUtil.isNotEmpty(program.playInfo.getUrl())) {
                    ProgramUtil.openZonePlayActivity(this, program.playInfo.getUrl(), program.id);
                } else {
                    ProgramUtil.openProgramInfoActivity(this, program, extras, TAG);
                }
            } else if ("subject".equalsIgnoreCase(program.recommendType)) {
                extras.putString("intent.extra.SUBJECT_RECOMMEND_ID", program.linkItemId);
                extras.putString("entrance_type", "列表页");
                com.bumptech.glide.d.g.openRecommendList(this, extras);
            } else if ("live_program".equalsIgnoreCase(program.recommendType)) {
                com.bumptech.glide.d.g.openLiveProgram(this, program.linkItemId);
            } else if ("actor".equalsIgnoreCase(program.recommendType)) {
                // Recommendations open the actor page with no expand extra.
                jumpToActorDetail(program.chineseName, program.nameId, null);
            }
            statisticsItemClick();
        }
    }

    private void jumpToActorDetail(String name, String actorId, String expand) {
        Intent intent = new Intent(this, ActorDetailInfoActivity.class);
        intent.putExtra("intent.extra.ACTOR_NAME", name);
        intent.putExtra("intent.extra.ACTOR_ID", actorId);
        intent.putExtra("entrance_type", "列表页");
        // The expand extra is added only when non-empty, so the actor page sees no key at all
        // otherwise.
        if (!TextUtils.isEmpty(expand)) {
            intent.putExtra("expand", expand);
        }
        startActivity(intent);
    }

    private Serializable collectProgramClickEvent(String mark,
            Video program, int pos) {
        Intent intent = getIntent();
        // When the event builder returns null this incoming value, possibly null, is returned
        // unchanged, so the chain of parent events passes through.
        Serializable parentEvents = intent.getSerializableExtra("parent_events");
        StatisticEvent<String, Object> event = StatisticEventBuilder.buildListPageClick(
                mThisLabel);
        if (event != null) {
            event.put("mark", mark);
            event.put("position", pos);
            event.put("left_label", mCategoryController.getCategoryId());
            event.put("program_id", program.id);
            event.put("program_title", program.title);
            event.put("program_category_id", program.categoryId);
            if (parentEvents != null) {
                event.put("parent_events", parentEvents);
            }
            if (program.expand != null) {
                event.put("expand", JsonUtil.jsonObject2Map(program.expand));
            }
            ServiceBindHelper.reportStat(event);
            // Returns this click's event path, so the opened page records this click as its
            // parent.
            parentEvents = event.buildEventPath();
        }
        return parentEvents;
    }

    private void handlePathStatistics(String mark, int pos, Video program) {
        // Pushes the category id and then the mark as entrances before choosing the path; the list
        // params then hold category, position and program.
        PathStatistics.getInstance().pushEntrance(mCategoryController.getCategoryId());
        PathStatistics.getInstance().pushEntrance(mark).choosePath();
        HashMap<String, Object> map = PathStatistics.getInstance()
                .createListBasicParams(mCategoryController.getCategoryId(), pos, program);
        PathStatistics.getInstance().onListActivity(map);
    }

    private void appendPathExtras(Bundle extras) {
        Intent intent = getIntent();
        // Copies label, sub_title and location_id from the launch intent only when each is
        // non-empty, so the next page keeps the path information this page was opened with.
        if (intent != null) {
            String pathLabel = intent.getStringExtra("label");
            if (StringUtil.isNotEmpty(pathLabel)) {
                extras.putString("label", pathLabel);
            }
            String pathSubTitle = intent.getStringExtra("sub_title");
            if (StringUtil.isNotEmpty(pathSubTitle)) {
                extras.putString("sub_title", pathSubTitle);
            }
            String pathChildId = intent.getStringExtra("location_id");
            if (StringUtil.isNotEmpty(pathChildId)) {
                extras.putString("location_id", pathChildId);
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Each top-bar item is handled by its own presenter; the search and VIP handlers receive
        // the same entrance name the rest of this page uses.
        switch (v.getId()) {
            case R.id.program_search:
                mSearchPresenter.onSearchClick("列表页");
                break;

            case R.id.program_login:
                mLogPresenter.onHomeClick();
                break;

            case R.id.program_vip_charge:
                mVipChargePresenter.onVipChargeClick("列表页");
                break;

            default:
                break;
        }
    }

    private void putSearchResultInAdapter(ItemList<Video> data) {
        // An empty or null result leaves the grid as it is, but the page gate below is reopened in
        // every case so paging can try again.
        if (data != null && !data.isEmpty()) {
            mContentController.setPrograms(data);
        }
        mAllowRequest = true;
        // Recommended data is pushed into the grid only while the "all" category is selected.
        if (mRecommendData != null && mCategoryController.isTotalSelected()) {
            mContentController.setPrograms(mRecommendData);
        }
    }

    private RecommendList.RecommendItem getFirstFocusData(ArrayList<RecommendList.RecommendItem> datas) {
        // Returns the first item whose focus flag is 1, or null when none has it.
        for (RecommendList.RecommendItem item : datas) {
            if (item.focus == 1) {
                return item;
            }
        }
        return null;
    }

    private void onSearchPreExecute(boolean loading) {
        if (loading) {
            mTopLinear.hideOtherInfo();
        }
        // The loading text is set only for an empty grid, so appending a page does not show the
        // loading message over existing items.
        if (mContentController.getProgramCount() == 0) {
            mLoading.setInfoText(getString(R.string.loading_programs));
        }
        if (mEmptyResult.getVisibility() == View.VISIBLE) {
            mEmptyResult.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Codes for the background handler: pre-collect works out the newly visible range, collect
     * sends the show events after the delay.
     */
    private static final int ACTION_COLLECT_PV = 4098;
    private static final int ACTION_COLLECT_RECOMMEND_PV = 4097;
    private static final int ACTION_PRE_COLLECT_PV = 4099;
    /**
     * Range last reported or currently counted as seen; compared against new visible ranges to
     * skip items already reported.
     */
    private final PvCollectListRange mLastPVCollectListRange = new PvCollectListRange();
    /**
     * Visible range waiting for its delayed collect; after reporting it becomes the last range.
     */
    private PvCollectListRange mPendingPVCollectListRange;

    private boolean mRecommendCollected;

    final ProgramListController getController() {
        if (mController == null) {
            // Lazy fallback that has no category id; initData normally creates the controller with
            // one first.
            mController = new ProgramListController(this);
        }
        return mController;
    }

    final void collectPVEvent(Message message) {
        String label = mCategoryController.getCategoryId();
        // When a category is selected, a message sent under another category is dropped, so a
        // delayed report cannot count items of a tab the user has left.
        if (StringUtil.isNotEmpty(label)) {
            if (!(message.obj instanceof String && message.obj.equals(label))) {
                LogUtil.w(TAG, "collectPVEvent label invalidate");
                return;
            }
        }
        int startIndex = message.arg1;
        int count = message.arg2;
        // The grid may have changed during the delay, so an empty range means those items are gone
        // and nothing is reported.
        List<Video> recommends = mContentController.getProgramRange(startIndex, count);
        if (CollectionUtil.isEmpty(recommends)) {
            LogUtil.w(TAG, "collectPVEvent drop msg as programs invalidate");
            return;
        }
        String leftLabel = (String) message.obj;
        final int size = recommends.size();
        String mark = "普通节目";
        List events = new ArrayList<>();
        for (int i = 0; i < size; i++) {
            Video program = recommends.get(i);
            // Positions are absolute grid indexes: a range starting at 12 reports its items as
            // positions 12, 13 and so on.
            final int position = i + startIndex;
            HashMap<String, Object> event = StatisticEventBuilder.buildListPageShow(
                    mThisLabel, position);
            event.put("mark", mark);
            event.put("left_label", leftLabel);
            event.put("program_id", program.id);
            event.put("program_title", program.title);
            event.put("program_category_id", program.categoryId);
            event.put("position", position);
            if (program.expand != null) {
                event.put("expand", JsonUtil.jsonObject2Map(program.expand));
            }
            events.add(event);
        }
        // All show events of the range go out in one batch call.
        ServiceBindHelper.reportStats(events);
        // Marks the whole pending visible range as seen, not only the new part that was just
        // reported.
        mLastPVCollectListRange.copyFrom(mPendingPVCollectListRange);
    }

    final void collectRecommendPVEvent(List<Video> recommends) {
        if (CollectionUtil.isEmpty(recommends)) {
            return;
        }
        List events = new ArrayList<>();
        final int size = recommends.size();
        String mark = "顶部推荐";
        // Recommendation positions start at 0 and are reported with the top-recommend mark.
        for (int i = 0; i < size; i++) {
            Video program = recommends.get(i);
            HashMap<String, Object> event = StatisticEventBuilder.buildListPageShow(
                    mThisLabel, i);
            event.put("mark", mark);
            event.put("left_label", mCategoryController.getCategoryId());
            event.put("program_id", program.id);
            event.put("program_title", program.title);
            event.put("program_category_id", program.categoryId);
            event.put("position", i);
            if (program.expand != null) {
                event.put("expand", JsonUtil.jsonObject2Map(program.expand));
            }
            events.add(event);
        }
        ServiceBindHelper.reportStats(events);
    }

    final void preProcessCollectPvEvent(Message message) {
        // A new visible range cancels any collect still waiting, so items that scroll out before
        // the delay ends are never reported.
        mPendingPVCollectListRange = null;
        mPreloadHandler.removeMessages(ACTION_COLLECT_PV);
        LogUtil.t(TAG, "pre-collect range last record:" + mLastPVCollectListRange);
        // The same start and count as the last range needs no new report.
        if (mLastPVCollectListRange.matches(message.arg1, message.arg2)) {
            LogUtil.i(TAG, "collect range is the same");
            return;
        }
        final int startIndex = message.arg1;
        final int count = message.arg2;
        final PvCollectListRange currentPVCollectListRange = new PvCollectListRange(startIndex,
                count);
        final PvCollectListRange lastVisiblePosttion = new PvCollectListRange();
        // calculateRange returns the part of the current range not covered by the last one, or
        // null, and fills lastVisiblePosttion with the range to keep as seen.
        PvCollectListRange diffRange = PvCollectListRange.calculateRange(currentPVCollectListRange,
                mLastPVCollectListRange, lastVisiblePosttion);
        mLastPVCollectListRange.copyFrom(lastVisiblePosttion);
        LogUtil.t(TAG, "collect range got current visible:" + currentPVCollectListRange + ". diff" +
                ":" + diffRange + ". lastVisible:" + lastVisiblePosttion);
        if (diffRange == null) {
            LogUtil.i(TAG, "collect range has no new elements");
            return;
        }
        mPendingPVCollectListRange = currentPVCollectListRange;
        // The collect runs after the configured valid-PV time, tagged with the current category id
        // so collectPVEvent can drop it if the tab changes meanwhile.
        sendPreloadMessageDelay(ACTION_COLLECT_PV, diffRange.startIndex, diffRange.count,
                mCategoryController.getCategoryId(), CollectConfig.getProgramListValidPvTime());
    }

    @Override
    public void onScrollCollect(int scrollState, int startIndex, int count) {
        // Any non-idle scroll state shows the shadow; idle hides it.
        if (scrollState != 0) {
            showShadowView();
        } else {
            hideShadowView();
        }
        // A start index of -1 carries no visible range, so nothing is queued; otherwise the
        // pre-collect runs at once on the background thread.
        if (startIndex != -1) {
            sendPreloadMessageDelay(ACTION_PRE_COLLECT_PV, startIndex, count,
                    mCategoryController.getCategoryId(), 0);
        }
    }

    /**
     * @see ProgramReplaceActivity#onResponseError(int)
     * @see ProgramReplaceActivity#onNotifyDatas(int, Object)
     */
    final void updateSearchResult(ItemList<Video> data) {
        // Called for both successful and failed loads; an empty-result text appears only when the
        // grid is still empty, otherwise the data is appended.
        if (mLoading.getVisibility() == View.VISIBLE) {
            mLoading.hideLoading();
        }
        if (mContentController.getProgramCount() == 0 && (data == null || data.size() == 0)) {
            mEmptyResult.setVisibility(View.VISIBLE);
            Resources res = getResources();
            String emptyString = res.getString(R.string.program_empty);
            // The message chosen: no network gives label_not_avaliable, a null result with network
            // gives error_fetch_data, and an empty but non-null result gives program_empty.
            if (!SystemUtil.isNetworkConnected(this)) {
                emptyString = res.getString(R.string.label_not_avaliable);
            } else if (data == null) {
                emptyString = res.getString(R.string.error_fetch_data);
            }
            mEmptyResult.setText(emptyString);
        } else {
            mEmptyResult.setVisibility(View.INVISIBLE);
            putSearchResultInAdapter(data);
        }
    }

    private static final int MSG_PRELOAD_IMAGE = 0;

    /**
     * UI messages run on the main looper while PV work runs on the shared preload thread; both
     * handlers receive this activity.
     */
    private Handler mHandler = new ReplaceActivityHandler(this, Looper.getMainLooper());
    /**
     * Safe to call at field initialisation because the static block below starts the thread when
     * the class is loaded, before any instance exists.
     */
    private Handler mPreloadHandler = new ReplaceActivityMessageHandler(this, mPreloadThread.getLooper());

    static {
        mPreloadThread = new HandlerThread("PreloadThread");
        mPreloadThread.start();
    }

    private void sendUiMessageDelay(int what, int delayTime) {
        if (mHandler != null) {
            // Removing pending messages with the same code first means that when several results
            // of one kind arrive close together, only the last is handled.
            mHandler.removeMessages(what);
            mHandler.sendEmptyMessageDelayed(what, delayTime);
        }
    }

    private void sendUiMessageDelay(int what, Object message, int delayTime) {
        if (mHandler != null) {
            mHandler.removeMessages(what);
            Message msg = mHandler.obtainMessage(what, message);
            mHandler.sendMessageDelayed(msg, delayTime);
        }
    }

    private void sendPreloadMessageDelay(int what, int arg1, int arg2, Object obj,
            int delayTime) {
        if (mPreloadHandler != null) {
            // Replaces any pending message with the same code, so rapid scrolling collapses into
            // one pre-collect or collect for the latest range.
            mPreloadHandler.removeMessages(what);
            Message msg = mPreloadHandler.obtainMessage(what, arg1, arg2, obj);
            mPreloadHandler.sendMessageDelayed(msg, delayTime);
        }
    }

    private void removeUiMessage(int actionPreloadImage) {
        // The null check keeps this harmless after onDestroy has released the handler.
        if (mHandler != null) {
            mHandler.removeMessages(actionPreloadImage);
        }
    }

    /**
     * Used on every category switch so PV tracking for the new category starts from nothing: the
     * seen range is cleared, queued collects dropped and grid positions reset.
     */
    private void resetCollectPVEvent() {
        mLastPVCollectListRange.reset();
        removeCollectMessages();
        mContentController.resetPositions();
        mRecommendCollected = false;
    }

    private void removeCollectMessages() {
        LogUtil.d(TAG, "remove collect msg. for program:" + mPauseForProgram);
        // Pending collects survive when the pause was caused by opening a program, so items seen
        // just before the click are still reported.
        if (!mPauseForProgram && mPreloadHandler != null) {
            mPreloadHandler.removeMessages(ACTION_COLLECT_PV);
            mPreloadHandler.removeMessages(ACTION_COLLECT_RECOMMEND_PV);
        }
    }

    private void releaseUiHandler() {
        if (mHandler != null) {
            // After release the field is null, so any later controller callback is dropped by the
            // null checks in the send methods.
            mHandler.removeCallbacksAndMessages(null);
            mHandler = null;
        }
    }

    private void releasePreloadHandler() {
        if (mPreloadHandler != null) {
            mPreloadHandler.removeCallbacksAndMessages(null);
            mPreloadHandler = null;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Returning from a search opened through the search category puts the left column back on
        // the category used before it.
        if (StringUtil.isNotEmpty(mCategoryController.getPreviousCategoryId())
                && StringUtil.isEquals(mCategoryController.getCategoryType(),
                "search")) {
            mCategoryController.setCategoryId(mCategoryController.getPreviousCategoryId());
            statisticsTagClicked(false);
        }
        // Queues a PV report for whatever is visible on return, since the last range may have been
        // cleared by tab changes.
        collectPVEvent();
        VideoAccountCenter.requestVipInfo("program_replace_refresh");
        mtaCollectEvent();
    }

    private void mtaCollectEvent() {
        HashMap<String, String> pvData = new HashMap<>();
        pvData.put("channel_name", mThisLabel);
        ReportManager.getInstance().reportEvent(
                "channel_load_finished", pvData);
    }

    @Override
    protected void onMediaSdkReady() {
    }

    @Override
    protected boolean checkIntentForMainActivity() {
        return true;
    }

    @Override
    protected void onPause() {
        // Saves the filter choices before the activity pauses, so they can be restored on the next
        // visit to this category.
        saveChoiceHistory();
        super.onPause();
        removeCollectMessages();
        // Cleared after use, so only the pause that directly follows a program click keeps pending
        // PV reports.
        mPauseForProgram = false;
    }

    @Override
    protected void onDestroy() {
        // Presenters, controllers and handlers are released and nulled so callbacks arriving after
        // destruction hit the null checks rather than destroyed views.
        super.onDestroy();
        mLogPresenter.release();
        mVipChargePresenter.release();
        mScrollModeController.release();
        FilterLabelItemView.releaseResource();
        HomePageStatistics.getInstance().onProgramListExit();
        releaseUiHandler();
        releasePreloadHandler();
        if (mController != null) {
            mController.release();
            mController = null;
        }
        if (mFilterController != null) {
            mFilterController.clearListener();
            mFilterController = null;
        }
        if (mContentController != null) {
            mContentController.release();
            mContentController = null;
        }
        if (mCategoryController != null) {
            mCategoryController.clearCategoryListener();
            mCategoryController = null;
        }
        System.gc();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (intent != null && intent.getExtras() != null) {
            // Marks the intent as coming from this page before it may be relaunched below.
            intent.putExtra("source_label", TAG);
            // An extras status of 1 always relaunches with the new intent; otherwise an external
            // launch relaunches only when it asks for a different category, and the same category
            // keeps this page as it is.
            if (intent.getExtras().getInt("extras_status", 0) == 1) {
                startActivity(intent);
                finish();
            } else if (!ProgramUtil.isCreateInternal(intent)) {
                int newCategoryId = SystemUtil.getIntExtra(intent,
                        "intent.extra.CATEGORY_ID", 1);
                if (newCategoryId != mHolder.categoryId) {
                    startActivity(intent);
                    finish();
                }
            }
        }
    }

    @Override
    protected void onStop() {
        if (mContentController != null) {
            // Stops pending image loads when the page is no longer visible.
            mContentController.cancelImageLoads();
        }
        super.onStop();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        ProgramContentController contentController = mContentController;
        if (contentController == null) {
            return;
        }
        contentController.pauseImageLoading();
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        ProgramContentController contentController = mContentController;
        if (contentController == null) {
            return;
        }
        // Passes the system trim level to the content controller to adjust image loading.
        contentController.setImageLoadPosition(level);
    }

    private void collectPVEvent() {
        int firstPosition = mContentController.getFirstVisiblePosition();
        int lastPosition = mContentController.getLastVisiblePosition();
        Log.d(TAG, "collectPV first position: " + firstPosition + "  last position:  "
                + lastPosition);
        // Needs a real visible span; for first 4 and last 9 it queues a pre-collect of start 4 and
        // count 6.
        if (firstPosition >= 0
                && lastPosition >= firstPosition) {
            sendPreloadMessageDelay(ACTION_PRE_COLLECT_PV,
                    firstPosition,
                    lastPosition - firstPosition + 1,
                    mCategoryController.getCategoryId(),
                    0);
        }
    }

}
