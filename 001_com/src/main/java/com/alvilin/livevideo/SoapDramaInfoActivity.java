/*
 * Shows a detail screen for a program with many episodes: poster, blurred backdrop, info, a
 * favourite toggle, a play button and a row of recommended programs. Loading is delegated to
 * ProgramInfoController, which reports results and failures through onNotifyData and
 * onResponseError by a numeric type, and each update is applied on the UI thread. An
 * episode-selection popup splits episodes into tabs of mEpisodesPerPage and shows them in a grid
 * of mColumPerPage columns. Tabs change through D-pad presses at the grid's edges, flings, or taps
 * on a tab, and each change asks the controller for that page. Tab index, selected position,
 * page-turn direction and the animation flag are shared between the key handlers and
 * updateEpisodeSelectionView.
 */
package com.alvilin.livevideo;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.View.OnKeyListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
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
import com.alvilin.livevideo.widget.ImageBlurView;
import com.alvilin.livevideo.widget.ProgramInfoView;
import com.alvilin.livevideo.widget.SoapDramaInfo;
import com.alvilin.livevideo.widget.TabLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as its own listener for buttons, list clicks, grid flings, controller callbacks, artist
 * clicks and tab changes, so each handler below must first tell apart which view or callback type
 * it received.
 */
public class SoapDramaInfoActivity extends AlvilinActivity implements
      OnClickListener, OnItemClickListener, BaseGridView.OnTouchFlingListener,
      ProgramInfoController.ProgramInfoListener,
      SoapDramaInfo.OnArtistItemClickListener, TabLayout.TabChangeListener {
   private static final String TAG = "SoapDramaInfoActivity";

   /**
    * Chooses which shared ImageFetcher is used for the poster and backdrop; only the exact value
    * checked in onCreate selects the program-info fetcher.
    */
   private String mImageFetcherType = "";
   /**
    * Poster URL passed in the intent; while it is empty, the poster is instead loaded from the
    * program data once that arrives.
    */
   private String mPosterImageUrl = "";

   private ImageBlurView mBlurView;
   private SoapDramaInfo mDramaInfo;
   private ProgramHorizontalListView mRecommendList;
   private TextView mPlayBtn, mFavBtn;
   private RecycleSafeImageView mPosterImageView;
   private TextView mSelectionBtn, mIntroBtn;

   /**
    * Full-screen popup that holds the episode tabs and grid; it and its child views are built once
    * in initSelectionWindow and reused on every opening.
    */
   private PopupWindow mSelectionWindow;

   /**
    * Half-height popup with the full program description; it is created with zero size and sized
    * lazily on first show.
    */
   private PopupWindow mIntroDetailWindow;
   private ProgramInfoView mIntroDetailView;

   private BaseGridView mEpisodeGrid;
   private EpisodeAdapter mEpisodeAdaper;
   private LinearLayout mTabList;
   private TabLayout mTabLayout;
   private LoadIcon mLoadIcon;
   private TextView mSelectionInfoText;
   private TextView mRecommemtTitle;
   private Animation mAnimLeftIn;// 剧集从左向右移入
   private Animation mAnimRightIn;// 剧集从右向左移入

   private RecommendProgramAdapter mRecommendAdapter;
   private ProgramInfoController mController;
   private ViewGroup mMainLayout;

   /**
    * When set by the intent, opening an artist's programs finishes this screen instead of keeping
    * it on the back stack.
    */
   private boolean mKillWhenLeave = false;
   /**
    * Episodes per tab page; together with mColumPerPage it gives a grid of 5 rows of 6 for a full
    * page, and it also turns an absolute episode index into a position inside its page.
    */
   private int mEpisodesPerPage = 30;
   /**
    * Grid column count used by the edge tests in preEpisodePage and nextEpisodePage and by the
    * row-keeping step after a page turn.
    */
   private int mColumPerPage = 6;
   /**
    * Total episode count from the program info; it stays 0 until the info arrives, and while it is
    * 0 every episode result is shown as a load failure.
    */
   private int mEpisodeCount = 0;
   /**
    * Number of tabs built by getTabList; the default of 1 keeps the right-edge and fling bounds
    * sensible before tabs exist.
    */
   private int mTabCount = 1;
   private int mCurrentTabIndex;
   /**
    * Set by the edge key handlers just before switching tabs, so the next episode load moves the
    * selection to the same row on the new page; it is cleared after that adjustment.
    */
   private boolean mIsTurnPage = false;
   /**
    * Selected position inside the current page, or -1 when none is known; it is restored when the
    * selection window reopens.
    */
   private int mSelectedEpisodePosition = -1;
   /**
    * Direction of the last tab change; it picks the entry animation and how the selection is
    * carried onto the new page.
    */
   private boolean mIsLeft2Right = true;

   private ImageFetcher mImageFetcher;
   /**
    * False for the first episode load after the window opens, so that load appears without a
    * slide; it becomes true after any load and is reset on dismiss.
    */
   private boolean mShowEpisodeAnim = false;

   /**
    * Taken from the intent bundle; it selects which funnel event is logged in onCreate and whether
    * back opens the main activity.
    */
   private int mCreatedType = 0;

   /**
    * The controller can be null after onDestroy, so binding that arrives late is ignored;
    * otherwise the service is handed over and the history request is made, and its answer comes
    * back later as a history notification.
    */
   @Override
   protected void onBindBackendService() {
      if (mController != null) {
         mController.setBackendService(mBackendService);
         mController.requestHistory(mBackendService);
      }
   }

   @Override
   protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      setContentView(R.layout.layout_programinfo_soap_drama);
      Bundle bundle = getIntent().getExtras();
      mCreatedType = bundle.getInt("created_type");

      mImageFetcherType = getIntent().getStringExtra(
            "intent.extra.IMAGE_FETCHER_TYPE");
      Log.v(TAG, "image fetcher type: " + mImageFetcherType);
      if ("program_info_image_fetcher".equals(mImageFetcherType)) {
         mImageFetcher = ImageFetcher.getProgramInfoImageFetcher(this);
      } else {
         mImageFetcher = ImageFetcher.getImageFetcher(this);
      }
      mKillWhenLeave = getIntent().getBooleanExtra(
            "intent.extra.OPEN_FROM_ARTIST_PROGRAM", false);

      mBlurView = (ImageBlurView) findViewById(R.id.blur_background);
      mDramaInfo = (SoapDramaInfo) findViewById(R.id.program_info_layout);
      mRecommendList = (ProgramHorizontalListView) findViewById(R.id.recommend_programs);
      mPlayBtn = (TextView) findViewById(R.id.play);
      mSelectionBtn = (TextView) findViewById(R.id.episode_selection);
      mIntroBtn = (TextView) findViewById(R.id.intro);
      mFavBtn = (TextView) findViewById(R.id.fav);
      mPosterImageView = (RecycleSafeImageView) findViewById(R.id.program_image);
      mRecommemtTitle = (TextView) findViewById(R.id.recommend_title);
      mPosterImageUrl = getIntent().getStringExtra(
            "intent.extra.PROGRAM_POSTER");
      // An intent-supplied poster is shown at once, both sharp and as the blurred background,
      // without waiting for the program info request.
      if (!StringUtil2.isEmpty(mPosterImageUrl)) {
         mImageFetcher.loadImage(mPosterImageUrl, mPosterImageView,
               R.drawable.artist_program_loading_bg);
         mImageFetcher.loadImage(mPosterImageUrl, mBlurView);
      }

      mPlayBtn.setOnClickListener(this);
      mSelectionBtn.setOnClickListener(this);
      mIntroBtn.setOnClickListener(this);
      mFavBtn.setOnClickListener(this);
      mDramaInfo.setOnArtistItemClickListener(this);

      // Recommendations use the program-info image fetcher regardless of which fetcher was chosen
      // for the poster.
      mRecommendAdapter = new RecommendProgramAdapter(this,
            ImageFetcher.getProgramInfoImageFetcher(this));
      int dividerWidth = ScaleUtil.scaleX(getResources().getDimensionPixelSize(
            R.dimen.recommend_divider_width));
      mRecommendList.setAdapter(mRecommendAdapter);
      mRecommendList.setDividerWidth(dividerWidth);
      mRecommendList.setDrawShadow(true);
      mRecommendList.setShadowView(R.id.program_poster);
      mRecommendList.setOnItemClickListener(this);

      mMainLayout = (ViewGroup) findViewById(R.id.main_layout);
      initSelectionWindow();
      initIntroDetaiWindow();

      mController = new ProgramInfoController(this, getIntent());
      mController.setListener(this);
      // Both requests run asynchronously; their results arrive through onNotifyData as types 1 and
      // 3.
      mController.loadProgramInfo();
      mController.loadRecommendPrograms();

      // Only created types 0, 1 and 2 log a funnel event; any other value logs nothing.
      if (mCreatedType == 1) {
         FunnelStatistics.onEvent(getApplicationContext(),
               FunnelStatistics.getFunnelEvent(2002));
      } else if (mCreatedType == 2) {
         FunnelStatistics.onEvent(getApplicationContext(),
               FunnelStatistics.getFunnelEvent(2005));
      } else if (mCreatedType == 0) {
         FunnelStatistics.onEvent(getApplicationContext(),
               FunnelStatistics.getFunnelEvent(1003));
      }
   }

   @Override
   protected void onResume() {
      super.onResume();
      if (mSelectionWindow != null && mSelectionWindow.isShowing()) {
         mSelectionWindow.dismiss();
      }
   }

   @Override
   protected void onNewIntent(Intent intent) {
      super.onNewIntent(intent);
      setIntent(intent);
   }

   @Override
   protected void onDestroy() {
      super.onDestroy();
      if (mController != null) {
         mController.release();
         mController = null;
      }
      if (this.isFinishing()) {
         mBlurView.release();
         mBlurView = null;
      }
   }

   @Override
   public void onClick(View v) {
      int viewId = v.getId();
      if (viewId == R.id.play) {
         // 打开video player
         mController.preparePlay();
         // preparePlay is called before play, so the controller is set up before the player is
         // opened with the bound service.
         mController.play(this, mBackendService);
      } else if (viewId == R.id.episode_selection) {
         // 剧集选择
         showSelectionWindow();
      } else if (viewId == R.id.intro) {
         // 节目简介
         showIntroDetailWindow();
      } else if (viewId == R.id.fav) {
         // 收藏状态切换
         if (v.isSelected()) {
            mDramaInfo.setFaved(false);
            mController.setFavorite(false);
         } else {
            mDramaInfo.setFaved(true);
            mController.setFavorite(true);
         }
      }
   }

   @Override
   public void onItemClick(AdapterView<?> parent, View view, int position,
         long id) {
      if (parent.equals(mRecommendList)) {
         ProgramInfo program = (ProgramInfo) parent.getItemAtPosition(position);
         if (program != null) {
            Log.d(TAG, "onItemClick:" + program.id);
            // Appending a timestamp to the program id gives each opening its own uri, and the same
            // uri is passed to both the new activity's extras and the controller's click report.
            String uri = program.id + TimeUtil.getTimestamp();
            Intent intent = new Intent(this, SoapDramaInfoActivity.class);
            Bundle bundle = ProgramInfoController.createExtras(program, uri, position);
            if (bundle != null) {
               intent.putExtras(bundle);
            }
            SystemUtil.startActivity(this, intent);
            mController.onRecommendProgramClicked(mBackendService, program, uri, position);
         }
         finish();
      } else if (parent.equals(mEpisodeGrid)) {
         mController.selectEpisode((int) id);
      }
   }

   @Override
   public void onArtistItemClick(String artistType, int position) {
      LogUtil.i(TAG, "artist item clicked, artistType: " + artistType
            + ", position: " + position);
      mController.openArtistPrograms(artistType, position, mKillWhenLeave);
      if (mKillWhenLeave) {
         finish();
      }
   }

   @Override
   public void onBackPressed() {
      if (mCreatedType == 3 && mController.isCreatedWithoutMainActivity()) {
         LogUtil.w(TAG, "isDirectlyCreatedWithoutMainAcitivity");
         startActivity(new Intent(this, NewUiMainActivity.class));
         finish();
      } else {
         super.onBackPressed();
      }
   }

   @Override
   public boolean onKeyDown(int keyCode, KeyEvent event) {
      Log.i(TAG, "mEpisodeGrid.getSelectedItemPosition(): "
            + mEpisodeGrid.getSelectedItemPosition());
      switch (keyCode) {
      case KeyEvent.KEYCODE_BACK:
         if (mIntroDetailWindow != null && mIntroDetailWindow.isShowing()) {
            // 隐藏简介详情
            mIntroDetailWindow.dismiss();
            return true;
         }
         if (mSelectionWindow != null && mSelectionWindow.isShowing()) {
            // 隐藏选集
            mSelectionWindow.dismiss();
            return true;
         }
         break;
      }

      return super.onKeyDown(keyCode, event);
   }

   private void initSelectionWindow() {
      // The popup is focusable and full-screen, so it takes key events while shown; the empty
      // BitmapDrawable background is set as PopupWindow needs a background to dismiss on back or
      // outside touch.
      View view = LayoutInflater.from(this).inflate(
            R.layout.layout_episode_selection, null);
      mSelectionWindow = new PopupWindow(view, LayoutParams.MATCH_PARENT,
            LayoutParams.MATCH_PARENT, true);
      mSelectionWindow.setBackgroundDrawable(new BitmapDrawable());
      mTabList = (LinearLayout) view.findViewById(R.id.tab_linearlayout);
      mTabLayout = (TabLayout) view.findViewById(R.id.episode_tab);
      mEpisodeGrid = (BaseGridView) view.findViewById(R.id.episode_grid);
      mLoadIcon = (LoadIcon) view.findViewById(R.id.progress_bar);
      mSelectionInfoText = (TextView) view
            .findViewById(R.id.episode_selection_info_text);
      mAnimLeftIn = AnimationUtils.loadAnimation(this,
            R.anim.episode_page_left_in);
      mAnimRightIn = AnimationUtils.loadAnimation(this,
            R.anim.episode_page_right_in);

      mEpisodeGrid.setOnItemClickListener(this);
      mEpisodeGrid.setOnTouchFlingListener(this);

      int horizontalSpacing = ScaleUtil
            .scaleX(getResources()
                  .getDimensionPixelSize(
                        R.dimen.pi_episode_selection_item_spacing));
      int verticalSpacing = ScaleUtil.scaleY(getResources()
            .getDimensionPixelSize(R.dimen.pi_episode_selection_item_spacing));

      mEpisodeGrid.setHorizontalSpacing(horizontalSpacing);
      mEpisodeGrid.setVerticalSpacing(verticalSpacing);

      // Handles key-down events only while the window is showing: left and right at the grid's
      // edge columns turn the page, and menu goes to checkHotTvPushNeedProcess. Unconsumed keys
      // fall through to the grid's normal focus movement.
      mEpisodeGrid.setOnKeyListener(new OnKeyListener() {
         @Override
         public boolean onKey(View v, int keyCode, KeyEvent event) {
            boolean consume = false;
            Log.i("key_event", "onKey >>>>> " + keyCode);
            if (mSelectionWindow != null && mSelectionWindow.isShowing()) {
               if (event.getAction() == KeyEvent.ACTION_DOWN) {
                  switch (keyCode) {
                  case KeyEvent.KEYCODE_DPAD_LEFT:
                     consume = preEpisodePage();
                     break;
                  case KeyEvent.KEYCODE_DPAD_RIGHT:
                     consume = nextEpisodePage();
                     break;
                  case KeyEvent.KEYCODE_MENU:
                     consume = checkHotTvPushNeedProcess();
                     break;
                  }
               }
            }
            return consume;
         }
      });
      // Clearing the selection when focus leaves the grid, for example to the tabs, keeps a stale
      // highlighted item from showing while the window is open.
      mEpisodeGrid.setOnFocusChangeListener(new OnFocusChangeListener() {
         @Override
         public void onFocusChange(View v, boolean hasFocus) {
            if (!hasFocus && mSelectionWindow.isShowing()) {
               mEpisodeGrid.setSelection(-1);
            }
         }
      });
      mSelectionWindow.setOnDismissListener(new OnDismissListener() {
         @Override
         public void onDismiss() {
            // 隐藏剧集选择的时候，获取当前选中的剧集，再次打开剧集的时候，设置该剧集为选中状态
            mSelectedEpisodePosition = mEpisodeGrid.getSelectedItemPosition();
            mShowEpisodeAnim = false;
         }
      });
      // On the tab row, menu key presses other than key-up are passed to
      // checkHotTvPushNeedProcess; all other keys keep their default handling.
      mTabLayout.setOnKeyListener(new OnKeyListener() {
         @Override
         public boolean onKey(View v, int keyCode, KeyEvent event) {
            if (event.getAction() != KeyEvent.ACTION_UP) {
               if (KeyEvent.KEYCODE_MENU == keyCode) {
                  return checkHotTvPushNeedProcess();
               }
            }
            return false;
         }
      });
   }

   /**
    * Takes effect only when the selected item is in the first column, for example position 0, 6 or
    * 12 when there are 6 columns. It consumes the key and selects the previous tab, or tab 0 again
    * when already on the first one, which still triggers a reload through onTabChange.
    */
   private boolean preEpisodePage() {
      boolean consume = false;
      boolean isInFirstColum = (mEpisodeGrid.getSelectedItemPosition())
            % mColumPerPage == 0;
      if (isInFirstColum) {
         consume = true;
         int preTabIndex = 0;
         // 判断前面是否有剧集tab
         if (mCurrentTabIndex - 1 >= 0) {
            preTabIndex = mCurrentTabIndex - 1;
         }
         mIsTurnPage = true;
         mTabLayout.setCurrentTab(preTabIndex);
      }
      return consume;
   }

   /**
    * Takes effect only when the selected item is in the last column, for example position 5 or 11,
    * because (position + 1) % 6 == 0. On the last tab it selects the same tab again, so the key is
    * still consumed.
    */
   private boolean nextEpisodePage() {
      boolean consume = false;
      boolean isInLastColum = (mEpisodeGrid.getSelectedItemPosition() + 1)
            % mColumPerPage == 0;
      if (isInLastColum) {
         consume = true;
         int nextTabIndex = mCurrentTabIndex;
         // 判断后面是否有剧集tab
         if (mCurrentTabIndex + 1 < mTabCount) {
            nextTabIndex = mCurrentTabIndex + 1;
         }
         mIsTurnPage = true;
         mTabLayout.setCurrentTab(nextTabIndex);
      }
      return consume;
   }

   private void showSelectionWindow() {
      // The window is shown first so that updateEpisodeSelectionView, which only works while the
      // window is showing, accepts the episodes loaded below; a loading indicator covers the grid
      // until the first page has arrived.
      mSelectionWindow.showAtLocation(mMainLayout, Gravity.CENTER, 0, 0);
      if (mEpisodeAdaper == null || mEpisodeAdaper.getCount() == 0) {
         mLoadIcon.showLoading(getString(R.string.loading));
      }
      // 设置当前选中的tab
      if (mTabList.getChildCount() == 0) {
         mCurrentTabIndex = mController.getHistoryTabIndex();
      }
      mController.loadEpisodes(mCurrentTabIndex);
      if (mSelectedEpisodePosition >= 0) {
         // 设置剧集选集窗口进入时的焦点在上次选中位置
         mEpisodeGrid.requestFocus();
         mEpisodeGrid.setSelection(mSelectedEpisodePosition);
      }
   }

   /**
    * 初始化节目简介详情窗口
    */
   private void initIntroDetaiWindow() {
      mIntroDetailView = (ProgramInfoView) LayoutInflater.from(this).inflate(
            R.layout.program_info_list, null);
      mIntroDetailWindow = new PopupWindow(mIntroDetailView, 0,
            0);
      mIntroDetailWindow.setBackgroundDrawable(new BitmapDrawable());
      mIntroDetailWindow.setTouchable(true);
      mIntroDetailWindow.setOutsideTouchable(true);
      mIntroDetailWindow.setFocusable(true);
      mIntroDetailWindow.setAnimationStyle(R.style.AnimationBottom);
      // Together with setOutsideTouchable, this closes the window and consumes the touch when the
      // user touches outside it.
      mIntroDetailWindow.setTouchInterceptor(new OnTouchListener() {
         @Override
         public boolean onTouch(View v, MotionEvent event) {
            boolean consume = false;
            if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
               mIntroDetailWindow.dismiss();
               consume = true;
            }
            return consume;
         }
      });
      ScrollView scrollView = (ScrollView) mIntroDetailView
            .findViewById(R.id.program_info_scroll);
      scrollView.setOnKeyListener(new OnKeyListener() {
         @Override
         public boolean onKey(View v, int keyCode, KeyEvent event) {
            LogUtil.i(TAG, "Detail window get key code:" + keyCode);
            if (KeyEvent.KEYCODE_MENU == keyCode) {
               return checkHotTvPushNeedProcess();
            }
            return false;
         }
      });
   }

   /**
    * A width of 0 marks the window as not yet sized, so the layout is measured only once. Example:
    * with a 1080-pixel-high main layout, the window is 540 high and shown centred with a downward
    * offset of 360.
    */
   private void showIntroDetailWindow() {
      if (mIntroDetailWindow.getWidth() == 0) {
         mIntroDetailWindow.setWidth(mMainLayout.getWidth());
         mIntroDetailWindow.setHeight(mMainLayout.getHeight() / 2);
      }
      mIntroDetailWindow.showAtLocation(mMainLayout, Gravity.CENTER, 0,
            mMainLayout.getHeight() / 3);
   }

   /**
    * Builds one label per tab page, as a range of 1-based episode numbers. With 30 per page, 65
    * episodes give 65 / 30 = 2 plus 1 for the remainder, so the labels are "1-30", "31-60" and
    * "61-65". With 61 episodes the last label is just "61", and with 20 episodes it is a single
    * "1-20". Zero or negative counts give an empty list.
    */
   private List<String> getTabList(int episodeCount) {
      int tabCount = 1;
      List<String> resultList = new ArrayList<String>();
      if (episodeCount <= 0) {
         return resultList;
      }
      if (episodeCount > mEpisodesPerPage) {
         tabCount = (episodeCount / mEpisodesPerPage)
               + (episodeCount % mEpisodesPerPage > 0 ? 1 : 0);
      }
      resultList.clear();
      for (int i = 0; i < tabCount; i++) {
         int startNum = mEpisodesPerPage * i + 1;
         int endNum = mEpisodesPerPage * i + mEpisodesPerPage;
         if (endNum > episodeCount) {
            endNum = episodeCount;
         }
         if (startNum == endNum) {
            resultList.add(String.valueOf(startNum));
         } else {
            resultList.add(startNum + "-" + endNum);
         }
      }
      return resultList;
   }

   @Override
   public void onTabChange(TabLayout tablayout, View oldTab, int newTabIndex) {
      LogUtil.i(TAG, "onTabChange, tabIndex: " + newTabIndex
            + " mCurrentTabIndex: " + mCurrentTabIndex);
      mEpisodeGrid.setAlpha(0);
      mLoadIcon.showLoading(getString(R.string.loading));
      if (mCurrentTabIndex <= newTabIndex) {
         mIsLeft2Right = true;
      } else {
         mIsLeft2Right = false;
      }
      mController.loadEpisodes(newTabIndex);
      mCurrentTabIndex = newTabIndex;
   }

   @Override
   public void onNotifyData(final int type, final Object data) {
      runOnUiThread(new Runnable() {
         @Override
         public void run() {
            synchronized (TAG) {
               if (mController != null) {
                  if (type == 3) {
                     EpisodeList programs = (EpisodeList) data;
                     updateRecommendProgram(programs);
                  } else if (type == 2) {
                     Bookmark history = (Bookmark) data;
                     updateHistoryRelativeView(history);
                  } else if (type == 4) {
                     List<Episode> episodes = (List<Episode>) data;
                     updateEpisodeSelectionView(episodes);
                  } else if (type == 1) {
                     updateProgramInfoView(data);
                  }
               }
            }
         }
      });
   }

   @Override
   public void onResponseError(final int type) {
      runOnUiThread(new Runnable() {
         @Override
         public void run() {
            if (type == 4) {
               mLoadIcon.showLoading(getString(R.string.loading_program_failed));
            } else if (type == 1) {
               mDramaInfo
                     .showErrorMessage(getString(R.string.pi_loadding_failure));
            } else if (type == 5) {
               mDramaInfo
                     .showErrorMessage(getString(R.string.pi_program_diable));
            }
         }
      });
   }

   private void updateRecommendProgram(EpisodeList<ProgramInfo> programs) {
      // An empty result leaves the previous items in place and the recommendation title hidden.
      if (!CollectionUtil.isEmpty(programs)) {
         mRecommendAdapter.clearItems();
         mRecommendAdapter.setItems(programs);
         mRecommemtTitle.setVisibility(View.VISIBLE);
      }
   }

   private void updateHistoryRelativeView(Bookmark history) {
      // Applies a bookmark to the favourite state, progress, current tab and selection. The
      // position inside the page is the episode index modulo the page size: episode index 47 with
      // 30 per page becomes position 17, while the tab comes from the controller.
      if (history != null) {
         mDramaInfo.setFaved(history.isFavorite());
         mDramaInfo.setProgramProgress(history.progress, history.duration);

         mCurrentTabIndex = mController.getHistoryTabIndex();
         mTabLayout.setCurrentTab(mCurrentTabIndex);
         mSelectedEpisodePosition = history.episodeIndex % mEpisodesPerPage;
         mEpisodeGrid.setSelection(mSelectedEpisodePosition);
      }
   }

   private void updateEpisodeSelectionView(List<Episode> episodes) {
      // A failure message is shown for an empty page, and also whenever the program info has not
      // yet supplied an episode count. Results that arrive while the window is hidden are dropped.
      if (CollectionUtil.isEmpty(episodes) || mEpisodeCount == 0) {
         mLoadIcon.showLoading(getString(R.string.loading_program_failed));
      } else if (mSelectionWindow != null && mSelectionWindow.isShowing()) {
         mLoadIcon.hideLoading();
         // show tab
         if (mTabList.getChildCount() == 0) {
            List<String> tabs = getTabList(mEpisodeCount);
            mTabCount = tabs.size();
            mTabLayout.setTabs(tabs, R.layout.episode_selection_tab_item);
            mTabLayout.setCurrentTab(mCurrentTabIndex);
            mTabLayout.setOnTabChangedListener(this);
         }

         // show episode
         if (mEpisodeAdaper == null) {
            mEpisodeAdaper = new EpisodeAdapter();
            mEpisodeGrid.setAdapter(mEpisodeAdaper);
            mEpisodeAdaper.setItems(episodes);
            Bookmark video = mController.getBookmark();
            if(video == null) {
               mEpisodeGrid.setSelection(0);
            } else {
               mSelectedEpisodePosition = video.episodeIndex % mEpisodesPerPage;
            }
         } else {
            mEpisodeAdaper.setItems(episodes);
         }
         mEpisodeGrid.setAlpha(1.0f);
         // Going forward slides the page in from the right and going back from the left; the first
         // load after opening the window skips the animation.
         if (mShowEpisodeAnim) {
            if (mIsLeft2Right) {
               mEpisodeGrid.startAnimation(mAnimRightIn);
            } else {
               mEpisodeGrid.startAnimation(mAnimLeftIn);
            }
         }
         mShowEpisodeAnim = true;

         // 翻页后保持选中项所在的行
         if (mIsTurnPage && mEpisodeGrid.getSelectedItemPosition() >= 0) {
            if (mIsLeft2Right) {
               int selectItem = mEpisodeGrid.getSelectedItemPosition()
                     - mColumPerPage + 1;
               for (int i = selectItem; i >= 0; i -= mColumPerPage) {
                  if (i < episodes.size()) {
                     mEpisodeGrid.setSelection(i);
                     break;
                  }
               }
            } else {
               int lastSelectItem = mEpisodeGrid.getSelectedItemPosition()
                     + mColumPerPage - 1;
               mEpisodeGrid.setSelection(lastSelectItem);
            }
            mIsTurnPage = false;
         }
      }
   }

   private void updateProgramInfoView(Object data) {
      // Takes the episode count used for tabs from sourcesLength, fills the intro window, and
      // falls back to the program's poster only when the intent gave none.
      Video program = (Video) data;
      if (program == null) {
         mLoadIcon.showLoading(getString(R.string.loading_program_failed));
      } else {
         updatePlayButton(program, mController.getBookmark());
         mDramaInfo.setProgramInfo(program);
         mEpisodeCount = program.sourcesLength;
         mIntroDetailView.setData(program);
         if (StringUtil2.isEmpty(mPosterImageUrl)) {
            mImageFetcher.loadImage(program.poster, mBlurView);
            mImageFetcher.loadImage(program.poster, mPosterImageView,
                  R.drawable.artist_program_loading_bg);
         }
         // The update text is wrapped in parentheses next to the selection heading, and it is
         // shown only when it is not empty.
         if (mSelectionInfoText != null && !StringUtil2.isEmpty(program.updateText)) {
            mSelectionInfoText
                  .setText(String.format("(%s)", program.updateText));
         }
      }
   }

   /**
    * Shows the title of the bookmarked episode on the play button, but only when the episode list
    * exists, the index is within it and the title is not empty; otherwise the label is left as it
    * is.
    */
   private void updatePlayButton(Video program, Bookmark video) {
      if (video != null && program != null) {
         if (program.episodes != null) {
            if (video.episodeIndex < program.episodes.size()) {
               String name = program.episodes.get(video.episodeIndex).title;
               if (!StringUtil2.isEmpty(name)) {
                  mPlayBtn.setText(name);
               }
            }
         }
      }
   }

   @Override
   public void onFlingLeft(View v) {
      if (mCurrentTabIndex > 0 && mCurrentTabIndex <= mTabCount - 1) {
         try {
            ViewGroup tabItem = (ViewGroup) mTabLayout.getChildAt(0);
            tabItem.getChildAt(mCurrentTabIndex).requestFocus();
         } catch (Exception e) {
            e.printStackTrace();
         }
         mTabLayout.setCurrentTab(mCurrentTabIndex - 1);
      }
   }

   @Override
   public void onFlingRight(View v) {
      if (mCurrentTabIndex >= 0 && mCurrentTabIndex < mTabCount - 1) {
         try {
            ViewGroup tabItem = (ViewGroup) mTabLayout.getChildAt(0);
            tabItem.getChildAt(mCurrentTabIndex).requestFocus();
         } catch (Exception e) {
            e.printStackTrace();
         }
         mTabLayout.setCurrentTab(mCurrentTabIndex + 1);
      }
   }

   @Override
   protected void onActivityResult(int requestCode, int resultCode, Intent data) {
      if (resultCode == RESULT_OK
            && requestCode == 0) {
         Bookmark history = (Bookmark) data
               .getParcelableExtra("intent.extra.VIDEO_HISTORY");
         if (history != null && history instanceof Bookmark) {
            mController.setBookmark(history);
            updateHistoryRelativeView(history);
            if (mPlayBtn != null && !StringUtil2.isEmpty(history.extraInfo)) {
               mPlayBtn.setText(history.extraInfo);
            }
         }
      }
   }

   /**
    * Shows one page of episodes as their episode numbers; it keeps its own copy of the list, and
    * the item id equals the position, which onItemClick passes on as the page-relative episode.
    */
   private final class EpisodeAdapter extends BaseAdapter {
      List<Episode> items = new ArrayList<Episode>();

      public EpisodeAdapter() {
      }

      /**
       * Copies the given entries into the adapter's own list, replacing the old ones, and then
       * refreshes the grid.
       */
      public final void setItems(List<Episode> items) {
         this.items.clear();
         this.items.addAll(items);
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
         // Recycled item views are reused, and only a new one is inflated when none is passed in.
         if (convertView == null) {
            convertView = LayoutInflater.from(SoapDramaInfoActivity.this)
                  .inflate(R.layout.episode_selection_episode_item, null);
         }
         TextView episodeTextView = (TextView) convertView
               .findViewById(R.id.episode_num);
         if (items.get(position) != null) {
            episodeTextView.setText(String.valueOf(items.get(position).episode));
         }
         return convertView;
      }
   }
}
