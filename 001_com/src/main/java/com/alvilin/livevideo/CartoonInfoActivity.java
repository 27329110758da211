/*
 * Shows a details screen for a cartoon program: poster, blurred backdrop, info panel, play and
 * favorite buttons, a row of recommended programs, an intro popup and an episode selection popup.
 * A ProgramInfoController loads program info, history, recommendations and episode pages, and
 * reports back through onNotifyData and onResponseError with an int type; the activity moves each
 * report to the UI thread and sends it to an update method. Episodes are paged 30 per tab, and the
 * fields for tab index, selected position and paging direction are kept in step by tab changes,
 * D-pad keys, flings and data updates. Program info must arrive before episodes can be shown,
 * because it sets the episode count that the episode update checks.
 */
package com.alvilin.livevideo;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;

import com.alvilin.base.util.LogUtil;
import com.alvilin.common.activity.AlvilinActivity;
import com.alvilin.common.api.impl.types.Episode;
import com.alvilin.common.api.impl.types.EpisodeList;
import com.alvilin.common.api.impl.types.ProgramInfo;
import com.alvilin.common.api.impl.types.Video;
import com.alvilin.base.util.CollectionUtil;
import com.alvilin.base.util.StringUtil2;
import com.alvilin.base.util.SystemUtil;
import com.alvilin.common.util.TimeUtil;
import com.alvilin.common.entity.livevideo.Bookmark;
import com.alvilin.common.image.ImageFetcher;
import com.alvilin.common.widget.BaseGridView;
import com.alvilin.common.widget.LoadIcon;
import com.alvilin.common.widget.ProgramHorizontalListView;
import com.alvilin.common.widget.RecycleSafeImageView;
import app.display.scale.ScaleUtil;
import com.alvilin.datacenter.statistic.umeng.FunnelStatistics;
import com.alvilin.launcher.newui.NewUiMainActivity;
import com.alvilin.livevideo.adapter.RecommendProgramAdapter;
import com.alvilin.livevideo.controller.ProgramInfoController;
import com.alvilin.livevideo.widget.CartoonInfo;
import com.alvilin.livevideo.widget.ImageBlurView;
import com.alvilin.livevideo.widget.ProgramInfoView;
import com.alvilin.livevideo.widget.TabLayout;

import java.util.ArrayList;
import java.util.List;

public class CartoonInfoActivity extends AlvilinActivity implements View.OnClickListener,
        AdapterView.OnItemClickListener, BaseGridView.OnTouchFlingListener, ProgramInfoController.ProgramInfoListener, TabLayout.TabChangeListener {

    private static final String TAG = "CartoonInfoActivity";

    /**
     * Backdrop that gets the same poster image as the poster view; it is released in onDestroy
     * only when the activity is finishing.
     */
    private ImageBlurView mBlurView;

    private CartoonInfo mCartoonInfo;

    private TextView mPlayBtn;
    private TextView mSelectionBtn;
    private TextView mIntroBtn;
    private TextView mFavBtn;
    private ProgramInfoController mController;

    private TabLayout mTabLayout;

    private RecommendProgramAdapter mRecommendAdapter;

    private BaseGridView mEpisodeGrid;

    private EpisodeAdapter mEpisodeAdaper;

    private PopupWindow mSelectionWindow;
    private PopupWindow mIntroDetailWindow;

    private ProgramHorizontalListView mRecommendList;

    private RecycleSafeImageView mPosterImageView;
    private TextView mRecommemtTitle;

    /**
     * Read from the intent: "program_info_image_fetcher" selects the program-info fetcher, and any
     * other value, null included, selects the default fetcher.
     */
    private String mImageFetcherType = "";
    private ImageFetcher mImageFetcher;
    private ViewGroup mMainLayout;

    private LinearLayout mTabList;

    private LoadIcon mLoadIcon;

    private TextView mSelectionInfoText;

    /**
     * Poster URL from the intent; when it is empty, updateProgramInfoView loads the program's own
     * poster into both image views instead.
     */
    private String mPosterImageUrl = "";

    private ProgramInfoView mIntroDetailView;

    /**
     * Episodes per tab page; getTabList uses it for tab ranges, and bookmark episode indexes are
     * reduced modulo it to a position within a page.
     */
    private int mEpisodesPerPage = 30;
    /**
     * Treated as the grid's row length: the D-pad paging checks use it to find the first and last
     * column of a row.
     */
    private int mColumPerPage = 6;
    /**
     * Set from the program's sourcesLength; while it is zero, updateEpisodeSelectionView shows the
     * failure text instead of episodes.
     */
    private int mEpisodeCount = 0;
    /**
     * Number of tabs built by updateEpisodeSelectionView; it bounds nextEpisodePage and the fling
     * handlers.
     */
    private int mTabCount = 1;
    /**
     * Set when a D-pad press at a row edge turns the page, so that the next episode load moves the
     * selection to the matching edge of the new page; cleared once that is done.
     */
    private boolean mIsTurnPage = false;
    /**
     * Page-relative episode position to restore when the popup reopens; -1 means nothing is saved.
     * It is filled from the dismiss listener and from bookmarks.
     */
    private int mSelectedEpisodePosition = -1;
    /**
     * Direction of the last tab change; it picks both the slide-in animation and how the selection
     * is moved after a page turn.
     */
    private boolean mIsLeft2Right = true;
    /**
     * False for the first episode fill after the popup opens (the dismiss listener resets it), so
     * that fill is not animated; later fills are.
     */
    private boolean mShowEpisodeAnim = false;

    private Animation mAnimLeftIn;
    private Animation mAnimRightIn;

    /**
     * Where this screen was opened from; selects the funnel statistics event.
     */
    private int mCreatedType = 0;
    /**
     * Tab currently shown. onTabChange reads the old value to work out the direction before it
     * overwrites it.
     */
    private int mCurrentTabIndex;

    /**
     * Runs once the backend service is bound: the controller gets the service and requests the
     * viewing history, which returns as a type 2 notification. The null check covers a bind after
     * onDestroy has cleared the controller.
     */
    @Override
    protected void onBindBackendService() {
        if (null != mController) {
            mController.setBackendService(mBackendService);
            mController.requestHistory(mBackendService);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.layout_programinfo_cartoon);
        // The intent must carry extras; a missing created_type reads as 0 and so sends the type 0
        // funnel event.
        mCreatedType = getIntent().getExtras().getInt("created_type");
        mImageFetcherType = getIntent().getStringExtra("intent.extra.IMAGE_FETCHER_TYPE");
        Log.v(TAG, "image fetcher type: " + mImageFetcherType);
        if ("program_info_image_fetcher".equals(mImageFetcherType)) {
            mImageFetcher = ImageFetcher.getProgramInfoImageFetcher(this);
        } else {
            mImageFetcher = ImageFetcher.getImageFetcher(this);
        }

        mBlurView = (ImageBlurView) findViewById(R.id.blur_background);

        mCartoonInfo = (CartoonInfo) findViewById(R.id.program_info_layout);

        mRecommendList = (ProgramHorizontalListView) findViewById(R.id.recommend_programs);
        mPlayBtn = (TextView) findViewById(R.id.play);
        mSelectionBtn = (TextView) findViewById(R.id.episode_selection);
        mIntroBtn = (TextView) findViewById(R.id.intro);
        mFavBtn = (TextView) findViewById(R.id.fav);
        mPosterImageView = (RecycleSafeImageView) findViewById(R.id.program_image);
        mRecommemtTitle = (TextView) findViewById(R.id.recommend_title);

        mPosterImageUrl = getIntent().getStringExtra("intent.extra.PROGRAM_POSTER");
        // With a poster URL in the intent, the image loads at once into the poster view (with a
        // placeholder) and into the blurred backdrop; without one, loading waits for program info.
        if (!StringUtil2.isEmpty(mPosterImageUrl)) {
            mImageFetcher.loadImage(mPosterImageUrl, mPosterImageView, R.drawable.artist_program_loading_bg);
            mImageFetcher.loadImage(mPosterImageUrl, mBlurView);
        }

        mPlayBtn.setOnClickListener(this);
        mSelectionBtn.setOnClickListener(this);
        mIntroBtn.setOnClickListener(this);
        mFavBtn.setOnClickListener(this);
        // The recommendation row uses the program-info fetcher whatever mImageFetcherType
        // selected.
        mRecommendAdapter = new RecommendProgramAdapter(this, ImageFetcher.getProgramInfoImageFetcher(this));
        int dividerWidth = ScaleUtil.scaleWidth(getResources().getDimensionPixelSize(R.dimen.recommend_divider_width));
        mRecommendList.setAdapter(mRecommendAdapter);
        mRecommendList.setDividerWidth(dividerWidth);
        mRecommendList.setDrawShadow(true);
        mRecommendList.setShadowView(R.id.program_poster);
        mRecommendList.setOnItemClickListener(this);

        mMainLayout = (ViewGroup) findViewById(R.id.main_layout);

        // Both popups are built before the controller exists, because controller callbacks reach
        // into the grid, tab layout and load icon created here.
        initSelectionWindow();

        initIntroDetaiWindow();

        mController = new ProgramInfoController(this, getIntent());
        mController.setListener(this);

        // Results arrive later through onNotifyData as type 1 (program info) and type 3
        // (recommendations).
        mController.loadProgramInfo();
        mController.loadRecommendPrograms();

        // Each of created types 0, 1 and 2 sends its own funnel event; any other created type
        // sends none.
        if (mCreatedType == 1) {
            FunnelStatistics.onEvent(getApplicationContext(), FunnelStatistics
                    .getFunnelEvent(2001));
        } else if (mCreatedType == 2) {
            FunnelStatistics.onEvent(getApplicationContext(), FunnelStatistics
                    .getFunnelEvent(2005));
        } else if (mCreatedType == 0) {
            FunnelStatistics.onEvent(getApplicationContext(), FunnelStatistics
                    .getFunnelEvent(1003));
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Closing the episode popup on return also runs its dismiss listener, which saves the
        // selected position for the next opening.
        if (mSelectionWindow != null && mSelectionWindow.isShowing()) {
            mSelectionWindow.dismiss();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Only the stored intent is replaced; values read from the intent in onCreate stay as they
        // were.
        setIntent(intent);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Nulling the controller makes any UI runnable still queued by onNotifyData return early.
        if (mController != null) {
            mController.release();
            mController = null;
        }

        if (isFinishing()) {
            mBlurView.release();
            mBlurView = null;
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Play asks the controller to prepare and then to play through the bound backend service.
        if (id == R.id.play) {
            mController.preparePlay();
            mController.play(this, mBackendService);
        } else if (id == R.id.episode_selection) {
            showSelectionWindow();
        } else if (id == R.id.intro) {
            showIntroDetailWindow();
        } else if (id == R.id.fav) {
            // The button's selected state decides the toggle: a selected button unfavorites and an
            // unselected one favorites, and both the info view and the controller are updated.
            if (v.isSelected()) {
                mCartoonInfo.setFaved(false);
                mController.setFavorite(false);
            } else {
                mCartoonInfo.setFaved(true);
                mController.setFavorite(true);
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // A recommended program opens a new instance of this screen for it, passing extras built
        // by the controller, and the current screen finishes even when the item is null.
        if (parent.equals(mRecommendList)) {
            ProgramInfo program = (ProgramInfo) parent.getItemAtPosition(position);
            if (program != null) {
                Log.d(TAG, "onItemClick:" + program.id);
                String programId = program.id;
                // The definition id is the program id with a timestamp appended, so id "42"
                // becomes "42" followed by the current timestamp.
                String definitionId = programId + TimeUtil.getTimestamp();

                Intent intent = new Intent(this, CartoonInfoActivity.class);
                Bundle arguments = ProgramInfoController.createExtras(program, definitionId, position);

                if (arguments != null) {
                    intent.putExtras(arguments);
                }

                SystemUtil.startActivity(this, intent);

                mController.onRecommendProgramClicked(mBackendService, program, definitionId, position);
            }
            finish();
        } else if (parent.equals(mEpisodeGrid)) {
            // The adapter's item id equals the position in the currently loaded episode list, so
            // the controller receives that index.
            mController.selectEpisode((int) id);
        }
    }

    @Override
    public void onBackPressed() {
        // When opened directly with created type 3, back starts the main screen instead of the
        // default back handling and finishes this activity.
        if (mCreatedType == 3 && mController.isCreatedWithoutMainActivity()) {
            LogUtil.w(TAG, "isDirectlyCreatedWithoutMainAcitivity");
            Intent intent = new Intent(this, NewUiMainActivity.class);
            startActivity(intent);
            finish();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Reads mEpisodeGrid, so it depends on initSelectionWindow having run in onCreate.
        Log.i(TAG, "mEpisodeGrid.getSelectedItemPosition(): " + mEpisodeGrid.getSelectedItemPosition());

        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // Back closes the intro popup first, then the episode popup, and only falls
                // through to the default handling when neither is showing.
                if (mIntroDetailWindow != null && mIntroDetailWindow.isShowing()) {
                    mIntroDetailWindow.dismiss();
                    return true;
                } else if (mSelectionWindow != null && mSelectionWindow.isShowing()) {
                    mSelectionWindow.dismiss();
                    return true;
                }
                break;
            default:
                break;
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * Builds the full-screen, focusable episode popup and wires its grid, tabs and listeners; the
     * views found here are reused for the whole life of the activity.
     */
    private void initSelectionWindow() {
        View view = LayoutInflater.from(this).inflate(R.layout.layout_episode_selection, null);
        mSelectionWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT, true);
        mSelectionWindow.setBackgroundDrawable(new BitmapDrawable());

        mTabList = (LinearLayout) view.findViewById(R.id.tab_linearlayout);

        mTabLayout = (TabLayout) view.findViewById(R.id.episode_tab);
        mEpisodeGrid = (BaseGridView) view.findViewById(R.id.episode_grid);
        mLoadIcon = (LoadIcon) view.findViewById(R.id.progress_bar);
        mSelectionInfoText = (TextView) view.findViewById(R.id.episode_selection_info_text);

        mAnimLeftIn = AnimationUtils.loadAnimation(this, R.anim.episode_page_left_in);
        mAnimRightIn = AnimationUtils.loadAnimation(this, R.anim.episode_page_right_in);

        mEpisodeGrid.setOnItemClickListener(this);
        mEpisodeGrid.setOnTouchFlingListener(this);

        // Item spacing comes from one dimension, scaled separately for width and height.
        int horizontalSpac = ScaleUtil.scaleWidth(getResources().getDimensionPixelSize(R.dimen.pi_episode_selection_item_spacing));
        int verticalSpac = ScaleUtil.scaleHeight(getResources().getDimensionPixelSize(R.dimen.pi_episode_selection_item_spacing));
        mEpisodeGrid.setHorizontalSpacing(horizontalSpac);
        mEpisodeGrid.setVerticalSpacing(verticalSpac);

        mEpisodeGrid.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public final boolean onKey(View v, int keyCode, KeyEvent event) {

                Log.i("key_event", "onKey >>>>> " + keyCode);

                boolean consumed = false;

                // When the popup is hidden the key is not consumed, so the grid's own handling
                // goes ahead.
                if (null == mSelectionWindow || !mSelectionWindow.isShowing()) {
                    return false;
                }

                // Only key-down events act: left and right at a row edge turn the page, and menu
                // is passed to checkHotTvPushNeedProcess.
                switch (keyCode) {
                    case KeyEvent.KEYCODE_DPAD_LEFT:
                        if (event.getAction() == KeyEvent.ACTION_DOWN) {
                            consumed = preEpisodePage();
                        }
                        break;
                    case KeyEvent.KEYCODE_DPAD_RIGHT:
                        if (event.getAction() == KeyEvent.ACTION_DOWN) {
                            consumed = nextEpisodePage();
                        }
                        break;
                    case KeyEvent.KEYCODE_MENU:
                        if (event.getAction() == KeyEvent.ACTION_DOWN) {
                            consumed = checkHotTvPushNeedProcess();
                        }
                        break;
                    default:
                        break;
                }

                return consumed;
            }
        });

        mEpisodeGrid.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public final void onFocusChange(View v, boolean hasFocus) {
                // When focus leaves the grid (for example to the tabs) while the popup is open,
                // the grid selection is cleared.
                if (!hasFocus && mSelectionWindow.isShowing()) {
                    mEpisodeGrid.setSelection(AdapterView.INVALID_POSITION);
                }
            }
        });

        mSelectionWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public final void onDismiss() {
                // Saves the page-relative selection so showSelectionWindow can restore it on the
                // next opening.
                mSelectedEpisodePosition = mEpisodeGrid.getSelectedItemPosition();
                mShowEpisodeAnim = false;
            }
        });

        mTabLayout.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public final boolean onKey(View v, int keyCode, KeyEvent event) {
                // Key-up events pass through; only a menu key-down is handled here.
                if (event.getAction() == KeyEvent.ACTION_UP) {
                    return false;
                }

                if (KeyEvent.KEYCODE_MENU == keyCode) {
                    return checkHotTvPushNeedProcess();
                }

                return false;
            }
        });
    }

    /**
     * Consumes left only when the selection sits in the first column: position 12 gives 12 % 6 ==
     * 0 and turns the page, while 13 does not. The target tab stops at 0, so on the first tab the
     * key is still consumed and the current tab is set again.
     */
    private boolean preEpisodePage() {
        boolean consumed = mEpisodeGrid.getSelectedItemPosition() % mColumPerPage == 0;
        if (consumed) {
            int nexTabIndex = mCurrentTabIndex - 1 >= 0 ? mCurrentTabIndex - 1 : 0;
            mIsTurnPage = true;
            mTabLayout.setCurrentTab(nexTabIndex);
        }
        return consumed;
    }

    /**
     * Consumes right only in the last column: position 17 gives 18 % 6 == 0 and turns the page.
     * The target tab stops at the last tab.
     */
    private boolean nextEpisodePage() {
        boolean consumed = (mEpisodeGrid.getSelectedItemPosition() + 1 ) % mColumPerPage == 0;
        if (consumed) {
            int nexTabIndex = mCurrentTabIndex + 1 < mTabCount ? mCurrentTabIndex + 1 : mCurrentTabIndex;
            mIsTurnPage = true;
            mTabLayout.setCurrentTab(nexTabIndex);
        }
        return consumed;
    }

    /**
     * Shows the popup and a loading indicator until episodes exist. On the first opening, when no
     * tabs have been built, the tab is taken from the history; the episodes for the current tab
     * are then requested and any saved selection is restored.
     */
    private void showSelectionWindow() {

        mSelectionWindow.showAtLocation(mMainLayout, Gravity.CENTER, 0, 0);
        if (mEpisodeAdaper == null || mEpisodeAdaper.getCount() == 0) {
            mLoadIcon.showLoading(getString(R.string.loading));
        }

        if (mTabList.getChildCount() == 0) {
            mCurrentTabIndex = mController.getHistoryTabIndex();
        }
        mController.loadEpisodes(mCurrentTabIndex);
        if (mSelectedEpisodePosition >= 0) {
            mEpisodeGrid.requestFocus();
            mEpisodeGrid.setSelection(mSelectedEpisodePosition);
        }
    }

    /**
     * The intro popup starts with zero size, and showIntroDetailWindow sizes it from the main
     * layout on first use. Touches outside it dismiss it, and menu on its scroll view goes to
     * checkHotTvPushNeedProcess.
     */
    private void initIntroDetaiWindow() {
        mIntroDetailView = (ProgramInfoView) LayoutInflater.from(
                this).inflate(R.layout.program_info_list, null);
        mIntroDetailWindow = new PopupWindow(mIntroDetailView, 0, 0);
        mIntroDetailWindow.setBackgroundDrawable(new BitmapDrawable());
        mIntroDetailWindow.setTouchable(true);
        mIntroDetailWindow.setOutsideTouchable(true);
        mIntroDetailWindow.setFocusable(true);
        mIntroDetailWindow.setAnimationStyle(R.style.AnimationBottom);

        mIntroDetailWindow.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public final boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
                    mIntroDetailWindow.dismiss();
                    return true;
                }
                return false;
            }
        });

        ScrollView scrollView = (ScrollView) mIntroDetailView.findViewById(R.id.program_info_scroll);
        scrollView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public final boolean onKey(View v, int keyCode, KeyEvent event) {

                if (KeyEvent.KEYCODE_MENU == keyCode) {
                    return checkHotTvPushNeedProcess();
                }

                return false;
            }
        });
    }

    /**
     * The size is set only once, when the width is still 0: full layout width and half its height.
     * Shown centered and moved down a third, a 1080-pixel-high layout gives a 540-pixel popup
     * placed 360 pixels below center.
     */
    private void showIntroDetailWindow() {
        if (mIntroDetailWindow.getWidth() == 0) {
            mIntroDetailWindow.setWidth(mMainLayout.getWidth());
            mIntroDetailWindow.setHeight(mMainLayout.getHeight()/2);
        }
        mIntroDetailWindow.showAtLocation(mMainLayout, Gravity.CENTER, 0, mMainLayout.getHeight() / 3);
    }



    /**
     * Builds tab labels of mEpisodesPerPage episodes each. For 65 episodes: 65 / 30 = 2 with 5
     * left over, so 3 tabs, "1-30", "31-60" and "61-65"; with 61 episodes the last tab is just
     * "61", since start equals end. Zero or negative counts give an empty list.
     */
    private List<String> getTabList(int episodeCount) {
        List<String> tabList = new ArrayList<String>();
        int tabNum;
        if (episodeCount <= 0) {
            return tabList;
        }
        if (episodeCount <= mEpisodesPerPage) {
            tabNum = 1;
        } else {
            tabNum = episodeCount / mEpisodesPerPage;
            if (episodeCount % mEpisodesPerPage > 0) {
                tabNum++;
            }
        }
        tabList.clear();
        for (int i = 0; i < tabNum; i++) {
            int st = i * mEpisodesPerPage + 1;
            int end = i * mEpisodesPerPage + mEpisodesPerPage;
            if (end > episodeCount) {
                end = episodeCount;
            }
            if (st == end) {
                tabList.add(String.valueOf(st));
            } else {
                tabList.add(st + "-" + end);
            }
        }
        return tabList;
    }

    /**
     * Holds the episodes of the currently loaded page for the grid; each item id is its position,
     * and each cell shows the episode number.
     */
    private final class EpisodeAdapter extends BaseAdapter {

        List<Episode> items = new ArrayList<Episode>();

        public EpisodeAdapter() {
        }

        /**
         * Copies the given list into the adapter's own list and refreshes the grid; the argument
         * must not be null.
         */
        public final void setItems(List<Episode> list) {
            items.clear();
            items.addAll(list);
            notifyDataSetChanged();
        }

        @Override
        public final int getCount() {
            return items.size();
        }

        @Override
        public final Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public final long getItemId(int position) {
            return position;
        }

        @Override
        public final View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                // Recycled cell views are reused; a new cell is inflated only when none is
                // supplied.
                convertView = LayoutInflater.from(CartoonInfoActivity.this).inflate(
                        R.layout.episode_selection_episode_item, null);
            }

            TextView number = (TextView) convertView.findViewById(R.id.episode_num);
            if (items.get(position) != null) {
                number.setText(String.valueOf(items.get(position).episode));
            }

            return convertView;
        }
    }

    /**
     * Hides the grid and shows the loading icon until updateEpisodeSelectionView fills the new
     * page and restores alpha. The direction compares the old index with the new one before
     * storing it, and an equal index counts as left to right.
     */
    @Override
    public void onTabChange(TabLayout tabLayout, View v, int index) {
        LogUtil.i(TAG, "onTabChange, tabIndex: " + index + " mCurrentTabIndex: " + mCurrentTabIndex);
        mEpisodeGrid.setAlpha(0.0f);
        mLoadIcon.showLoading(getString(R.string.loading));
        if (mCurrentTabIndex <= index) {
            mIsLeft2Right = true;
        } else {
            mIsLeft2Right = false;
        }
        mController.loadEpisodes(index);
        mCurrentTabIndex = index;
    }

    @Override
    public void onNotifyData(final int type, final Object data) {

        // Controller reports may come from any thread, so work is posted to the UI thread. Type 1
        // is program info, 2 a bookmark, 3 recommendations and 4 an episode page; other types are
        // ignored, and nothing happens once the controller is released.
        runOnUiThread(new Runnable() {
            @Override
            public final void run() {
                synchronized (TAG) {
                    if (mController == null) {
                        return;
                    }
                    if (type == 3) {
                        updateRecommendProgram((EpisodeList<ProgramInfo>) data);
                    } else if (type == 2) {
                        updateHistoryRelativeView((Bookmark) data);
                    } else if (type == 4) {
                        updateEpisodeSelectionView((List<Episode>) data);
                    } else if (type == 1) {
                        updateProgramInfoView(data);
                    }
                }
            }
        });
    }

    @Override
    public void onResponseError(final int type) {
        // Type 4 shows the failure text in the episode loader, and types 1 and 5 show messages in
        // the info panel; other error types are ignored.
        runOnUiThread(new Runnable() {
            @Override
            public final void run() {
                if (type == 4) {
                    mLoadIcon.showLoading(getString(R.string.loading_program_failed));
                } else if (type == 1) {
                    mCartoonInfo.showErrorMessage(getString(R.string.pi_loadding_failure));
                } else if (type == 5) {
                    mCartoonInfo.showErrorMessage(getString(R.string.pi_program_diable));
                }
            }
        });
    }

    private void updateRecommendProgram(EpisodeList<ProgramInfo> data) {
        // An empty result keeps the current items and leaves the title's visibility unchanged.
        if (CollectionUtil.isEmpty(data)) {
            return;
        }

        mRecommendAdapter.clearItems();
        mRecommendAdapter.setItems(data);
        mRecommemtTitle.setVisibility(View.VISIBLE);
    }

    /**
     * Applies a bookmark: favorite state, progress, the history tab, and the position within the
     * page. Episode index 47 becomes position 47 % 30 = 17.
     */
    private void updateHistoryRelativeView(Bookmark history) {
        if (history == null) {
            return;
        }
        mCartoonInfo.setFaved(history.isFavorite());
        mCartoonInfo.setProgramProgress(history.progress, history.duration);
        mCurrentTabIndex = mController.getHistoryTabIndex();
        mTabLayout.setCurrentTab(mCurrentTabIndex);
        mSelectedEpisodePosition = history.episodeIndex % mEpisodesPerPage;
        mEpisodeGrid.setSelection(mSelectedEpisodePosition);

    }

    private void updateEpisodeSelectionView(List<Episode> data) {
        // An empty page, or an episode count still 0 because program info has not arrived, shows
        // the failure text.
        if (CollectionUtil.isEmpty(data) || mEpisodeCount == 0) {
            mLoadIcon.showLoading(getString(R.string.loading_program_failed));
            return;
        }
        // Data that arrives while the popup is closed is dropped; showSelectionWindow asks for it
        // again on the next opening.
        if (null == mSelectionWindow || !mSelectionWindow.isShowing()) {
            return;
        }
        mLoadIcon.hideLoading();
        // Tabs are built only once, on the first fill, from the episode count; setting the
        // listener after the first setCurrentTab is what lets that call pass without triggering
        // onTabChange.
        if (mTabList.getChildCount() == 0) {
            List<String> tabList = getTabList(mEpisodeCount);
            mTabCount = tabList.size();
            mTabLayout.setTabs(tabList, R.layout.episode_selection_tab_item);
            mTabLayout.setCurrentTab(mCurrentTabIndex);
            mTabLayout.setOnTabChangedListener(CartoonInfoActivity.this);
        }

        // On the first fill the adapter is created; with no bookmark the first episode is
        // selected, otherwise the bookmark's page position is saved for restoring.
        if (mEpisodeAdaper == null) {
            mEpisodeAdaper = new EpisodeAdapter();
            mEpisodeGrid.setAdapter(mEpisodeAdaper);
            mEpisodeAdaper.setItems(data);

            Bookmark bookmark = mController.getBookmark();
            if (bookmark == null) {
                mEpisodeGrid.setSelection(0);
            } else {
                mSelectedEpisodePosition = bookmark.episodeIndex % mEpisodesPerPage;
            }
        } else {
            mEpisodeAdaper.setItems(data);
        }
        mEpisodeGrid.setAlpha(1.0f);

        // Moving forward slides the page in from the right and moving backward from the left; the
        // first fill after opening is not animated.
        if (mShowEpisodeAnim) {
            if (mIsLeft2Right) {
                mEpisodeGrid.startAnimation(mAnimRightIn);
            } else {
                mEpisodeGrid.startAnimation(mAnimLeftIn);
            }

        }
        mShowEpisodeAnim = true;
        //焦点翻页时，当列表完全加载完后再设置焦点
        if (mIsTurnPage && mEpisodeGrid.getSelectedItemPosition() >= 0) {
            if (mIsLeft2Right) {
                // Turning forward moves the selection from the last column to the first column of
                // the same row: 17 becomes 12. If the new page is shorter, it steps up a row at a
                // time: from 29, with 5 items, it tries 24, 18, 12 and 6 before settling on 0.
                int preSelect = mEpisodeGrid.getSelectedItemPosition() - mColumPerPage + 1;
                while (preSelect >= 0) {
                    if (preSelect < data.size()) {
                        mEpisodeGrid.setSelection(preSelect);
                        break;
                    } else {
                        preSelect -= mColumPerPage;
                    }
                }
            } else {
                // Turning backward moves from the first column to the last of the same row: 12
                // becomes 17.
                int preSelect = mEpisodeGrid.getSelectedItemPosition() + mColumPerPage - 1;
                mEpisodeGrid.setSelection(preSelect);
            }
            mIsTurnPage = false;
        }
    }

    /**
     * Fills the info panel and intro popup. It stores the episode count that the episode popup
     * needs, and loads the program's poster when the intent gave none.
     */
    private void updateProgramInfoView(Object data) {
        Video program = (Video) data;
        if (program == null) {
            mLoadIcon.showLoading(getString(R.string.loading_program_failed));
        } else {
            Bookmark bookmark = mController.getBookmark();
            updatePlayButton(program, bookmark);

            mCartoonInfo.setProgramInfo(program);
            mEpisodeCount = program.sourcesLength;

            mIntroDetailView.setData(program);
            if (StringUtil2.isEmpty(mPosterImageUrl)) {
                mImageFetcher.loadImage(program.poster, mBlurView);
                mImageFetcher.loadImage(program.poster, mPosterImageView, R.drawable.artist_program_loading_bg);
            }

            if(mSelectionInfoText != null && !StringUtil2.isEmpty(program.updateText)){
                // The update text is shown in parentheses, so "Updated to 12" appears as "(Updated
                // to 12)".
                mSelectionInfoText.setText(String.format("(%s)",program.updateText));
            }
        }
    }

    /**
     * The play button takes the title of the bookmarked episode when its index is within the
     * episode list and the title is not empty; otherwise the text stays as it is.
     */
    private void updatePlayButton(Video program, Bookmark bookmark) {
        if (bookmark == null || program == null || program.episodes == null
                || bookmark.episodeIndex >= program.episodes.size()) {
            return;
        }

        String playTitle = program.episodes.get(bookmark.episodeIndex).title;

        if (!StringUtil2.isEmpty(playTitle)) {
            mPlayBtn.setText(playTitle);
        }
    }

    /**
     * Moves to the previous tab when the current one is not the first. Focus first goes to the
     * current tab's view inside the tab layout's first child, and any exception from that lookup
     * is printed and the tab still changes.
     */
    @Override
    public void onFlingLeft(View v) {
        if (mCurrentTabIndex > 0 && mCurrentTabIndex <= mTabCount - 1) {
            try {
                ((ViewGroup)mTabLayout.getChildAt(0)).getChildAt(mCurrentTabIndex).requestFocus();
            } catch (Exception e) {
                e.printStackTrace();
            }
            mTabLayout.setCurrentTab(mCurrentTabIndex - 1);
        }
    }

    @Override
    public void onFlingRight(View v) {
        // Mirrors onFlingLeft: moves to the next tab when the current one is not the last.
        if (mCurrentTabIndex >= 0 && mCurrentTabIndex < mTabCount - 1) {
            try {
                ((ViewGroup)mTabLayout.getChildAt(0)).getChildAt(mCurrentTabIndex).requestFocus();
            } catch (Exception e) {
                e.printStackTrace();
            }
            mTabLayout.setCurrentTab(mCurrentTabIndex + 1);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // An OK result for request code 0 must carry data. Its bookmark updates the controller and
        // the history views, and a non-empty extraInfo replaces the play button text.
        if (resultCode == Activity.RESULT_OK && requestCode == 0) {
            Bookmark bookmark = (Bookmark) data.getParcelableExtra("intent.extra.VIDEO_HISTORY");
            if (bookmark != null && bookmark instanceof Bookmark) {
                mController.setBookmark(bookmark);
                updateHistoryRelativeView(bookmark);
                if (mPlayBtn != null && !StringUtil2.isEmpty(bookmark.extraInfo)) {
                    mPlayBtn.setText(bookmark.extraInfo);
                }
            }
        }
    }
}
