/*
 * Drives a TV-style program detail page that scrolls between an upper part (info, episode and
 * trailer selectors) and a lower recommendation area. It routes D-pad keys by which child
 * container holds focus, and moves a separate video view between its full layout and a small
 * corner window. dispatchKeyEvent first offers a key to the current container, then passes up/down
 * to handleUpDownKeyEvent and left/right to handleLeftRightKeyEvent. Those pick the next focus
 * with FocusFinder, update mFocusContainer through getFocusContainer, and call showUpPartView or
 * showDownPartView, which scroll and toggle the mini video. Any touch switches the view into touch
 * mode, after which reset, onOverScrolled and onFullScreenChange take separate touch paths.
 * setVideoView and setVideoFragment must be called first, since reset, setIsPlay,
 * onFullScreenChange and the mini-video methods dereference mVideo and mVideoFragment.
 */
package com.alvilin.livevideo.widget;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.FocusFinder;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.alvilin.base.setting.OnlineParamsLoader;
import com.alvilin.base.util.LogUtil;
import com.alvilin.livevideo.R;
import com.alvilin.livevideo.fragment.VideoPlayFragment;
import com.alvilin.livevideo.newprogramlist.widget.ProgramInfoRecommendMovieItem;
import com.alvilin.livevideo.newprogramlist.widget.ProgramInfoRecommendSubjectItem;
import com.alvilin.livevideo.util.DirectionKeys;
import com.alvilin.ui.DisplayConstants;
import app.display.scale.ScaleUtil;

public class ProgramInfoScrollView extends ScrollView {
    private static final String TAG = "ProgramInfoScrollView";

    /**
     * Values of mCurrPosition: TOP is set by showUpPartView and reset, BTM by showDownPartView;
     * scroll only moves the page while at BTM.
     */
    private static final int POSITION_TOP = 0;
    private static final int POSITION_BTM = 2;

    /**
     * The only message sent to mHandler, posted from reset, onOverScrolled and onFullScreenChange.
     */
    private static final int MSG_CHECK_TOP_SCROLL = 1;

    /**
     * Gap kept above a target when showDownPartView scrolls to it; scaled for the display like the
     * sizes below.
     */
    private static final int TITLE_HEIGHT = ScaleUtil.scaleHeight(66);

    /**
     * Corner video size and its gap from the parent's right and bottom edges; showMiniVideo adds 2
     * px to the layout so a 1 px padding frame surrounds a player of exactly this size.
     */
    private static final int MINI_VIDEO_MARGIN = ScaleUtil.scale(20);
    private static final int MINI_VIDEO_WIDTH = ScaleUtil.scale(328);
    private static final int MINI_VIDEO_HEIGHT = ScaleUtil.scale(185);

    @BindView(R.id.program_info_container) LinearLayout mContainer;
    @BindView(R.id.program_info_episode_selector) EpisodeSelectorView mEpisodeSelector;
    @BindView(R.id.program_info_trailer_selector) EpisodeTrailerSelectorView mEpisodeSelectorView;
    @BindView(R.id.program_info_recommend_container) FrameLayout mRecommendContainer;
    @BindView(R.id.program_info_program_info_container) RecordFocusRelativeLayout mInfoContainer;
    @BindView(R.id.program_info_state_view) View mStateView;
    @BindView(R.id.program_info_top_container) RelativeLayout mTopBarContainer;

    View mFullScreenBtn;
    View mVideo;
    VideoPlayFragment mVideoFragment;
    private boolean mIsPlaying;
    private boolean mIsMiniWindow;
    /**
     * -1 marks that the full-size video layout has not been captured yet; the first showMiniVideo
     * records padding and size here, and hideMiniVideo restores from them.
     */
    private int mVideoLayoutPaddingLeft = -1;
    private int mVideoLayoutWidth;
    private int mVideoLayoutPaddingTop;
    private int mVideoLayoutHeight;

    int mCurrPosition = POSITION_TOP;
    /**
     * Known container (see getFocusContainer) that focus was last placed in; up/down routing
     * branches on it.
     */
    private View mFocusContainer;
    /**
     * Set on the first touch event; nothing in this class sets it back to false.
     */
    private boolean mIsTouchMode = false;
    /**
     * True once a touch scroll has left the top; onFullScreenChange uses it to decide which view
     * goes to the front.
     */
    private boolean mIsScrolledDown;
    /**
     * Set only on the key path of onFullScreenChange; while true, dispatchKeyEvent swallows every
     * direction key.
     */
    private boolean mIsFullScreen = false;
    /**
     * Starts false and gates both showMiniVideo and hideMiniVideo, which return at once while it
     * is false.
     */
    private boolean isMiniVideoModel = false;

    /**
     * View to return focus to. It is recorded when moving up lands on the full-screen button, used
     * by the next move down out of mInfoContainer, and cleared on play and full-screen changes.
     */
    View mLastFocusedEpisode;

    Handler mHandler = new CheckTopScrollHandler(this);

    public ProgramInfoScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setVideoView(View video) {
        mVideo = video;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Binding must come first because the fields it fills are read right after; focus routing
        // starts in the info container, and this view is raised above its siblings.
        ButterKnife.bind(this);
        mFocusContainer = mInfoContainer;
        bringToFront();
        setOnTouchListener(new ScrollChildTouchListener(this));
    }

    public void setVideoFragment(VideoPlayFragment fragment) {
        mVideoFragment = fragment;
    }

    /**
     * Returns to the top state for new content. In touch mode only the focus record is cleared and
     * the top-scroll check is posted. In key mode the video's translation and scale are undone,
     * the page jumps (not smoothly) to 0 and the video leaves the mini-window layout.
     */
    public void reset() {
        mCurrPosition = 0;
        mIsPlaying = false;
        mIsMiniWindow = false;
        mFocusContainer = mInfoContainer;
        // Cleared so the full-screen button is looked up again in the new content.
        mFullScreenBtn = null;
        if (mIsTouchMode) {
            mInfoContainer.reset();
            mHandler.sendEmptyMessage(MSG_CHECK_TOP_SCROLL);
        }  else {
            mVideo.setTranslationY(0);
            mVideo.setScaleX(1f);
            mVideo.setScaleY(1f);
            mVideo.setTranslationX(0);
            scrollTo(0, 0);
            mInfoContainer.reset();
            hideMiniVideo();
        }
    }

    public void clearFocusRecord() {
        mInfoContainer.reset();
    }

    /**
     * Scrolls back to the top part only when the lower part is showing; at TOP it does nothing.
     */
    public void checkIsTopWhenFullScreen() {
        if (mCurrPosition == POSITION_BTM) {
            showUpPartView();
        }
    }

    /**
     * Becomes null when nextFocus lies in no known container, unlike handleUpDownKeyEvent, which
     * keeps the old value in that case.
     */
    public void setFocusContainer(View nextFocus) {
        mFocusContainer = getFocusContainer(nextFocus);
    }

    public void setIsPlay(boolean isPlay) {
        LogUtil.d(TAG, "setIsPlay: " + isPlay);
        mIsPlaying = isPlay;
        mLastFocusedEpisode = null;
        // On play the video is shown when the mini window is allowed; otherwise it is hidden only
        // while in the mini window, so the full-size video keeps its visibility.
        if (isPlay && shouldShowMiniVideo()) {
            mVideo.setVisibility(View.VISIBLE);
        } else if (mIsMiniWindow) {
            mVideo.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Any touch flips the view into touch mode before normal dispatch.
        mIsTouchMode = true;
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        try {
            if (mIsFullScreen && DirectionKeys.isDirectionKey(event.getKeyCode())) {
                return true;
            }
            // Up/down reach super only if both the focused container and handleUpDownKeyEvent
            // decline; left/right are always consumed once the container or
            // handleLeftRightKeyEvent has had them. A Throwable in this routing is printed and the
            // event then goes to super.
            switch (event.getKeyCode()) {
                case KeyEvent.KEYCODE_DPAD_UP:
                case KeyEvent.KEYCODE_DPAD_DOWN:
                    if (!mFocusContainer.dispatchKeyEvent(event) && !handleUpDownKeyEvent(event)) {
                        break;
                    }
                    return true;
                case KeyEvent.KEYCODE_DPAD_LEFT:
                    if (mFocusContainer != null && mFocusContainer == mRecommendContainer) {
                        fixBottomViewShadow(findFocus(), View.FOCUS_LEFT);
                    }
                // LEFT falls through here after its own shadow check, so both keys share this
                // handling; the shadow check below then runs with FOCUS_RIGHT for either key.
                case KeyEvent.KEYCODE_DPAD_RIGHT:
                    if (!mFocusContainer.dispatchKeyEvent(event)) {
                        handleLeftRightKeyEvent(event);
                    }
                    if (mFocusContainer != null && mFocusContainer == mRecommendContainer) {
                        fixBottomViewShadow(findFocus(), View.FOCUS_RIGHT);
                    }

                    return true;
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return super.dispatchKeyEvent(event);
    }

    /**
     * Moves focus one step up or down across the whole page and scrolls to match. Key releases are
     * consumed so that only presses move focus; false is returned only when nothing here has
     * focus, which lets dispatchKeyEvent pass the key to super.
     */
    private boolean handleUpDownKeyEvent(KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_UP) {
            return true;
        }

        View  focusedView = findFocus();
        if (focusedView == null) {
            return false;
        }

        int dir = (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_DOWN) ? View.FOCUS_DOWN : View.FOCUS_UP;
        View nextFocus = FocusFinder.getInstance().findNextFocus(this, focusedView, dir);
        View focusContainer = getFocusContainer(nextFocus);
        if (nextFocus != null) {
            // Top of the target inside mContainer, used as the scroll destination by
            // showDownPartView and scroll.
            int scrollY = DirectionKeys.getTopIn(nextFocus, mContainer);
            if (dir == View.FOCUS_DOWN) {
                // 下
                if (mFocusContainer == mTopBarContainer
                        || mFocusContainer == mStateView
                        || mFocusContainer == mInfoContainer) {
                    // Leaving the upper part straight into recommendations switches the page to
                    // its lower part.
                    if (focusContainer == mRecommendContainer) {
                        showDownPartView(scrollY);
                    }
                    // Moving down from the info area goes back to the view remembered when focus
                    // jumped up to the full-screen button, instead of to the geometric neighbour.
                    if (mFocusContainer == mInfoContainer
                            && (focusContainer == mRecommendContainer
                            || focusContainer == mEpisodeSelector
                            || focusContainer == mEpisodeSelectorView)
                            && mLastFocusedEpisode != null) {
                        nextFocus = mLastFocusedEpisode;
                        mLastFocusedEpisode = null;
                    }
                } else if (mFocusContainer == mEpisodeSelectorView) {
                    if (focusContainer != null) {
                        showDownPartView(scrollY);
                    }
                } else if (mFocusContainer == mEpisodeSelector) {
                    // With a trailer row below, the episode row moves within the lower page;
                    // without one, the next stop is recommendations, so the lower part is shown.
                    if (isHasTrailerView()) {
                        scroll(scrollY, nextFocus);
                    } else {
                        showDownPartView(scrollY);
                    }
                } else if (mFocusContainer == mRecommendContainer) {
                    scroll(scrollY, nextFocus);
                }

                // The shadow check searches from the view that had focus, the same start
                // FocusFinder used above.
                if (focusContainer == mRecommendContainer) {
                    fixBottomViewShadow(focusedView, View.FOCUS_DOWN);
                }

            } else if (dir == View.FOCUS_UP) {
                // 上
                if (mFocusContainer == mEpisodeSelectorView) {
                    // do nothing
                } else if (mFocusContainer == mRecommendContainer) {
                    // Moving up out of recommendations: with trailers, scroll within the lower
                    // part; otherwise return to the top and let the episode selector claim the key
                    // first.
                    if (focusContainer != mRecommendContainer) {
                        if (isHasTrailerView()) {
                            scroll(scrollY, nextFocus);
                        } else {
                            showUpPartView();
                            if (mEpisodeSelector.getVisibility() == View.VISIBLE) {
                                // If the selector takes the up event it places focus itself, so
                                // the method returns before nextFocus is requested.
                                boolean flag = mEpisodeSelector.handleUpEvent();
                                if (flag) {
                                    mFocusContainer = mEpisodeSelector;
                                    return true;
                                }
                            }

                            // With no episode row, focus lands on the full-screen button and the
                            // recommendation item is remembered for the way back down.
                            if (mEpisodeSelector.getVisibility() != View.VISIBLE) {
                                if (mFullScreenBtn == null) {
                                    mFullScreenBtn = mInfoContainer.findViewById(R.id.fullscreen_btn);
                                }
                                nextFocus = mFullScreenBtn;
                                mLastFocusedEpisode = focusedView;
                            }
                        }
                    } else {
                        scroll(scrollY, nextFocus);
                    }
                } else if (mFocusContainer == mEpisodeSelector) {
                    if (isHasTrailerView()) {
                        showUpPartView();
                    }
                }

                // Any up move from outside the info area into it, or onto mStateView, also lands
                // on the full-screen button and records the view that was left.
                if (mFocusContainer != mInfoContainer && (focusContainer == mInfoContainer || nextFocus == mStateView)) {
                    // 从下方回到上方时，焦点定位到全屏按钮
                    if (dir == View.FOCUS_UP) {
                        if (mFullScreenBtn == null) {
                            mFullScreenBtn = mInfoContainer.findViewById(R.id.fullscreen_btn);
                        }
                        nextFocus = mFullScreenBtn;
                        mLastFocusedEpisode = focusedView;
                    }
                }
            }

            // The container is recomputed because nextFocus may have been replaced above; if it
            // matches no container, the previous value is kept.
            focusContainer = getFocusContainer(nextFocus);
            mFocusContainer = focusContainer == null ? mFocusContainer : focusContainer;
            nextFocus.requestFocus();
        } else {
            LogUtil.d(TAG, "handleScroll: no focused view.");
        }
        // Returns true even when FocusFinder finds nothing, so the key is still consumed.
        return true;
    }

    /**
     * Returns to the top: hides the state view, posts DelayedScrollRunnable to run 200 ms later,
     * smooth-scrolls to 0 and restores the full-size video.
     */
    private void showUpPartView() {
        mStateView.setVisibility(View.INVISIBLE);
        postDelayed(new DelayedScrollRunnable(this), 200);
        smoothScrollTo(0, 0);
        hideMiniVideo();
        mCurrPosition = POSITION_TOP;
    }

    /**
     * Scrolls so the target's top sits TITLE_HEIGHT below the viewport top, then shrinks the video
     * to the corner. For example, a target at 900 with a scaled TITLE_HEIGHT of 66 scrolls to 834.
     */
    private void showDownPartView(int scrollY) {
        scrollY = scrollY - TITLE_HEIGHT;
        smoothScrollTo(0, scrollY);
        showMiniVideo();
        mCurrPosition = POSITION_BTM;
    }

    /**
     * Scrolls only while the lower part is showing; at TOP the move changes focus without
     * scrolling.
     */
    private void scroll(int scrollBy, View nextFocus) {
        if (mCurrPosition == POSITION_BTM) {
            scrollWhenInDownPartView(scrollBy, nextFocus);
        }
    }

    /**
     * Centres the target vertically on screen by shifting half the difference between its height
     * and the screen height. For example, height 300, screen 1080 and top 2000 give a shift of
     * -390 and a scroll to 1610, leaving 390 px above and below. The float sum is truncated when
     * stored back into the int parameter.
     */
    private void scrollWhenInDownPartView(int scrollBy, View nextFocus) {
        int childHeight = nextFocus.getHeight();
        float shiftY = (childHeight - DisplayConstants.screenHeight) / 2f;
        scrollBy += shiftY;
        smoothScrollTo(0, scrollBy);
    }

    /**
     * The trailer row counts only when visible, so a GONE row in full screen reads as no trailer.
     */
    private boolean isHasTrailerView() {
        return mEpisodeSelectorView != null && mEpisodeSelectorView.getVisibility() == View.VISIBLE;
    }

    /**
     * Moves focus sideways within mContainer only when the target is a real neighbour. Only key
     * presses are handled; releases and a missing focus return false, though dispatchKeyEvent
     * consumes the key anyway.
     */
    private boolean handleLeftRightKeyEvent(KeyEvent event) {
        if (event.getAction() != KeyEvent.ACTION_DOWN) {
            return false;
        }

        View  focusedView = findFocus();
        if (focusedView == null) {
            return false;
        }

        int dir = DirectionKeys.toFocusDirection(event.getKeyCode());

        final View nextFocus = FocusFinder.getInstance().findNextFocus(mContainer, focusedView, dir);
        boolean handled = false;
        if (nextFocus != null) {
            if (dir == View.FOCUS_LEFT || dir == View.FOCUS_RIGHT) {
                // A sideways move is accepted when the vertical spans overlap. Focused 100–200 and
                // target 150–250 overlap; a target at 200–300 only touches the edge and is
                // rejected.
                if (DirectionKeys.getBottomIn(nextFocus, this) > DirectionKeys.getTopIn(focusedView, this)
                        && DirectionKeys.getTopIn(nextFocus, this) < DirectionKeys.getBottomIn(focusedView, this)) {
                    handled = true;
                } else {
                    // Without overlap, a move is still accepted between siblings of the same
                    // AdapterView or RecyclerView.
                    ViewParent focusParent = focusedView.getParent();
                    ViewParent nextParent = nextFocus.getParent();
                    if (focusParent == nextParent) {
                        boolean targetInAdapter = (focusParent instanceof AdapterView || focusParent instanceof RecyclerView);
                        handled = targetInAdapter;
                    }
                }
            } else if (dir == View.FOCUS_DOWN || dir == View.FOCUS_UP) {
                // Up/down directions use horizontal overlap in the same way;
                // DirectionKeys.toFocusDirection decides whether this branch is reached.
                if (DirectionKeys.getRightIn(nextFocus, this) > DirectionKeys.getLeftIn(focusedView, this)
                        && DirectionKeys.getLeftIn(nextFocus, this) < DirectionKeys.getRightIn(focusedView, this)) {
                    handled = true;
                }
            }

            if (handled) {
                nextFocus.requestFocus();
                handled = true;
            }
        }
        return handled;
    }

    /**
     * Maps a view to the known container holding it, checking the episode selector, trailer
     * selector, info container, recommendations, then the top bar. The first match wins; anything
     * else, including mStateView, gives null.
     */
    private View getFocusContainer(View newFocus) {
        if (DirectionKeys.isDescendant(newFocus, mEpisodeSelector)) {
            return mEpisodeSelector;
        } else if (DirectionKeys.isDescendant(newFocus, mEpisodeSelectorView)) {
            return mEpisodeSelectorView;
        } else if (DirectionKeys.isDescendant(newFocus, mInfoContainer)) {
            return mInfoContainer;
        }  else if (DirectionKeys.isDescendant(newFocus, mRecommendContainer)) {
            return mRecommendContainer;
        } else if (DirectionKeys.isDescendant(newFocus, mTopBarContainer)) {
            return mTopBarContainer;
        }
        return null;
    }

    @Override
    protected void onOverScrolled(int scrollX, int scrollY, boolean clampedX, boolean clampedY) {
        LogUtil.d(TAG, "onOverScrolled: scrollY=" + scrollY + ", clampedY=" + clampedY);
        // In touch mode mStateView is shown only while scrollY is at most 0, and mIsScrolledDown
        // is recorded. In key mode, any offset while meant to be at TOP posts the top-scroll
        // check. Super is called last in both cases.
        if (mIsTouchMode) {
            if (scrollY <= 0) {
                mIsScrolledDown = false;
                mStateView.setVisibility(VISIBLE);
            } else {
                mIsScrolledDown = true;
                mStateView.setVisibility(View.INVISIBLE);
            }
        } else if (mCurrPosition == POSITION_TOP && scrollY != 0) {
            mHandler.sendEmptyMessage(MSG_CHECK_TOP_SCROLL);
        }

        super.onOverScrolled(scrollX, scrollY, clampedX, clampedY);
    }

    public void onFullScreenChange(boolean isFullScreen) {
        // Touch mode puts the video in front when entering full screen or when the page is
        // scrolled down, else puts this view in front; mIsFullScreen stays unchanged on this path.
        // Key mode collapses every section to GONE on entry, then restores them on exit and
        // re-applies the current position.
        if (mIsTouchMode) {
            LogUtil.d(TAG, "onFullScreenChange for touch, down=" + mIsScrolledDown);
            if (mIsScrolledDown || isFullScreen) {
                mVideo.bringToFront();
                mHandler.sendEmptyMessage(MSG_CHECK_TOP_SCROLL);
            } else {
                bringToFront();
            }
        } else {
            LogUtil.d(TAG, "onFullScreenChange: " + isFullScreen + ", " + mCurrPosition);
            mIsFullScreen = isFullScreen;
            mLastFocusedEpisode = null;
            if (isFullScreen) {
                mVideo.setTranslationY(0);
                hideInvisibleView();
            } else {
                showInvisibleView();

                switch (mCurrPosition) {
                    case POSITION_BTM:
                        showMiniVideo();
                        break;
                    case POSITION_TOP:
                        mVideo.setTranslationY(0);
                        bringToFront();
                        break;
                }
            }
        }
    }

    /**
     * Turns only GONE sections back to VISIBLE, so anything INVISIBLE before full screen stays
     * INVISIBLE; for example, mStateView hidden by showUpPartView is left alone by both this and
     * hideInvisibleView.
     */
    private void showInvisibleView() {
        if (mContainer != null && mContainer.getVisibility() == GONE) {
            mContainer.setVisibility(VISIBLE);
        }

        if (mEpisodeSelector != null && mEpisodeSelector.getVisibility() == GONE) {
            mEpisodeSelector.setVisibility(VISIBLE);
        }

        if (mEpisodeSelectorView != null && mEpisodeSelectorView.getVisibility() == GONE) {
            mEpisodeSelectorView.setVisibility(VISIBLE);
        }

        if (mRecommendContainer != null && mRecommendContainer.getVisibility() == GONE) {
            mRecommendContainer.setVisibility(VISIBLE);
        }

        if (mInfoContainer != null && mInfoContainer.getVisibility() == GONE) {
            mInfoContainer.setVisibility(VISIBLE);
        }

        if (mStateView != null && mStateView.getVisibility() == GONE) {
            mStateView.setVisibility(VISIBLE);
        }
    }

    /**
     * Hides only VISIBLE sections, the counterpart of showInvisibleView.
     */
    private void hideInvisibleView() {
        if (mContainer != null && mContainer.getVisibility() == VISIBLE) {
            mContainer.setVisibility(GONE);
        }

        if (mEpisodeSelector != null && mEpisodeSelector.getVisibility() == VISIBLE) {
            mEpisodeSelector.setVisibility(GONE);
        }

        if (mEpisodeSelectorView != null && mEpisodeSelectorView.getVisibility() == VISIBLE) {
            mEpisodeSelectorView.setVisibility(GONE);
        }

        if (mRecommendContainer != null && mRecommendContainer.getVisibility() == VISIBLE) {
            mRecommendContainer.setVisibility(GONE);
        }

        if (mInfoContainer != null && mInfoContainer.getVisibility() == VISIBLE) {
            mInfoContainer.setVisibility(GONE);
        }

        if (mStateView != null && mStateView.getVisibility() == VISIBLE) {
            mStateView.setVisibility(GONE);
        }
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        // Copies this view's scroll offset onto the video view's content on every scroll change.
        if (mVideo != null) {
            mVideo.scrollTo(l, t);
        }
    }

    /**
     * Turns the video into a bottom-right corner window. It returns early while isMiniVideoModel
     * is false, and only hides the video when shouldShowMiniVideo refuses; otherwise visibility
     * follows mIsPlaying.
     */
    private void showMiniVideo() {
        if (!isMiniVideoModel) {
            LogUtil.e(TAG, "Close mini video model.");
            return;
        }
        if (!shouldShowMiniVideo()) {
            mVideo.setVisibility(INVISIBLE);
            return;
        }
        if (mIsPlaying) {
            LogUtil.d(TAG, "showMiniVideo: video is normal");
            mVideo.setVisibility(VISIBLE);
        } else {
            LogUtil.d(TAG, "showMiniVideo is not prepared.");
            mVideo.setVisibility(INVISIBLE);
        }
        if (mVideoLayoutPaddingLeft == -1) {
            mVideoLayoutPaddingLeft = mVideo.getPaddingLeft();
            mVideoLayoutPaddingTop = mVideo.getPaddingTop();
            mVideoLayoutWidth = mVideo.getWidth();
            mVideoLayoutHeight = mVideo.getHeight();
        }
        RelativeLayout.LayoutParams lip = (RelativeLayout.LayoutParams) mVideo.getLayoutParams();
        lip.width = MINI_VIDEO_WIDTH + 2;
        lip.height = MINI_VIDEO_HEIGHT + 2;
        // Swaps top-left anchoring for bottom-right; rules given 0 are removed.
        lip.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 0);
        lip.addRule(RelativeLayout.ALIGN_PARENT_TOP, 0);
        lip.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        lip.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        lip.bottomMargin = lip.rightMargin = MINI_VIDEO_MARGIN;
        mVideo.setLayoutParams(lip);
        mVideo.setTranslationY(0);
        // Player size excludes the 1 px padding set just below.
        mVideoFragment.setLayout(MINI_VIDEO_WIDTH, MINI_VIDEO_HEIGHT);
        mVideo.setPadding(1, 1, 1, 1);
        mVideo.bringToFront();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            mVideo.setBackground(getResources().getDrawable(R.drawable.bg_videomask));
        } else {
            mVideo.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_videomask));
        }
        mIsMiniWindow = true;
    }

    private boolean shouldShowMiniVideo() {
        // Online parameter show_mini_video picks the mode: 1 always, -1 never, and anything else
        // (default 0) only on devices with more than 4 processors. So 4 processors give false and
        // 8 give true; the parameter is read on every call.
        int showMiniVideo = OnlineParamsLoader.getInt("show_mini_video", 0);
        LogUtil.d(TAG, "shouldShowMiniVideo: process num = "+Runtime.getRuntime().availableProcessors());
        switch (showMiniVideo) {
            case 1:
                return true;
            case -1:
                return false;
            default:
                return (Runtime.getRuntime().availableProcessors() > 4);
        }
    }

    /**
     * Restores the full-size layout captured by the first showMiniVideo: top-left anchoring, the
     * saved size, left/top padding and no frame background. When the mini window is disallowed, it
     * only makes the video visible.
     */
    private void hideMiniVideo() {
        if (!isMiniVideoModel) {
            LogUtil.e(TAG, "Close mini video model.");
            return;
        }
        if (!shouldShowMiniVideo()) {
            mVideo.setVisibility(VISIBLE);
            return;
        }
        LogUtil.d(TAG, "hideMiniVideo: ");
        bringToFront();
        RelativeLayout.LayoutParams lip = (RelativeLayout.LayoutParams) mVideo.getLayoutParams();
        lip.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        lip.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        lip.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
        lip.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 0);
        lip.width = mVideoLayoutWidth;
        lip.height = mVideoLayoutHeight;
        lip.bottomMargin = lip.rightMargin = 0;
        mVideo.setLayoutParams(lip);
        mVideo.setPadding(mVideoLayoutPaddingLeft, mVideoLayoutPaddingTop, 0, 0);
        // Right and bottom padding are 0 here, so the player gets the saved size minus the left
        // and top padding.
        mVideoFragment.setLayout(mVideoLayoutWidth - mVideoLayoutPaddingLeft, mVideoLayoutHeight - mVideoLayoutPaddingTop);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            mVideo.setBackground(null);
        } else {
            mVideo.setBackgroundDrawable(null);
        }
        mVideo.setVisibility(VISIBLE);
        mIsMiniWindow = false;
    }

    /**
     * When the guard call passes, plays show_shadow on the recommendation container if the next
     * focus in direction dir is a recommendation movie or subject item. Errors are printed and
     * ignored.
     */
    private void fixBottomViewShadow(View focusedView, int dir) {
        if (com.bumptech.glide.d.g.isApi17OrLower()) {
            // 焦点将移到推荐项时，手动播放推荐区域的阴影动画
            try {
                View nextView = FocusFinder.getInstance().findNextFocus(this, focusedView, dir);
                if ((mRecommendContainer != null && nextView instanceof ProgramInfoRecommendMovieItem) ||
                        nextView instanceof ProgramInfoRecommendSubjectItem) {
                    Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.show_shadow);
                    mRecommendContainer.startAnimation(animation);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
