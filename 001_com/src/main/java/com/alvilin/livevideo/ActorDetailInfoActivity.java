/*
 * Shows one actor's profile (name, occupation, birth day, popularity, intro and portrait) over a
 * grid of that actor's programs. onCreate reads the actor from the intent and starts
 * ActorInfoController, which calls back onLoadActorDetailInfo or onLoadActorError. The page has
 * two states: the main info panel is shown and the program panel sits lower at
 * mProgramListMarginTop, or the main panel is slid up and faded out and the program panel rises to
 * mOrientProgramAnimateY. The D-pad up key, flings and drags move between these states, and
 * mIsMainInfoShow records which one is current for the page-view statistics. A "program_only" mode
 * skips the info panel and shows only the grid.
 */
package com.alvilin.livevideo;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.alvilin.base.util.ImageUtils;
import com.alvilin.base.util.LogUtil;
import com.alvilin.base.util.StringUtil;
import com.alvilin.common.activity.AlvilinActivity;
import com.alvilin.common.api.impl.types.ActorSearchResult;
import com.alvilin.common.application.AlvilinApplication;
import com.alvilin.common.imageloader.ImageListAdapter;
import com.alvilin.common.imageloader.ImageLoaderManager;
import com.alvilin.common.imageloader.ImageRequest;
import com.alvilin.common.widget.LoadingView;
import com.alvilin.datacenter.statistic.custom.ActorInfoStatistic;
import com.alvilin.livevideo.adapter.ProgramResultAdapter;
import com.alvilin.livevideo.controller.ActorInfoController;
import com.alvilin.livevideo.controller.PreCollectListener;
import com.alvilin.livevideo.controller.SubtitlePvStatistics;
import com.alvilin.livevideo.program.model.ActorPrograms;
import com.alvilin.livevideo.widget.ActorFavoriteDrawableButton;

import com.alvilin.ui.DisplayConstants;
import app.display.scale.ScaleUtil;
import app.time.TimeService;

/**
 * @Title ActorDetailInfoActivity.java
 * @Description for show detail info about an actor
 */
public class ActorDetailInfoActivity extends AlvilinActivity implements ActorInfoController.ActorInfoListener,
        AdapterView.OnItemSelectedListener, View.OnClickListener, PreCollectListener,
        ImageListAdapter.ScrollListener {
    private static final String TAG = "ActorDetailInfoActivity";

    /**
     * One duration shared by every animated slide: pull-down, pull-up and the main panel show/hide
     * sets.
     */
    private static final long TRANSLATION_ANIMATE_DURATION = 300;

    /**
     * Handed to the adapter's scroll listener as the number of images to preload.
     */
    private static final int PRELOAD_IMAGE_NUM = 5;
    
    /**
     * Compared with the "expand" intent extra; a match sets mProgramOnly.
     */
    private static final String MODE_PROGRAM_ONLY = "program_only";

    /**
     * Alpha the main panel fades to while it slides away, so it is fully transparent once it is
     * hidden.
     */
    private static final float MAIN_INFO_ANIMATE_FINAL_ALPHA = 0.0f;

    // info
    @BindView(R.id.loading)
    LoadingView mLoadingView;
    
    @BindView(R.id.root_panel)
    ViewGroup mRootPanel;    

    @BindView(R.id.actor_name)
    TextView mName;

    @BindView(R.id.actor_name_extra)
    TextView mNameExtra;

    @BindView(R.id.actor_extra_dot)
    TextView mExtraDot;

    @BindView(R.id.actor_favorite_number)
    TextView mFavNumber;

    @BindView(R.id.actor_favorite)
    ActorFavoriteDrawableButton mFavBtn;

    @BindView(R.id.actor_born)
    TextView mBorn;

    @BindView(R.id.actor_occupation)
    TextView mOccupation;

    @BindView(R.id.actor_introduce)
    TextView mIntroduce;

    @BindView(R.id.icon)
    ImageView mIcon;

    @BindView(R.id.program_list)
    GridView mProgramList;

    @BindView(R.id.program_number)
    TextView mProgramNumber;

    @BindView(R.id.actor_program_panel)
    LinearLayout mProgramPanel;

    @BindView(R.id.main_panel)
    ViewGroup mMainInfoPanel;
    
    /**
     * Full-screen overlay holding the long introduction, drawn over a blurred snapshot of this
     * screen.
     */
    @BindView(R.id.introduce_panel)
    ViewGroup mLargeIntroducePanel;
    @BindView(R.id.intro_blur_background)
    ImageView mLargeBlurBackground;
    @BindView(R.id.intro_scroll)
    ScrollView mLargeIntroduceScroll;
    @BindView(R.id.intro_title)
    TextView mLargeIntroduceTitle;
    @BindView(R.id.intro_text)
    TextView mLargeIntroduceText;
    @BindView(R.id.intro_scroll_arrow)
    ImageView mLargeIntroduceArrow;
    
    @BindView(R.id.program_common_title)
    TextView mProgramCommonTitle;

    /**
     * Resolved in onCreate, either from the name extra or from the parcelled actor; it is also the
     * key for favorites and statistics.
     */
    String mActorName;

    private boolean mIsFav;

    /**
     * Stays false until the detail data has been applied; until then dispatchTouchEvent does not
     * feed the gesture detector.
     */
    boolean mHasLoadInfo;

    /**
     * True while the main info panel is the visible state; onPreCollect and onScroll only forward
     * to statistics while it is false.
     */
    private boolean mIsMainInfoShow;

    /**
     * Program panel translation captured before any pull-down, i.e. the upper resting spot the
     * list rises to when main info is hidden.
     */
    private float mOrientProgramAnimateY;

    /**
     * Main panel translation captured after loading; show animations and drags clamp back to it.
     */
    private float mOrientMainPanelY;

    private SubtitlePvStatistics mProgramPvCollector;

    private ProgramResultAdapter mProgramAdapter;

    /**
     * Read and cleared in onPause, so it affects at most one pause after it is set.
     */
    boolean mPauseForProgram;
    
    /**
     * Caches whether the blurred backdrop was built, so a screenshot and blur happen only on the
     * first intro open or after the drawable is lost.
     */
    private boolean mIsBlurImageSet;

    /**
     * Lower resting translation of the program panel while main info is shown, computed in
     * onLoadActorDetailInfo.
     */
    private float mProgramListMarginTop;

    private GestureDetector mGestureDetector;

    private ViewTreeObserver.OnScrollChangedListener mOnScrollChangedListener;
    
    /**
     * Selected grid index, or -1 when nothing is selected; dispatchKeyEvent uses it to detect the
     * first row.
     */
    private int mCurrentProgramPosition = -1;

    String mParentType;

    private String mActorId;

    /**
     * Program-only mode: no main panel, no pull-down, and the gesture and up-key switching are
     * bypassed.
     */
    boolean mProgramOnly;

    /**
     * Rebuilt on each pull-down so it always starts from the panel's current Y.
     */
    private ObjectAnimator mProgramPullDownAnimation;
    
    /**
     * One shared listener instance; it removes itself from the animator when the animation ends.
     */
    private PullDownAnimatorListener mPullDownAnimatorListenerAdapter = new PullDownAnimatorListener();
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_actor_info);
        // Binding must precede every use of the @BindView fields below.
        ButterKnife.bind(this);

        mActorName = getIntent().getStringExtra("intent.extra.ACTOR_NAME");
        mActorId = getIntent().getStringExtra("intent.extra.ACTOR_ID");
        ActorSearchResult actor = getIntent().getParcelableExtra("intent.extra.actor_data");
        mParentType = getIntent().getStringExtra("entrance_type");
        // A parcelled actor overrides the name and id extras; without it a non-empty name is
        // required, otherwise the activity closes.
        if (null == actor) {
            if (StringUtil.isEmpty(mActorName)) {
                finish();
                LogUtil.e(TAG, "get null actor name");
                return;
            }
        } else {
            mActorName = actor.name;
            mActorId = actor.id;
        }
        
        final String expand = getIntent().getStringExtra("expand");
        // Any "expand" value other than the mode string, including null, leaves full mode on.
        mProgramOnly = MODE_PROGRAM_ONLY.equals(expand);
        mIsMainInfoShow = true;
        mLoadingView.setInfoText(getString(R.string.loading_data));

        mLargeIntroducePanel.setOnClickListener(this);
        // initFavBtn reads mActorName, so it must run after the name is resolved above.
        initFavBtn();
        initProgramListView();
        // The short intro only becomes focusable once loaded text is non-empty, so an empty intro
        // cannot open the overlay by key.
        mIntroduce.setFocusable(false);
        mIntroduce.setOnClickListener(this);
        
        // Loading is asynchronous; the results arrive through the ActorInfoListener callbacks on
        // this activity.
        new ActorInfoController(this, this).loadActorInfo(mActorName, mActorId);
        
        mGestureDetector = new GestureDetector(this, new ProgramGestureListener());
        
        ActorInfoStatistic.onSessionClick(mActorName);
    }
    
    private void initFavBtn() {
        // If the backend lookup throws, the exception is printed and mIsFav keeps its default
        // false.
        try {
            mIsFav = AlvilinApplication.getBackend().isFavorite(mActorName);
        } catch (Exception e) {
            e.printStackTrace();
        }
        mFavBtn.setFavStatus(mIsFav);
        mFavBtn.setOnClickListener(this);
        mFavBtn.setOnKeyListener(new LorvaNixKeyListener(this));
    }
    
    private void initProgramListView() {
        // Each pixel dimension is passed through ScaleUtil before being applied, horizontal values
        // with scaleWidth and vertical ones with scaleHeight.
        int space = getResources().getDimensionPixelSize(R.dimen.actor_program_list_spacing);
        mProgramList.setHorizontalSpacing(ScaleUtil.scaleWidth(space));
        space = getResources().getDimensionPixelSize(R.dimen.actor_program_list_vertical_spacing);
        mProgramList.setVerticalSpacing(ScaleUtil.scaleHeight(space));
        space = getResources().getDimensionPixelSize(R.dimen.program_item_width);
        mProgramList.setColumnWidth(ScaleUtil.scaleWidth(space));
        mProgramList.setOnItemSelectedListener(this);
        // The grid stays unfocusable until the pull-down finishes or program-only mode enables it,
        // so focus cannot land on an unplaced list.
        mProgramList.setFocusable(false);
        mProgramList.setOnFocusChangeListener(new ProgramFocusChangeListener(this));
        mProgramList.setOnItemClickListener(new ActorProgramClickListener(this));
    }

    @Override
    public void onLoadActorDetailInfo(ActorPrograms info) {
        // A null result, an empty Chinese name, or (in program-only mode) an empty program list
        // all end in onLoadActorError.
        if (null == info) {
            onLoadActorError();
            return;
        }
        try {
            mLoadingView.hideLoading();
            LogUtil.i(TAG, "onLoadActorDetailInfo:" + info.actor.chineseName);
            if (StringUtil.isEmpty(info.actor.chineseName)) {
                onLoadActorError();
                return;
            }
            
            if (!mProgramOnly) {
                // load actor info
                mName.setText(info.actor.chineseName);
                mLargeIntroduceTitle.setText(info.actor.chineseName);
                mNameExtra.setText(info.actor.englishName);
                // Only the first occupation is shown; show is true only when it is non-empty.
                boolean show = false;
                if (null != info.actor.occupations && info.actor.occupations.length > 0) {
                    mOccupation.setText(info.actor.occupations[0]);
                    show = StringUtil.isNotEmpty(info.actor.occupations[0]);
                }
                boolean hasBorn = false;
                if (StringUtil.isNotEmpty(info.actor.bornDay)) {
                    mBorn.setText(info.actor.bornDay);
                    hasBorn = true;
                }
                // the dot separates occupation and born day, so both must be shown
                mExtraDot.setVisibility(hasBorn && show ? View.VISIBLE : View.GONE);
                mFavNumber.setText(getString(R.string.favorite_number, info.actor.hot));
                // The intro is trimmed before the emptiness check, so whitespace-only text counts
                // as empty.
                String text = null == info.actor.intro ? null : info.actor.intro.trim();
                if (StringUtil.isNotEmpty(text)) {
                    mIntroduce.setFocusable(true);
                    mIntroduce.setText(text);
                    mLargeIntroduceText.setText(text);
                }
    
                ImageLoaderManager imageLoaderManager = ImageLoaderManager.getInstance();
                ImageRequest.Builder builder = new ImageRequest.Builder();
                builder.setImageUrl(info.actor.icon);
                builder.setDiskCacheStrategy(3);
                imageLoaderManager.displayImage(this, mIcon, new ImageRequest(builder));
                
                mMainInfoPanel.setVisibility(View.VISIBLE);
                mFavBtn.requestFocus();
            } else if (null == info.programs || info.programs.size() == 0) {
                onLoadActorError();
                return;
            }
            // Shows the total count from the result, not the size of the program list.
            mProgramNumber.setText(info.count + "\u90e8");

            mProgramAdapter = new ProgramResultAdapter(this, true);
            mProgramAdapter.onAttachGroup(mProgramList);
            mProgramList.setAdapter(mProgramAdapter);
            mProgramAdapter.addPrograms(info.programs);

            mHasLoadInfo = true;
            // Captured before the pull-down changes the panel's translation, so it holds the upper
            // position.
            mOrientProgramAnimateY = mProgramPanel.getTranslationY();
            // Converts the pixel dimension back to density-independent units by dividing by
            // density, then multiplies by designWidth / 720. For example, 300 px at density 2 with
            // designWidth 1280 gives 150 × 1280 / 720 ≈ 266.7.
            mProgramListMarginTop = getResources().getDimension(R.dimen.actor_program_list_margin_top)
                    / getResources().getDisplayMetrics().density * DisplayConstants.designWidth / 720.0f;

            if (mProgramOnly) {
                LogUtil.i(TAG, "onLoadActorDetailInfo program only mode");
                mProgramCommonTitle.setText(info.actor.chineseName);
                mProgramPanel.setVisibility(View.VISIBLE);
                mProgramList.setFocusable(true);
                // Pointing focus-up at the grid itself keeps the up key inside the list when there
                // is no panel above.
                mProgramList.setNextFocusUpId(mProgramList.getId());
                runOnUiThread(new ShowProgramRunnable(this));
            } else {
                // In full mode the panel jumps to the lower position; its end listener then makes
                // the grid visible and focusable.
                initAndPullDownProgramList();
            }
            
            mOrientMainPanelY = mMainInfoPanel.getTranslationY();
            // Program-only mode begins in the "main info hidden" state, so statistics are
            // collected from the start.
            mIsMainInfoShow = mProgramOnly ? false : true;
            mProgramPvCollector = new SubtitlePvStatistics(this, mProgramAdapter);
            
            mProgramList.setOnScrollListener(mProgramAdapter.createScrollListener(PRELOAD_IMAGE_NUM));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    private void initAndPullDownProgramList() {
        // try pull down program list
        LogUtil.t(TAG, "program pull down anim init");
        // Runs once; later pull-downs go through pullDownProgramAnimation with a real duration.
        if (null == mProgramPullDownAnimation) {
            buildPullDownProgramAnimation(0);
            mProgramPullDownAnimation.start();
        }
    }
    
    private void buildPullDownProgramAnimation(long duration) {
        LogUtil.t(TAG, "program anim init current Y:" + mProgramPanel.getTranslationY() + " to margin:"
                + mProgramListMarginTop);
        // Starts from the current translation rather than a fixed value, so a pull-down after a
        // partial drag carries on from where the panel is.
        mProgramPullDownAnimation = ObjectAnimator.ofFloat(mProgramPanel, "TranslationY",
                mProgramPanel.getTranslationY(), mProgramListMarginTop);
        mProgramPullDownAnimation.addListener(mPullDownAnimatorListenerAdapter);
        mProgramPullDownAnimation.setDuration(duration);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The scroll listener exists only if the intro overlay was opened; it is removed here
        // because it was added to the ScrollView's tree observer.
        if (null != mOnScrollChangedListener) {
            mLargeIntroduceScroll.getViewTreeObserver().removeOnScrollChangedListener(mOnScrollChangedListener);
        }
        if(null != mProgramPvCollector){
            mProgramPvCollector.release();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The collector is null until detail data has loaded.
        if(null != mProgramPvCollector){
            mProgramPvCollector.onPause(mPauseForProgram);
        }
        mPauseForProgram = false;
        ImageLoaderManager.getInstance().pauseRequests(this);
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        LogUtil.d(TAG, "onItemSelected:" + position);
        
        // Selecting any of the first ten positions (0 to 9) asks the adapter to preload images.
        if (position < 10) {
            mProgramAdapter.preloadImages();
        } 
        
        mCurrentProgramPosition = position;
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
        mCurrentProgramPosition = -1;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_UP) {
            // Only in full mode, with the grid focused and the selection in the first row (index
            // below getNumColumns), does the up key return to main info.
            if (!mProgramOnly && mProgramList.isFocused() && mCurrentProgramPosition >= 0
                    && mCurrentProgramPosition < mProgramList.getNumColumns()) {
                LogUtil.d(TAG, "get up key at program list first line");
                // Both the down and up actions are consumed so focus does not move, but the switch
                // runs on ACTION_DOWN only.
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    try {
                        mCurrentProgramPosition = -1;
                        backToMainInfo();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                return true;
            }
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Once data is loaded, every touch goes to the gesture detector first; when a fling or
        // drag is handled there, the event never reaches the child views.
        if (mHasLoadInfo && mGestureDetector.onTouchEvent(ev)) {
            LogUtil.d(TAG, "block touch event:" + ev.getAction());
            return true;
        }
        return super.dispatchTouchEvent(ev);
    }
    
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        LogUtil.d(TAG, "onTouchEvent : " + event.getAction());
        if (super.onTouchEvent(event)) {
            return true;
        }
        return mGestureDetector.onTouchEvent(event);
    }

    @Override
    public String getPvSubtitle() {
        return mActorName;
    }

    @Override
    public boolean onPreCollect(int action, int position, Object tag) {
        // Returns true only while the program list is in front, i.e. the main info panel is
        // hidden.
        return !mIsMainInfoShow;
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
            int totalItemCount) {
        // Visible-range changes are reported only while the program list is in front.
        if(null != mProgramPvCollector && !mIsMainInfoShow){
            mProgramPvCollector.onProgramListChanged2(firstVisibleItem, visibleItemCount, mParentType);
        }
    }

    @OnClick({ R.id.actor_favorite, R.id.actor_introduce, R.id.intro_back })
    @Override
    public void onClick(View v) {
        final int id = v.getId();
        switch (id) {
            case R.id.actor_favorite:
                // The local flag and the button change before the backend call; an exception from
                // the backend is printed and not rethrown.
                mIsFav = !mIsFav;
                mFavBtn.setFavStatus(mIsFav);
                try {
                    if (mIsFav) {
                        AlvilinApplication.getBackend().addFavorite(mActorName);
                        ActorInfoStatistic.onSessionFav(mActorName);
                    } else {
                        AlvilinApplication.getBackend().removeFavorite(mActorName);
                        ActorInfoStatistic.onSessionUnFav(mActorName);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;

            case R.id.actor_introduce:
                
                // Cache blur image 
                if (!mIsBlurImageSet || mLargeBlurBackground.getDrawable() == null) {
                    LogUtil.t(TAG, "prepare back image begin:" + TimeService.getTime());
                    View decorView = getWindow().getDecorView();
                    // The decor view's drawing cache gives a bitmap of the whole window as
                    // currently drawn.
                    decorView.setDrawingCacheEnabled(true);
                    decorView.buildDrawingCache();
                    Bitmap screenShot = decorView.getDrawingCache();
                    if (null == screenShot) {
                        LogUtil.w("ActorInfoController", "get activity screen shot fail!");
                        screenShot = null;
                    } else {
                        Rect frame = new Rect();
                        getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
                        // The top of the visible display frame is used as the status bar height,
                        // and that band is cropped off.
                        int statusBarHeight = frame.top;
                        int width = getWindowManager().getDefaultDisplay().getWidth();
                        int height = getWindowManager().getDefaultDisplay().getHeight();
                        Matrix matrix = new Matrix();
                        float scale = 0.1f;
                        matrix.setScale(scale, scale);
                        // Crops below the status bar and scales by 0.1, so a 1920×1080 window with
                        // a 40 px bar gives a bitmap of about 192×104.
                        screenShot = Bitmap.createBitmap(screenShot, 0, statusBarHeight, width, height - statusBarHeight,
                                matrix, false);
                        decorView.destroyDrawingCache();
                    }
                    
                    if (null != screenShot) {
                        LogUtil.t(TAG, "blur image begin:" + TimeService.getTime());
                        // The blur runs on the small bitmap, which keeps it cheap.
                        Bitmap blurImage = ImageUtils.fastBlur(screenShot, 5);
                        if (null != blurImage) {
                            LogUtil.t(TAG, "blur image end:" + TimeService.getTime());
                            BitmapDrawable drawable = new BitmapDrawable(getResources(), blurImage);
                            LogUtil.t(TAG, "get blur image and set:" + TimeService.getTime());
                            mLargeBlurBackground.setImageDrawable(drawable);
                            mIsBlurImageSet = true;
                        }
                    }
                }

                mLargeIntroducePanel.setVisibility(View.VISIBLE);                
                mLargeIntroduceScroll.requestFocus();
                // reset scroll top
                mLargeIntroduceScroll.scrollTo(0, 0);
                // Registered once and kept for the activity's life; onDestroy removes it.
                if (null == mOnScrollChangedListener) {
                    mOnScrollChangedListener = new IntroduceScrollListener(this);
                    mLargeIntroduceScroll.getViewTreeObserver().addOnScrollChangedListener(mOnScrollChangedListener);
                }
                // Posted so the arrow state is checked after the overlay has been laid out and its
                // scroll range is known.
                mLargeIntroduceArrow.post(new IntroduceArrowRunnable(this));
                break;
                
            case R.id.intro_back:
                hideLargeIntroduce();
                break;
                
            case R.id.introduce_panel:
                // do nothing and block event
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Back closes the intro overlay first; only a second press leaves the activity.
        if (mLargeIntroducePanel.isShown()) {
            hideLargeIntroduce();
        } else {
            super.onBackPressed();
        }
    }

    private void hideLargeIntroduce() {
        mLargeIntroducePanel.setVisibility(View.GONE);
        // Returning focus to the short intro keeps D-pad navigation on the item that opened the
        // overlay.
        mIntroduce.requestFocus();
    }
    
    final void refreshIntroduceDownArrowState() {
        // canScrollVertically(1) is true while more text lies below, so the arrow shows only when
        // the user can still scroll down.
        mLargeIntroduceArrow.setVisibility(mLargeIntroduceScroll.canScrollVertically(1) ? View.VISIBLE : View.INVISIBLE);
    }

    private void pullDownProgramAnimation() {
        // Rebuilt on each call so the animation starts from the panel's current Y.
        buildPullDownProgramAnimation(TRANSLATION_ANIMATE_DURATION);
        mProgramPullDownAnimation.start();
    }
    
    private class PullDownAnimatorListener extends AnimatorListenerAdapter {
        @Override
        public void onAnimationEnd(Animator animation) {
            // Visibility and focus wiring are applied only after the panel reaches its lower
            // position.
            mProgramPanel.setVisibility(View.VISIBLE);
            mFavBtn.setNextFocusDownId(R.id.favorite_number_container);
            mProgramList.setNextFocusUpId(R.id.actor_favorite);
            // Removes itself from the animator it ended on, so a rebuilt animator gets a single
            // fresh listener.
            mProgramPullDownAnimation.removeListener(this);
            mProgramList.setFocusable(true);
        }
    }
    
    final void turnToProgramList() {
        // Both slides use the same duration, so the panels move together.
        hideMainPanelAnimation();
        pullUpProgramAnimation();
        
        // Records the selection so the first-row check in dispatchKeyEvent works straight after
        // the switch.
        mCurrentProgramPosition = mProgramList.getSelectedItemPosition();
        LogUtil.d(TAG, "get select index on focus:" + mCurrentProgramPosition);

        if (null != mProgramPvCollector) {
            mProgramPvCollector.reset();
        }
        mIsMainInfoShow = false;
    }
    
    private void backToMainInfo() {
        // Focus moves to the favorite button before the grid moves, so focus is not left on a list
        // that is sliding away.
        mFavBtn.requestFocus();
        pullDownProgramAnimation();
        showMainPanelAnimation();
        mIsMainInfoShow = true;
    }
    
    private void hideMainPanelAnimation() {
        float fromY = mMainInfoPanel.getTranslationY();
        // Sliding up by the panel's bottom edge moves it fully above the top of its parent.
        int toY = mMainInfoPanel.getBottom();
        LogUtil.d(TAG, "hide main info from Y:" + fromY + " to -" + toY);
        ObjectAnimator trans = ObjectAnimator.ofFloat(mMainInfoPanel, "TranslationY", fromY, -toY);
        // The starting alpha equals the fraction of the panel still in view, so a partly dragged
        // panel does not jump. For example, with bottom 400, original Y 0 and current Y -100: (400
        // - 100) / 400 = 0.75.
        float stepY = (toY + fromY) / (toY + mOrientMainPanelY);
        ObjectAnimator alpha = ObjectAnimator.ofFloat(mMainInfoPanel, "alpha", stepY, MAIN_INFO_ANIMATE_FINAL_ALPHA);
        
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.play(trans).with(alpha);
        animatorSet.setDuration(TRANSLATION_ANIMATE_DURATION);
        animatorSet.start();
    }
    
    private void showMainPanelAnimation() {
        // show animation
        float startY = mMainInfoPanel.getTranslationY();
        LogUtil.d(TAG, "show main info from Y:" + startY + " to +" + mOrientMainPanelY);
        // slide down
        ObjectAnimator trans = ObjectAnimator.ofFloat(mMainInfoPanel, "TranslationY", startY, mOrientMainPanelY);
        
        // alpha change
        float fromY = mMainInfoPanel.getBottom();
        // Uses the same fraction formula as the hide animation, so the fade-in starts at the alpha
        // a drag left behind.
        float stepY = (fromY + startY) / (fromY + mOrientMainPanelY);
        ObjectAnimator alpha = ObjectAnimator.ofFloat(mMainInfoPanel, "alpha", stepY, 1);
        
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.play(trans).with(alpha);
        
        animatorSet.setDuration(TRANSLATION_ANIMATE_DURATION);
        animatorSet.start();
    }
    
    private void pullUpProgramAnimation() {
        LogUtil.t(TAG, "pull up program list:" + mProgramPanel.getTranslationY() + " to:" + mOrientProgramAnimateY);
        ObjectAnimator pullUp = ObjectAnimator.ofFloat(mProgramPanel, "TranslationY",
                mProgramPanel.getTranslationY(), mOrientProgramAnimateY);
        pullUp.setDuration(TRANSLATION_ANIMATE_DURATION);
        pullUp.start();
    }
    
    @Override
    public void onLoadActorError() {
        LogUtil.e(TAG, "onLoadActorError");
        // Only the message changes; the loading view stays on screen.
        mLoadingView.setInfoText(getString(R.string.no_actor_data_msg));
    }
    
    class ProgramGestureListener extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            LogUtil.d(TAG, "onFling(" + e1.getAction() + ", " + e2.getAction() + ", " + velocityX + ", "
                    + velocityY);
            // Program-only mode keeps the default fling behavior, with no panel switching.
            if (mProgramOnly) {
                return super.onFling(e1, e2, velocityX, velocityY);
            }
            
            // Only vertical-dominant flings count; a negative velocityY means an upward fling.
            if (Math.abs(velocityY) > Math.abs(velocityX)) {
                // Going up is allowed only while the panel is still below its upper spot.
                if (velocityY < 0 && mProgramPanel.getTranslationY() > mOrientProgramAnimateY) {
                    turnToProgramList();
                    return true;
                } else if (mProgramPanel.getTranslationY() < mProgramListMarginTop 
                        && velocityY > 0 && isProgramListTopMost()) {
                    backToMainInfo();
                    return true;
                }
            }
            return super.onFling(e1, e2, velocityX, velocityY);
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            if (mProgramOnly) {
                return super.onScroll(e1, e2, distanceX, distanceY);
            }
            
            // Horizontal-dominant drags are left to the default handler.
            if (Math.abs(distanceX) > Math.abs(distanceY)) {
                return super.onScroll(e1, e2, distanceX, distanceY);
            }

            // pull up or down
            float currentY = mProgramPanel.getTranslationY();
            boolean needMove = false;
            // GestureDetector reports distance as previous minus current, so a positive distanceY
            // is an upward finger movement that raises the panel.
            if (distanceY > 0) {
                needMove = currentY > mOrientProgramAnimateY;
            } else if (distanceY < 0) {
                // At the upper spot a downward drag moves the panel only once the grid is scrolled
                // to its top; otherwise the grid scrolls instead.
                if (currentY == mOrientProgramAnimateY) {
                    // check program list
                    needMove = isProgramListTopMost();
                } else if (currentY < mProgramListMarginTop) {
                    LogUtil.d(TAG, "onScroll down for all");
                    needMove = true;
                }
            }
            
            if (needMove) {
                // For example, currentY 200 with distanceY 50 gives newY 150; reaching either
                // bound clamps newY and updates mIsMainInfoShow.
                float newY = currentY - distanceY;
                if (newY >= mProgramListMarginTop) {
                    newY = mProgramListMarginTop;
                    mIsMainInfoShow = true;
                    if (null != mProgramPvCollector) {
                        // Reaching the lower bound counts as returning to main info, so the
                        // statistics collector starts over.
                        mProgramPvCollector.reset();
                    }
                } else if (newY <= mOrientProgramAnimateY) {
                    newY = mOrientProgramAnimateY;
                    mIsMainInfoShow = false;
                }
                LogUtil.d(TAG, "onScroll move Y:" + newY);
                
                // fix and move main panel
                float newMainY = mMainInfoPanel.getTranslationY() - (currentY - newY);
                if (newMainY > mOrientMainPanelY) {
                    newMainY = mOrientMainPanelY;
                } else if (newMainY < -mMainInfoPanel.getBottom()) {
                    newMainY = -mMainInfoPanel.getBottom();
                }
                mMainInfoPanel.setTranslationY(newMainY);
                float fromY = mMainInfoPanel.getBottom();
                // Alpha is the visible fraction of the main panel; with bottom 400 and original Y
                // 0, newMainY -100 gives 0.75.
                float stepY = (fromY + newMainY) / (fromY + mOrientMainPanelY);
                mMainInfoPanel.setAlpha(stepY);
                
                // set new program Y
                mProgramPanel.setTranslationY(newY);
                return true;
            }

            return super.onScroll(e1, e2, distanceX, distanceY);
        }
    }
    
    private boolean isProgramListTopMost() {
        int first = mProgramList.getFirstVisiblePosition();
        // The list counts as at its top only when the first visible position lies in the first
        // row.
        if (first < mProgramList.getNumColumns()) {
            View child = mProgramList.getChildAt(first);
            // With no child at that index the list is treated as at the top.
            if (null == child) {
                return true;
            }
            int top = child.getTop();
            LogUtil.d(TAG, "check Program list top view offset=" + top + " vs padding "
                    + mProgramList.getPaddingTop());
            // The first child's top must equal the grid's top padding, meaning the first row is
            // fully shown with no scroll offset.
            if (top == mProgramList.getPaddingTop()) {
                return true;
            }
        }
        return false;
    }
}
