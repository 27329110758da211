/*
 * Runs a remote-friendly search screen in which on-screen keyboard clicks and hardware keys build
 * an input string, and each change clears the results and asks a SearchController for page one.
 * onGetSearchResult drops results whose keyword no longer matches mKeyWord; otherwise it fills an
 * actors panel and appends to a paged program grid. Scrolling or selecting near the end of the
 * grid requests the next page, and mAllowRequest keeps at most one page request open at a time.
 * Selecting below the first grid row, or dragging and flinging vertically, animates the actors
 * panel out and the program panel up, and back again. Page-view collectors and path statistics
 * receive lifecycle, scroll and click events along the way.
 */
package com.alvilin.livevideo;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.Layout;
import android.text.TextPaint;
import android.util.Log;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.alvilin.base.setting.OnlineParamsLoader;
import com.alvilin.common.util.JsonUtil;
import com.alvilin.base.util.LogUtil;
import com.alvilin.base.util.StringUtil;
import com.alvilin.base.util.SystemUtil;
import com.alvilin.common.activity.AlvilinActivity;
import com.alvilin.common.api.impl.types.ActorSearchResult;
import com.alvilin.common.api.impl.types.ItemList;
import com.alvilin.common.api.impl.types.Video;
import com.alvilin.common.application.ServiceBindHelper;
import com.alvilin.common.imageloader.ImageListAdapter;
import com.alvilin.common.widget.LoadingView;
import com.alvilin.datacenter.statistic.custom.HomePageStatistics;
import com.alvilin.datacenter.statistic.custom.PathStatistics;
import com.alvilin.datacenter.statistic.custom.SearchKeyClickStatistic;
import com.alvilin.livevideo.adapter.ProgramResultAdapter;
import com.alvilin.livevideo.controller.AbstractProgramListPvCollector;
import com.alvilin.livevideo.controller.NormalProgramListController;
import com.alvilin.livevideo.controller.PagePvStatistics;
import com.alvilin.livevideo.controller.PreCollectListener;
import com.alvilin.livevideo.controller.SearchController;
import com.alvilin.livevideo.program.model.ProgramSearchResult;
import com.alvilin.livevideo.widget.HorizontalEllipsisControlView;
import com.alvilin.livevideo.widget.InputKeyBoard;
import com.alvilin.livevideo.widget.SearchResultContentLayout;
import com.alvilin.livevideo.widget.SlideGridView;
import com.alvilin.plugincenter.misc.statistic.StatisticEventBuilder;
import com.alvilin.plugincenter.misc.statistic.event.StatisticEvent;

import com.alvilin.ui.DisplayConstants;
import app.display.scale.ScaleUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class SearchActivity extends AlvilinActivity implements ImageListAdapter.ScrollListener, AdapterView.OnItemSelectedListener, View.OnClickListener,
		View.OnTouchListener, PreCollectListener, SearchController.SearchCallback  {
	private static final String TAG = "SearchActivity";

	/**
	 * Intent extra key for the starting keyword; when it is absent the first search runs with an
	 * empty keyword.
	 */
	public static final String PARAMETER_KEYWORD = "intent.search_keyword";

	/**
	 * Once at least a full page is loaded, a next page is requested when fewer than this many
	 * items follow the selected one, e.g. count 40 and position 32 gives 8 < 10.
	 */
	private static final int SEARCH_NEXT_PAGE_INDEX = 10;

	/**
	 * Number of images the adapter's scroll listener preloads.
	 */
	private static final int PRELOAD_IMAGE_NUM = 6;
	/**
	 * Prefix shown by trimToFitSearchBox when it has dropped leading characters of the keyword.
	 */
	private static final String SEARCH_PREFIX_DOT = "...";
	/**
	 * Input length cap; further key presses and character clicks are ignored once it is reached.
	 */
	private static final int MAX_SEARCH_LENGTH = 500;
	private static final int FIRST_PAGE = 1;

    @BindView(R.id.search_instruction)
    TextView mSearchInstructionView;

    @BindView(R.id.tv_search_for)
    TextView mSearchFor;
    @BindView(R.id.tv_search_key)
    TextView mSearchKey;
    @BindView(R.id.keyword)
    TextView mSearchContent;

    @BindView(R.id.actors_panel)
    ViewGroup mActorsPanel;
    @BindView(R.id.actors_result)
    TextView mActorsSearchResult;
    @BindView(R.id.actors_list)
    HorizontalEllipsisControlView mActorsList;

    @BindView(R.id.program_panel)
    ViewGroup mProgramPanel;
    @BindView(R.id.program_result)
    TextView mProgramSearchResult;
    @BindView(R.id.grid_search_result)
    SlideGridView mProgramList;
    @BindView(R.id.empty_search_result)
    TextView mEmptyResult;


    @BindView(R.id.loading_view)
    LoadingView mLoadingView;

    @BindView(R.id.search_tablet_layout)
    SearchResultContentLayout mResultLayout;
    @BindView(R.id.keyboard)
    InputKeyBoard mInputKeyBoard;
    @BindView(R.id.key_f)
    View mFKey;

    private ProgramResultAdapter mProgramAdapter;
    /**
     * Evaluated during field initialisation, so the online parameter is read once per activity
     * instance; it also serves as the minimum item count before paging starts.
     */
    int PAGE_SIZE = getSearchProgramPageSize();
    private final long TRANSLATION_ANIMATE_DURATION = 200;
    /**
     * Keyword of the latest search; results carrying any other keyword are ignored.
     */
    String mKeyWord = "";
    /**
     * Text typed on this screen; it starts empty even when the intent supplied a keyword, so the
     * first key press starts a new string instead of extending that keyword.
     */
    private String mInputText = "";
    ArrayList<ActorSearchResult> mActorsData;
    /**
     * Pixel distance the program panel sits below its rest Y while actors are shown, and the
     * distance the actors panel slides up when hidden; e.g. a 300 px resource at density 1.5 is
     * 200 dp, which becomes 300 px on a 1080-high screen.
     */
    private float mProgramPullLengthFromTop;
    /**
     * Grid translationY captured at setup; both panels use it as their rest position.
     */
    private float mOrientProgramAnimateY;
    int mActorsNumber;
    private boolean mActorsShow;
    private boolean mProgramListShow;
    /**
     * Package-visible flag passed to the collectors on the next onPause and then cleared.
     */
    boolean mPauseForProgram;
    /**
     * Gate that blocks overlapping page requests: closed when a next page is requested or the
     * total is reached, reopened when a page result arrives.
     */
    private boolean mAllowRequest = true;
    
    private GestureDetector mGestureDetector;
    /**
     * -1 means no total is known yet for the current keyword.
     */
    private int mTotalSearchResultCount = -1;
    /**
     * Set once a path statistic has been recorded, so a back press does not record a second one.
     */
    private boolean mHasHandlePathStatistics = false;
    private boolean mIsPathStatisticsInited = false;
    /**
     * True while the actors panel is hidden because the selection left the first grid row.
     */
    private boolean mHideActorsPanelForItemSelect = false;
    private int mCurrentProgramPosition = -1;
    
    private AbstractProgramListPvCollector mProgramLabelPvCollector;
    private boolean hasProgramListLabel;
    private String mPvLeftLabel;
    private String mParentType;
    private AbstractProgramListPvCollector mProgramCommonPvCollector;
    private SearchController mController;
    int mCategory = 0;
    private String mExtraLabelTitle;
	/**
	 * Page of the latest request; a failed next page steps it back so the same page is asked for
	 * again.
	 */
	private int mPageNo = FIRST_PAGE;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState); 
        setContentView(R.layout.activity_search);
        // Order matters: initPageParams sets mKeyWord and creates mController, initView binds the
        // views that searchKey writes into, and only then is the first search started.
        initPageParams();
        initView();
        searchKey(mKeyWord);
        bindBackendService();
    }
	@Override
    protected void onNewIntent(Intent intent) {
        try {
            super.onNewIntent(intent);
            // Only the category extra is read here; a changed category clears the input and
            // searches again, while the keyword extra of the new intent is ignored.
            int category = intent.getIntExtra(Intent.EXTRA_UID, 0);
            onSearchChange(category);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }
	
	private void initPageParams() {
		mHasHandlePathStatistics = false;
		// The detector is fed only by onTouch, and only while both panels are shown.
		mGestureDetector = new GestureDetector(this, new SearchGestureListener());
		Intent intent = getIntent();
		mCategory = intent.getIntExtra(Intent.EXTRA_UID, 0);
		mExtraLabelTitle = intent.getStringExtra(Intent.EXTRA_TITLE);
		String keyword = intent.getStringExtra(PARAMETER_KEYWORD);
		if (keyword != null) {
			mKeyWord = keyword;
		}
		// A title extra switches on the label collector and the label-based click statistics.
		hasProgramListLabel = StringUtil.isNotEmpty(mExtraLabelTitle);
		// The controller is given the page size; it is reused for every keyword, category and
		// page.
		mController = new SearchController(this, PAGE_SIZE);
		mController.setCategory(mCategory);
	}
	
	private void initView() {
		ButterKnife.bind(this);
		
		if (StringUtil.isNotEmpty(mKeyWord)) {
			mSearchKey.setText(mKeyWord.toUpperCase());
		}
		int lineSpace = getResources().getDimensionPixelSize(
				R.dimen.search_instuction_height);
		// The instruction line spacing is scaled to the screen height.
		float lineSpaceScale = ScaleUtil.scaleHeight(lineSpace);
		mSearchInstructionView.setLineSpacing(lineSpaceScale, 1.0f);
		// actors list height in dp, scaled from the 720 px design height to the screen
		mProgramPullLengthFromTop = (getResources().getDimension(
				R.dimen.actors_list_height)
				/ getResources().getDisplayMetrics().density
				* DisplayConstants.screenHeight / 720);
		// Touches on the result layout go to onTouch, which decides whether the gesture detector
		// consumes them.
		mResultLayout.setOnTouchListener(this);

		initCategoryMenu();
		initProgramList();
		initActorsList();
	}
	
	private void onTextChange(String text) {
		// An unchanged text is ignored, so repeated events do not restart the same search.
		if (!mInputText.equals(text)) {
			mInputText = text;
			searchKey(mInputText);
		}
	}
	
	private void onSearchChange(int category) {
		// A repeated category is ignored; a new one resets the input and runs an empty-keyword
		// search.
		if (mCategory != category) {
			mCategory = category;
			mController.setCategory(mCategory);
			mInputText = "";
			searchKey(mInputText);
		}
	}

	@Override
	protected void onBindBackendService() {
		// Path statistics are initialised here only until one attempt succeeds.
		if(!mIsPathStatisticsInited) {
		    mIsPathStatisticsInited = initPathStatistics();
		}
	}

	protected Context getContext() {
		return this;
	}

	/**
	 * Pushes the default entrance label and returns whether a path was chosen; the caller stores
	 * that result, so a failed attempt is retried on the next bind or resume.
	 */
	private boolean initPathStatistics() {
        PathStatistics.getInstance().pushEntrance("搜索");
        if(PathStatistics.getInstance().choosePath()) {
            return true;
        }
        return false;
    }

	private void initCategoryMenu() {
		mInputKeyBoard.setClicklistenerForKeybordView(this);
	}
	
	/**
	 * Reads the online parameter as JSON and uses a positive "search_programs_page_size", e.g.
	 * {"search_programs_page_size":30} gives 30; missing data, zero, a negative value or a parse
	 * error all keep 20.
	 */
	private int getSearchProgramPageSize() {
		int size = 20;
		String pageSizeData = OnlineParamsLoader.getJson("request_page_size");
		try {
			if (StringUtil.isNotEmpty(pageSizeData)) {
				JSONObject root = new JSONObject(pageSizeData);
				int pageSize = root.optInt("search_programs_page_size");
				if (pageSize > 0) {
					size = pageSize;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return size;
	}

	private void initProgramList() {
		// Spacing and column width are pixel resources scaled to the current screen.
		int horizontalSpacingResId = getResources().getDimensionPixelSize(R.dimen.actor_list_item_spacing);
        horizontalSpacingResId = ScaleUtil.scaleWidth(horizontalSpacingResId);
        mProgramList.setHorizontalSpacing(horizontalSpacingResId);
        int verticalSpacingResId = getResources().getDimensionPixelSize(R.dimen.program_list_item_vertical_spacing);
        verticalSpacingResId = ScaleUtil.scaleHeight(verticalSpacingResId);
        mProgramList.setVerticalSpacing(verticalSpacingResId);
        int columnWidthResId = getResources().getDimensionPixelSize(R.dimen.search_actor_poster_image_width);
        columnWidthResId = ScaleUtil.scaleWidth(columnWidthResId);
        mProgramList.setColumnWidth(columnWidthResId);
		mProgramAdapter = new ProgramResultAdapter(this, false);
		mProgramList.setOnItemClickListener(new ProgramItemClickListener(this));
		// The adapter creates its own scroll listener with the preload count.
		mProgramList.setOnScrollListener(mProgramAdapter.createScrollListener(PRELOAD_IMAGE_NUM));
		mProgramList.setOnItemSelectedListener(this);
		mProgramList.setAdapter(mProgramAdapter);
		// Read before any animation has run, so it records the rest position.
		mOrientProgramAnimateY = mProgramList.getTranslationY();
		initProgramPvCollector();
	}
	
	private void initProgramPvCollector() {
		mProgramCommonPvCollector = new PagePvStatistics(this, mProgramAdapter);
		// The title extra when present, otherwise the default label; it is used as the entrance
		// type, the page-view subtitle and the common collector's label.
		mParentType = StringUtil.isEmpty(mExtraLabelTitle) ? "搜索" : mExtraLabelTitle;
		if (hasProgramListLabel) {
			mPvLeftLabel = SystemUtil.getStringExtra(getIntent(), "left_label", "搜索");
			// The label collector exists only when a title extra was passed, so every use of it
			// checks for null.
			mProgramLabelPvCollector = new NormalProgramListController(this, mProgramAdapter);
		}
	}

	private void initActorsList() {
		// Pressing down from the actors list moves focus to the program grid.
		mActorsList.setFocusDownId(R.id.grid_search_result);
		mActorsList.setOnItemClickListener(new ActorItemClickListener(this));
	}

	/**
	 * Sets the grid's up-focus target: nothing when the actors panel is hidden, the default actor
	 * for position 0, and actor index position + 1 for the rest of the first row; e.g. with 4
	 * columns, position 2 targets actor 3 and position 5 leaves the previous target.
	 */
	private void setProgramListFocusUp(int position) {

		if(!mActorsPanel.isShown()){
			mProgramList.setNextFocusUpId(View.NO_ID);
			return ;
		}
		if (position == 0) {
			mProgramList.setNextFocusUpId(mActorsList.getDefaultFocusId());
		} else if(position < mProgramList.getNumColumns()){
			mProgramList.setNextFocusUpId(mActorsList.getFocusableIdByIndex(position+1));
		}
	}

	/**
	 * Runs before every new keyword or category: hides both result areas, empties the adapter,
	 * returns to page one and forgets the total, then resets both collectors.
	 */
	private void preSearchTask() {
		mActorsShow = false;
		mProgramListShow = false;
		mProgramAdapter.clearAll();
		mActorsPanel.setVisibility(View.INVISIBLE);
		mProgramSearchResult.setVisibility(View.INVISIBLE);
		mPageNo = FIRST_PAGE;
		mTotalSearchResultCount = -1;
		AbstractProgramListPvCollector collector = mProgramLabelPvCollector;
		if (collector != null) {
			collector.reset();
		}
		collector = mProgramCommonPvCollector;
		if (collector != null) {
			collector.reset();
		}
	}

	private void onPreSearch() {
		// The loading text is shown only for an empty grid, so next-page requests leave the
		// current items on screen without it.
		if (mProgramList.getCount() == 0) {
			mLoadingView.setInfoText(getString(R.string.now_search));
		}
		mEmptyResult.setVisibility(View.INVISIBLE);
	}

	private void searchKey(String key) {
		mKeyWord = key;
		// An empty key shows the hint text in the search box but is still searched.
		if ("".equals(mKeyWord)) {
			mSearchKey.setText(getString(R.string.hint_search_keyword));
		} else {
			String trimedKey = trimToFitSearchBox(key);
			mSearchKey.setText(trimedKey);
		}

		preSearchTask();
		startSearchTask();
	}
	
	/**
	 * Fits key into the search box using the view's own paint: a key that fits is returned as is;
	 * otherwise leading characters are dropped one at a time until dots plus tail are narrower
	 * than the box.
	 */
	private String trimToFitSearchBox(String key) {
    	if (key == null || key.length() == 0) {
    		return key;
    	}
    	
    	TextPaint pt = mSearchKey.getPaint();
    	float width = Layout.getDesiredWidth(key, pt);
    	float boxWidth = mSearchKey.getWidth();
    	float dotWidth = Layout.getDesiredWidth(SEARCH_PREFIX_DOT, pt);
    	if (width <= boxWidth) {
    		return key;
    	}

    	// drop leading characters until the tail plus the dots fits the box
    	String result = key;
       	// Returns "..." with the first tail that fits; if no tail fits, the loop ends with just
       	// the last character and no dots.
       	for (int i=1; i < key.length(); i++) {
    		String trimKey = key.substring(i, key.length());
    		width = Layout.getDesiredWidth(trimKey, pt);
    		if ((dotWidth + width) < boxWidth) {
    			result = SEARCH_PREFIX_DOT + trimKey;
    			break;
    		}
    		result = trimKey;
    	}
    	return result;
	}
	
	/**
	 * Searches the current mKeyWord at mPageNo; onGetSearchResult handles the outcome, so several
	 * requests for different keywords can overlap.
	 */
	private void startSearchTask() {
		onPreSearch();
		mController.search(mKeyWord, mPageNo);
	}

	private void showSearchKeyWord(String key) {
		if (key != null && key.length() > 0) {
			mSearchContent.setText(key);
			mSearchFor.setVisibility(View.VISIBLE);
			mSearchContent.setVisibility(View.VISIBLE);
		} else {
			mSearchFor.setVisibility(View.GONE);
			mSearchContent.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Stores count as the total that onItemSelected uses to stop paging; an empty key shows the
	 * collect text in place of a count.
	 */
	private void updateSearchTotal(String key, int count) {
		mTotalSearchResultCount  = count;
		mProgramSearchResult.setVisibility(View.VISIBLE);
		if("".equals(key)) {
            String resultNum = getString(R.string.now_collect);
            mProgramSearchResult.setText(resultNum);

		}
		else { 			
            String resultNum = getString(R.string.program_search_result,
                                count);
            mProgramSearchResult.setText(resultNum);
		}
	}

	private void searchNextPage() {
		// The gate is closed before the request, so scroll and selection events during it cannot
		// ask for another page.
		mAllowRequest = false;
		mPageNo++;
		startSearchTask();
	}

	@Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // D-pad up on the grid's first row moves focus to the actors list with the same index
        // mapping as setProgramListFocusUp and consumes the key; any exception falls back to
        // default dispatch.
        if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_UP && event.getAction() == KeyEvent.ACTION_DOWN) {
            try {
                if (mProgramList.isFocused() && mActorsList.isShown()
                        && mCurrentProgramPosition >= 0 && mCurrentProgramPosition < mProgramList.getNumColumns()) {
                    LogUtil.d(TAG, "key up on first program list line:" + mCurrentProgramPosition);
                    int actorIndex = 0;
                    if (mCurrentProgramPosition != 0) {
                        actorIndex = mCurrentProgramPosition + 1;
                    }
                    View actorView = findViewById(mActorsList.getFocusableIdByIndex(actorIndex));
                    actorView.requestFocus();
                    return true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return super.dispatchKeyEvent(event);
    }
	
	@Override
	protected void onPause() {
		super.onPause();
		AbstractProgramListPvCollector collector = mProgramLabelPvCollector;
		if (collector != null) {
			// Collectors learn whether this pause was for opening a program; the flag is cleared
			// so later pauses count as ordinary.
			collector.onPause(mPauseForProgram);
		}
		collector = mProgramCommonPvCollector;
		if (collector != null) {
		    collector.onPause(mPauseForProgram);
		}
		mPauseForProgram = false;
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Each resume closes the previous path session and starts a new entrance.
		PathStatistics.getInstance().onLastSessionEnd();
		mIsPathStatisticsInited = initPathStatistics();
	}
	
	@Override
	public void onBackPressed() {
		// Leaving without an item click records the exit with position -1 and no video.
		if (!mHasHandlePathStatistics) {
			handlePathStatistics(-1, null);
		}
		super.onBackPressed();
	}


	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
	    // Both collectors are updated on every scroll, each with its own label.
	    AbstractProgramListPvCollector collector = mProgramLabelPvCollector;
        if (collector != null) {
            collector.onProgramListChanged2(firstVisibleItem, visibleItemCount,
                    mPvLeftLabel);
        }
        collector = mProgramCommonPvCollector;
        if (collector != null) {
            collector.onProgramListChanged2(firstVisibleItem, visibleItemCount,
                    mParentType);
        }
		// Paging here happens only in touch mode; D-pad paging goes through onItemSelected.
		if (view.isInTouchMode() == false) {
			return ;
		}
		// Requests the next page when the last item is visible, e.g. PAGE_SIZE 20 with items 12 to
		// 19 visible of 20 gives 12 + 8 == 20.
		if (firstVisibleItem + visibleItemCount == totalItemCount) {
			if ((totalItemCount >= PAGE_SIZE) && mAllowRequest) {
				searchNextPage();
			}
		}

	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position,
			long id) {
		LogUtil.d(TAG, "on program item select:" + position);
		// Images are preloaded while the selection is among the first eight items.
		if (position < 8) {
			mProgramAdapter.preloadImages();
		}
		
		mCurrentProgramPosition = position;
		
		final int count = parent.getCount();
		
		// Once the loaded count reaches the known total the gate is closed, e.g. total 45 with 45
		// loaded stops further requests.
		if (mTotalSearchResultCount != -1 && count >= mTotalSearchResultCount) {
			mAllowRequest = false;
		}

		if (mAllowRequest && count >= PAGE_SIZE
				&& count - position < SEARCH_NEXT_PAGE_INDEX) {
			searchNextPage();
		}
		
		// Leaving the first row hides the actors panel if it is shown; returning to the first row
		// restores it only when it was hidden by selection.
		if (position > 0 && position >= mProgramList.getNumColumns()) {
			if (mActorsShow) {
				pullUpProgramListForSelect();
			}
		} else if (mHideActorsPanelForItemSelect) {
			pullDownProgramForSelect();
		}
		setProgramListFocusUp(position);

	}
	private void pullUpProgramListForSelect() {
		pullUpHideActorsAnimation();
		pullProgramListByAnimate(true);
		// The selected position is read again after the animations start, and the flag records
		// that a restore is due when the selection returns to the first row.
		mCurrentProgramPosition = mProgramList.getSelectedItemPosition();
		mHideActorsPanelForItemSelect = true;
	}
	
	private void pullDownProgramForSelect() {
        PullDownRestoreActorsAnimation();
        pullProgramListByAnimate(false);
        mHideActorsPanelForItemSelect = false;
	}
	
	private void pullProgramListByAnimate(boolean isUp) {
		if (isUp) {
			pullUpProgramAnimation();
		} else {
			PullDownProgramAnimation();
		}
		// Right focus from the keyboard goes to the actors list when the program panel is pulled
		// down and to the grid when it is up.
		adjustKeypadFocusRight(!isUp);
	}
	
	private void PullDownRestoreActorsAnimation() {
		float fromY = mActorsPanel.getTranslationY();
		float toY = mOrientProgramAnimateY;
		LogUtil.d(TAG, "show main info from Y:" + fromY + " to +" + toY);
		ObjectAnimator translationY = ObjectAnimator.ofFloat(mActorsPanel,
				"TranslationY", fromY, toY);

		// Alpha starts from the fraction matching the current Y, e.g. rest 0, pull 300 and actors
		// at -150 give 150 / 300 = 0.5, rising to 1 as the panel returns to rest.
		float totalY = mProgramPullLengthFromTop + mOrientProgramAnimateY;
		float fromAlpha = (fromY + mProgramPullLengthFromTop) / totalY;
		ObjectAnimator alpha = ObjectAnimator.ofFloat(mActorsPanel, "alpha",
				fromAlpha, 1.0f);

		AnimatorSet set = new AnimatorSet();
		set.play(translationY).with(alpha);
		set.setDuration(TRANSLATION_ANIMATE_DURATION).start();
	}

	private void PullDownProgramAnimation() {
		LogUtil.t(TAG, "program anim init current Y:"
						+ mProgramPanel.getTranslationY() + " to margin:"
						+ mProgramPullLengthFromTop);

		float fromY = mProgramPanel.getTranslationY();
		// Moves the program panel back to the pulled-down Y below the actors panel.
		float toY = mProgramPullLengthFromTop;
		ObjectAnimator translationY = ObjectAnimator.ofFloat(mProgramPanel,
				"TranslationY", fromY, toY);
		translationY.setDuration(TRANSLATION_ANIMATE_DURATION).start();

	}
	
	private void pullUpHideActorsAnimation() {
		float fromY = mActorsPanel.getTranslationY();
		// Slides the actors panel up by the pull length while fading it to 0; starting from rest 0
		// with pull 300, fromAlpha is 1.
		float toY = -mProgramPullLengthFromTop;
		LogUtil.d(TAG, "hide main info from Y:" + fromY + " to -" + mProgramPullLengthFromTop);
		ObjectAnimator translationY = ObjectAnimator.ofFloat(mActorsPanel,
				"TranslationY", fromY, toY);

		float totalY = mProgramPullLengthFromTop + mOrientProgramAnimateY;
		float fromAlpha = (fromY + mProgramPullLengthFromTop) / totalY;
		ObjectAnimator alpha = ObjectAnimator.ofFloat(mActorsPanel, "alpha",
				fromAlpha, 0.0f);
		
		AnimatorSet set = new AnimatorSet();
		set.play(translationY).with(alpha);
		set.setDuration(TRANSLATION_ANIMATE_DURATION).start();
	}
	
	private void pullUpProgramAnimation() {
		LogUtil.t(TAG, "pull up program list:"
				+ mProgramPanel.getTranslationY() + " to:"
				+ mOrientProgramAnimateY);

		float fromY = mProgramPanel.getTranslationY();
		// Returns the program panel to its rest Y, covering the space the actors panel left.
		float toY = mOrientProgramAnimateY;
		ObjectAnimator translationY = ObjectAnimator.ofFloat(mProgramPanel,
				"TranslationY", fromY, toY);
		translationY.setDuration(TRANSLATION_ANIMATE_DURATION).start();
	}

	private boolean isProgramListScrollable() {
		// The grid counts as scrollable from two full rows on, e.g. 8 items with 4 columns.
		return mProgramList.getCount() >= (2 * mProgramList.getNumColumns());
	}
	
	/**
	 * True when the first visible item lies in the first row and its child view's top equals the
	 * grid's top padding, or when that child view is missing.
	 */
	private boolean isProgramListTopMost() {
		int firstItem = mProgramList.getFirstVisiblePosition();
		if (firstItem < mProgramList.getNumColumns()) {
			View child = mProgramList.getChildAt(firstItem);
			if (child == null) {
				return true;
			}
			int offset = child.getTop();
			LogUtil.d(TAG, "check Program list top view offset=" + offset + " vs padding " + mProgramList.getPaddingTop());
			if (offset == mProgramList.getPaddingTop()) {
				return true;
			}
		}
		return false;
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Works on a copy of mInputText; onTextChange stores the new text and searches.
		String input = mInputText;
		switch (keyCode) {
		// Delete removes the last character, when there is one, and always forwards the key so the
		// keyboard can show the press.
		case KeyEvent.KEYCODE_DEL: {
			if (input.length() > 0) {
				input = input.subSequence(0, input.length() - 1).toString();
				onTextChange(input);
			}
			mInputKeyBoard.onKeyPressed(keyCode);
		} break;
		default:
			{
				// The keyboard maps other key codes to text; codes it does not map give an empty
				// value and are ignored.
				String value = mInputKeyBoard.getStringByKeyCode(keyCode);
				if (StringUtil.isNotEmpty(value) && input.length() < MAX_SEARCH_LENGTH) {
					input += value;
					onTextChange(input);
				}
			}
			break;
		}
		// Every key is still passed on, so the return value is always the default handling's.
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onClick(View v) {
		String key = mInputText;
		switch (v.getId()) {
		// Removes one trailing character and searches again; an empty input is left as is.
		case R.id.delete_key: {
			LogUtil.d(TAG, "on click delete");
			if (key.length() > 0) {
				key = key.subSequence(0, key.length() - 1).toString();
				onTextChange(key);
			}
		}
			break;
		case R.id.clean_key: {
			LogUtil.d(TAG, "on click clear");
			// Clearing always searches an empty keyword unless the input was already empty.
			onTextChange("");
		}
			break;
		default:
			LogUtil.d(TAG, "on click char key");
			// Only TextView keys whose text is a plain String are appended; styled text is
			// skipped.
			if (v instanceof TextView) {
				CharSequence value = ((TextView) v).getText();
				if (value instanceof String) {
					LogUtil.d(TAG, "on click char key:" + value);
					if (key.length() < MAX_SEARCH_LENGTH) {
						key += value;
						onTextChange(key);
					}
				}
			}
			break;
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Releases the controller, the actors list and whichever collectors exist.
		mController.release();
		mActorsList.release();
		AbstractProgramListPvCollector collector = mProgramLabelPvCollector;
		if (collector != null) {
			collector.release();
		}
		collector = mProgramCommonPvCollector;
		if (collector != null) {
			collector.release();
		}
	}

	class SearchGestureListener extends GestureDetector.SimpleOnGestureListener {
		/** Drags the program panel between its original and pulled-down positions, fading the actors panel along. */
		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
				float distanceY) {
			// Dragging applies only with both panels shown, a grid of at least two rows and a
			// mostly vertical movement.
			if (!mActorsShow || !mProgramListShow) {
				return super.onScroll(e1, e2, distanceX, distanceY);
			}
			if (!isProgramListScrollable()) {
				return super.onScroll(e1, e2, distanceX, distanceY);
			}
			if (Math.abs(distanceX) > Math.abs(distanceY)) {
				return super.onScroll(e1, e2, distanceX, distanceY);
			}
			float fromY = mProgramPanel.getTranslationY();
			boolean moveAction = false;
			// A positive distanceY means the finger moved up: allowed while the panel is below
			// rest; a downward drag is allowed from rest only when the grid is at its top, or
			// while the panel is already between positions.
			if (distanceY > 0) {
				if (fromY > mOrientProgramAnimateY) {
					moveAction = true;
				} 
			} else if (distanceY < 0) {
				if (fromY == mOrientProgramAnimateY) {
					if (isProgramListTopMost()) {
						moveAction = true;
					}
				} else if (fromY < mProgramPullLengthFromTop) {
					LogUtil.d(TAG, "onScroll down for all");
					moveAction = true;
				}
			}
			if (moveAction) {
				// The panel follows the finger and is clamped between rest and pulled-down Y.
				float moveY = fromY - distanceY;
				if (moveY >= mProgramPullLengthFromTop) {
					moveY = mProgramPullLengthFromTop;
				} else if (moveY <= mOrientProgramAnimateY) {
					moveY = mOrientProgramAnimateY;
				}
				LogUtil.d(TAG, "onScroll move Y:" + moveY);
				// The actors panel moves by the same amount, clamped to the range -pull to rest,
				// and its alpha follows its Y, e.g. rest 0 and pull 300: program 300 to 200 moves
				// actors 0 to -100, alpha 200 / 300.
				float moveActorsDiff = fromY - moveY;
				float actorMoveY = mActorsPanel.getTranslationY() - moveActorsDiff;
				float totalY = mProgramPullLengthFromTop + mOrientProgramAnimateY;
				if (actorMoveY > mOrientProgramAnimateY) {
					actorMoveY = mOrientProgramAnimateY;
				} else if (actorMoveY < -mProgramPullLengthFromTop) {
					actorMoveY = -mProgramPullLengthFromTop;
				}
				mActorsPanel.setTranslationY(actorMoveY);
				float alpha = (actorMoveY + mProgramPullLengthFromTop)/totalY;
				mActorsPanel.setAlpha(alpha);
				mProgramPanel.setTranslationY(moveY);
				return true;
			}
			
			return super.onScroll(e1, e2, distanceX, distanceY);
		}
		
		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
				float velocityY) {
			LogUtil.d(TAG, "onFling(" + e1.getAction() + ", " + e2.getAction() + ", " + velocityX + ", " + velocityY + ")");
			if (!mActorsShow || !mProgramListShow) {
				return super.onFling(e1, e2, velocityX, velocityY);
			}
			// A mostly vertical fling completes the move: upward (negative velocity) while below
			// rest pulls up, downward while above the pulled-down Y and at the grid's top pulls
			// down.
			if (Math.abs(velocityY) > Math.abs(velocityX)) {
				if (velocityY < 0 && (mProgramPanel.getTranslationY() > mOrientProgramAnimateY)) {
					pullUpProgramListForSelect();
					return true;
				} else if ((mProgramPanel.getTranslationY() < mProgramPullLengthFromTop) 
						&& velocityY > 0 && isProgramListTopMost()) {
					pullDownProgramForSelect();
					return true;
				}
			}
			
			return super.onFling(e1, e2, velocityX, velocityY);
		}
	}

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
        LogUtil.d(TAG, "onNothingSelected");
        // -1 stops dispatchKeyEvent from redirecting the up key.
        mCurrentProgramPosition = -1;
    }
    
	/**
	 * Reports a list-page click only when a title extra was passed, adding position, left label
	 * and program fields, plus parent events and the expand map when present; a null event sends
	 * nothing.
	 */
	final void statisticParentCollectProgramClick(int position, Video info, Serializable parentEvents) {
		if (StringUtil.isNotEmpty(mExtraLabelTitle)) {
			LogUtil.d(TAG, "statisticParentCollectProgramClick()");
			String leftLabel = SystemUtil.getStringExtra(getIntent(),
					"left_label", "搜索");
			HashMap<String, Object> event = StatisticEventBuilder
					.buildListPageClick(mExtraLabelTitle);
			if (event != null) {
				event.put("mark", "普通节目");
				event.put("position", position);
				event.put("left_label", leftLabel);
				event.put("program_id", info.id);
				event.put("program_title", info.title);
				event.put("program_category_id", info.categoryId);
				if (parentEvents != null) {
					event.put("parent_events", parentEvents);
				}
				JSONObject extraJson = info.expand; 
				if (extraJson != null) {
					event.put("expand", JsonUtil.jsonObject2Map(extraJson));
				}
				ServiceBindHelper.reportStat(event);
			}
		}
	}

	/**
	 * Builds and reports a search click with position, entrance type and keyword; fullPinyin is
	 * added as "quanpin" and pinyin as "jianpin" when present, and the event, possibly null, is
	 * returned to the caller.
	 */
	final StatisticEvent<String, Object> statisticSearchProgramCollectClick(int position, Video info, Serializable parentEvents) {
		StatisticEvent<String, Object> event = StatisticEventBuilder
				.buildSearchClick(info);
		if (event != null) {
			event.put("position", position);
			event.put("entrance_type", mParentType);
			event.put("keywords", mKeyWord);
			if (parentEvents != null) {
				event.put("parent_events", parentEvents);
			}
			JSONArray directors = info.fullPinyin;
			if (directors != null) {
				event.put("quanpin", JsonUtil.jsonArray2List(directors));
			}
			JSONArray actors = info.pinyin;
			if (actors != null) {
				event.put("jianpin", JsonUtil.jsonArray2List(actors));
			}
			ServiceBindHelper.reportStat(event);
		}
		return event;
	}
    
	final void statisticsItemClick(int position, Video info) {
    	HomePageStatistics.getInstance().statTagProgramClick();
		// Records the click in path statistics, so a later back press does not record an exit.
		handlePathStatistics(position, info);
		SearchKeyClickStatistic.getInstance()
		.onSearchKeyWord(mKeyWord).onProgramClick(info);
	}

	private void handlePathStatistics(int position, Video info) {
		// The flag is set even when no params come back, so a back press then records nothing.
		mHasHandlePathStatistics = true;
		HashMap<String, Object> params = PathStatistics.getInstance()
				.createListBasicParams(null, position, info);
		LogUtil.d(TAG, "pathStatistics : params is " + params);
		if (params != null) {
			params.put("keywords", mKeyWord);
			PathStatistics.getInstance().onListActivity(params);
		}
	}
	
	@Override
	public String getPvSubtitle() {
		return mParentType;
	}
	
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Gestures are consumed only while both panels are shown; otherwise false lets the view
		// handle the event.
		if (mActorsShow && mProgramListShow) {
		    if (mGestureDetector.onTouchEvent(event)) {
		        LogUtil.d(TAG, "block dispatch touch:" + event.getAction());
		        return true;
		    }
		}
		return false;
	}

	@Override
	public boolean onPreCollect(int listType, int programCount, Object params) {
		// Collection is allowed once initPageParams has created the controller.
		return mController != null;
	}
	
	@Override
	public void onGetSearchResult(SearchController.SearchResult result) {
		if (result == null) {
			return;
		}
		String queryKeyword = result.keyword;
		// Results for a keyword other than the current mKeyWord are dropped without touching the
		// views.
		if (queryKeyword != null && queryKeyword.equals(mKeyWord)) {
			String keyword = result.keyword;
			ProgramSearchResult searchResult = result.result;
			mLoadingView.hideLoading();
			boolean noActors = searchResult == null || (searchResult.actorCount == 0) || (searchResult.actors == null);
			// A result type other than 1 leaves the actors panel in the state preSearchTask gave
			// it.
			if (result.type != 1) {
				LogUtil.d(TAG, "search not for actors");
			} else if (noActors) {
				LogUtil.d(TAG, "search get no actors");
				mActorsShow = false;
				mActorsPanel.setVisibility(View.GONE);
				// With no actors the actors panel is gone and the program panel sits at rest.
				setProgramListPosition(true);
			} else {
				LogUtil.d(TAG, "search get actors result:" + searchResult.actorCount);
                mActorsPanel.setVisibility(View.VISIBLE);
                mActorsList.setData(searchResult.actors);
				mActorsData = searchResult.actors;
				mActorsNumber = searchResult.actorCount;
				String resultNum = getString(R.string.actor_search_result,
						mActorsNumber);
				mActorsSearchResult.setText(resultNum);
				// With actors the program panel is pulled down below the actors panel.
				setProgramListPosition(false);
				mActorsShow = true;
			}
			// The empty message appears only when the grid holds nothing and the result is missing
			// or has count 0; it shows the connection text offline, the busy text for a missing
			// result, and the empty text otherwise.
			if ((mProgramList.getCount() == 0) && (searchResult == null || searchResult.count == 0)) {
				Log.v(TAG, "search keyword '" + keyword + "': no");

				mEmptyResult.setVisibility(View.VISIBLE);
				Resources res = getContext().getResources();
				String error = res.getString(R.string.search_result_is_empty);
				if (!SystemUtil.isNetworkConnected(getContext())) {
					error = res.getString(R.string.server_connect_failed);
				} else if (searchResult == null){
					error = res.getString(R.string.network_is_busy2);
				}
				mEmptyResult.setText(error);
				updateSearchTotal(keyword, 0);
				
				mProgramListShow = false;
			} else {
				if (searchResult != null) {
					putSearchResultInAdapter(searchResult.programs);
					updateSearchTotal(keyword, searchResult.count);
				} else {
					mProgramAdapter.addPrograms(new ItemList<Video>());
					mAllowRequest = true;
					if (mPageNo > FIRST_PAGE) {
						mPageNo--;
					}
					updateSearchTotal(keyword, mTotalSearchResultCount);
				}
				mProgramListShow = true;
			}
			// The keyword label is trimmed with the same box measurement as the search box.
			String displayWord = trimToFitSearchBox(keyword);
			showSearchKeyWord(displayWord);
			mHideActorsPanelForItemSelect = false;
		}
	}
	
	private void putSearchResultInAdapter(ItemList<Video> programs) {

		mProgramAdapter.addPrograms(programs);
		// Reopening the gate here lets the next scroll or selection ask for the following page.
		mAllowRequest = true;
	}
	
	/** true puts the program panel at its original position, false pulls it down below the actors panel */
	private void setProgramListPosition(boolean sync) {
		// The actors panel is always reset to rest and full opacity, and the keyboard's right
		// focus is matched to the chosen layout.
		mActorsPanel.setAlpha(1.0f);
		mActorsPanel.setTranslationY(mOrientProgramAnimateY);
		if (sync) {
			mProgramPanel.setTranslationY(mOrientProgramAnimateY);
		} else {
			mProgramPanel.setTranslationY(mProgramPullLengthFromTop);
		}
        adjustKeypadFocusRight(!sync);
	}

    /**
     * true points the F key's right focus at the default actor; false points the keyboard's
     * right-column keys at the program grid.
     */
    private void adjustKeypadFocusRight(boolean actors) {
        if (actors) {
            int focusId = mActorsList.getDefaultFocusId();
            mFKey.setNextFocusRightId(focusId);
        } else {
            mInputKeyBoard.setRightLineKeyNextFocusView(mProgramList);
        }
    }
}
