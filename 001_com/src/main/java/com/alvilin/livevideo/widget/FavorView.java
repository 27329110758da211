/*
 * Focus and scroll controller for a favourites screen made of a top state bar, a horizontal tab
 * row and a pager of FavorFragment pages. Every key goes through dispatchKeyEvent into checkFocus,
 * which can swallow D-pad moves between MyFavorBaseItemView items and TopBarItem views, switches
 * the top bar's descendant focusability, and turns the tabs light or dark. scrollByPosition uses
 * the isScroll flag to move between two layouts: content scrolled up by top bar plus tab height
 * through the Scroller that computeScroll drives, or back at rest. Tab selection drives the pager,
 * and onPageSelected updates tab item states and mCurrentTab. handBack chooses a touch or TV back
 * path, and both index the page list given to setListFragment.
 */
package com.alvilin.livevideo.widget;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.support.v4.view.ViewPager;
import androidx.leanback.widget.HorizontalGridView;
import androidx.leanback.widget.OnChildSelectedListener;
import android.util.AttributeSet;
import android.util.Log;
import android.view.FocusFinder;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.RelativeLayout;
import android.widget.Scroller;
import android.widget.TextView;

import com.alvilin.account.AccountUtil;
import com.alvilin.base.R;
import com.alvilin.launcher.newui.widiget.CustomViewPager;
import com.alvilin.launcher.newui.widiget.TabItemView;
import com.alvilin.launcher.newui.widiget.TopBarItem;
import com.alvilin.livevideo.FavorFragment;
import com.alvilin.ui.widget.ScaleLayoutParamsRelativeLayout;
import com.bumptech.glide.d.g;
import app.display.scale.ScaleUtil;

import java.util.List;

public class FavorView extends ScaleLayoutParamsRelativeLayout implements OnChildSelectedListener,
        ViewPager.OnPageChangeListener {

    private static final String TAG = "FavorView";

    /**
     * Holds the running scroll; because smoothScrollBy starts from its final position, successive
     * scrolls add up.
     */
    private Scroller mScroller;
    /**
     * 当前选中的tab
     */
    private int mCurrentTab;

    private CustomViewPager mViewPager;

    private HorizontalGridView mTab;

    private RelativeLayout mTopStateBar;

    /**
     * Pages indexed by tab position, as handed over by setListFragment.
     */
    private List<FavorFragment> list;

    /**
     * True while the content is scrolled up; it lets each direction of scrollByPosition run once
     * until the other direction runs.
     */
    private boolean isScroll;

    private View mShadowView;

    private TextView mTopNoticeView;

    /**
     * Holds the FocusFinder result for whichever direction checkFocus last searched, not only
     * left.
     */
    private View nextLeftFocusView;

    /**
     * Focused descendant captured at the start of each D-pad case in checkFocus.
     */
    private View tempView;

    public FavorView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public FavorView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FavorView(Context context) {
        super(context);
    }

    /**
     * Returns true to consume the key, so dispatchKeyEvent skips normal focus handling; only
     * ACTION_DOWN events are examined and all other actions return false.
     */
    private boolean checkFocus(KeyEvent event) {
        switch (event.getAction()) {
            case KeyEvent.ACTION_DOWN:
                switch (event.getKeyCode()) {
                    case KeyEvent.KEYCODE_DPAD_LEFT:
                        tempView = findFocus();
                        if (tempView != null) {
                            // Looks up where focus would go from the current focus within this
                            // view, so the move can be vetoed before the system makes it.
                            nextLeftFocusView = FocusFinder.getInstance().findNextFocus(this,
                                    tempView, View.FOCUS_LEFT);
                            // Left moves are blocked both from the favourites grid to the top bar
                            // and from the top bar to the grid.
                            if (tempView instanceof MyFavorBaseItemView && nextLeftFocusView != null
                                    && nextLeftFocusView instanceof TopBarItem) {
                                return true;
                            }
                            if (tempView instanceof TopBarItem && nextLeftFocusView != null
                                    && nextLeftFocusView instanceof MyFavorBaseItemView) {
                                return true;
                            }
                            // Reached only when the move is allowed; the target's parent may then
                            // get the shadow animation.
                            fixBottomViewShadow(nextLeftFocusView);
                        }
                        break;
                    case KeyEvent.KEYCODE_DPAD_RIGHT:
                        tempView = findFocus();
                        if (tempView != null) {
                            nextLeftFocusView = FocusFinder.getInstance().findNextFocus(this,
                                    tempView, View.FOCUS_RIGHT);
                            // On right only the top bar to grid jump is blocked; a grid to top bar
                            // move goes through.
                            if (tempView instanceof TopBarItem && nextLeftFocusView != null
                                    && nextLeftFocusView instanceof MyFavorBaseItemView) {
                                return true;
                            }
                            fixBottomViewShadow(nextLeftFocusView);
                        }
                        break;
                    case KeyEvent.KEYCODE_DPAD_UP:
                        tempView = findFocus();
                        if (tempView == null) {
                            break;
                        }
                        if (tempView instanceof MyFavorBaseItemView) {
                            // 收藏区请求向上移动
                            mTopStateBar.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
                            // Because the top bar's descendants were blocked just before this
                            // search, an up move from the grid cannot land on top bar items.
                            nextLeftFocusView = FocusFinder.getInstance().findNextFocus(this,
                                    tempView, View.FOCUS_UP);
                            // Moving up onto the tab row turns all attached tabs light.
                            if (nextLeftFocusView != null
                                    && nextLeftFocusView instanceof HorizontalGridView) {
                                setTabItemLight();
                            }
                        } else if (tempView instanceof TabItemView) {
                            // TabItemView请求向上移动
                            mTopStateBar.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
                            // Leaving the tabs upward reopens the top bar to focus and darkens the
                            // tabs.
                            setTabItemDark();
                        }
                        break;
                    case KeyEvent.KEYCODE_DPAD_DOWN:
                        tempView = findFocus();
                        if (tempView == null) {
                            break;
                        }
                        if (tempView instanceof TabItemView) {
                            // TabItemView请求向下移动
                            if (list != null && list.get(getCurrentPosition()) != null
                                    && !list.get(getCurrentPosition()).hasData()) {
                                // A down move from a tab whose page reports no data is swallowed,
                                // so focus stays on the tab row.
                                return true;
                            }
                            // Otherwise focus goes down into the page, and the tabs turn dark.
                            setTabItemDark();
                        } else if (tempView instanceof TopBarItem) {
                            // 顶部Topbar移动
                            setTabItemLight();
                        }
                        break;
                    default:
                        // Any other key on key-down restores top bar focusability that an earlier
                        // up move from the grid blocked.
                        mTopStateBar.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
                        break;
                }
            default:
                break;
        }
        return false;
    }

    /**
     * Runs only when g.isApi17OrLower() is true. Any exception from the parent cast or the animation load is
     * printed and swallowed, so a key press never fails here.
     */
    private void fixBottomViewShadow(View nextLeftFocusView) {
        if (g.isApi17OrLower()) {
            try {
                if (nextLeftFocusView instanceof MyFavorBaseItemView) {
                    ViewGroup nextViewGroup = (ViewGroup) nextLeftFocusView.getParent();
                    nextViewGroup.startAnimation(AnimationUtils.loadAnimation(getContext(),
                            R.anim.fix_shadow));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Duration 0 snaps translationY to 0 at once; the height argument only sets a start value that
     * is never seen.
     */
    private void resetAnimation(View view, int height) {
        ObjectAnimator translateAnim = ObjectAnimator.ofFloat(view, "translationY", height, 0.0f);
        translateAnim.setInterpolator(new LinearInterpolator());
        translateAnim.setDuration(0);
        translateAnim.start();
    }

    /**
     * Slides translationY linearly from 0 to height over 100 ms.
     */
    private void startAnimation(View view, int height) {
        ObjectAnimator translateAnim = ObjectAnimator.ofFloat(view, "translationY", 0.0f, height);
        translateAnim.setInterpolator(new LinearInterpolator());
        translateAnim.setDuration(100);
        translateAnim.start();
    }

    //修正HorizonView的位置
    private void fixHorizonViewLocal() {
        // The whole view scrolls up by bar plus tab height while these slide down; e.g. bar 80 and
        // tabs 60 scroll content up 140, tabs and shadow move down 60 so they end 80 higher, where
        // the bar was, and the notice moves down 140 minus its top padding.
        startAnimation(mTab, mTab.getHeight());
        startAnimation(mShadowView, mTab.getHeight());
        startAnimation(mTopNoticeView, mTopStateBar.getHeight() + mTab.getHeight() - mTopNoticeView.getPaddingTop());
    }

    //重置HorizonView的位置
    private void resetLocal() {
        resetAnimation(mTab, mTab.getHeight());
        resetAnimation(mShadowView, mTab.getHeight());
        // The notice's start value is negative unlike the other two, but with duration 0 only the
        // end value 0 counts.
        resetAnimation(mTopNoticeView, -(mTopStateBar.getHeight() + mTab.getHeight()));
    }

    /**
     * Clears the list object passed to setListFragment, not just this reference, then drops it.
     */
    public void onDestroy() {
        if (list != null) {
            list.clear();
        }
        list = null;
    }

    /**
     * Same as scrollByPosition with any index below 6.
     */
    private void resetLocation() {
        scrollByPosition(0);
    }

    private void scrollToDown() {
        // Negative dy scrolls back by exactly the amount scrollToTop adds.
        smoothScrollBy(0, -mTopStateBar.getHeight() - mTab.getHeight());
    }

    private void scrollToTop() {
        // Positive dy scrolls the content up by the top bar plus tab row height.
        smoothScrollBy(0, mTopStateBar.getHeight() + mTab.getHeight());
    }

    private void setBottomShadowVisibility(int visibility) {
        mShadowView.setVisibility(visibility);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        ScaleUtil.scaleLayout((View) this);
        // The Scroller exists only after inflation, so smoothScrollBy and computeScroll depend on
        // this having run.
        mScroller = new Scroller(getContext());

        mTopStateBar = (RelativeLayout) this.findViewById(R.id.top);
        mTab = (HorizontalGridView) this.findViewById(R.id.my_favor_tabs);
        mViewPager = (CustomViewPager) this.findViewById(R.id.favor_view_pager);

        // 监听焦点
        mTab.setOnChildSelectedListener(this);
        mShadowView = findViewById(R.id.bottom_shadow);
        mTopNoticeView = (TextView) findViewById(R.id.favor_top_notice_tv);
        mViewPager.setScanScroll(false);
        // Page changes come back through onPageSelected, which keeps tab states and mCurrentTab in
        // step.
        mViewPager.setOnPageChangeListener(this);
    }

    public void setListFragment(List<FavorFragment> list) {
        this.list = list;
    }

    public void smoothScrollBy(int dx, int dy) {
        // Starting from the final rather than current position lets a new scroll begin where an
        // unfinished one would end, so an up and down pair cancel exactly.
        mScroller.startScroll(mScroller.getFinalX(), mScroller.getFinalY(), dx, dy);
        invalidate();
    }

    @Override
    public void computeScroll() {
        // While the Scroller runs, each frame applies its position and asks for another frame.
        if (mScroller.computeScrollOffset()) {
            scrollTo(mScroller.getCurrX(), mScroller.getCurrY());
            postInvalidate();
        }
        super.computeScroll();
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Keys consumed by checkFocus never reach the children.
        if (checkFocus(event)) {
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    /**
     * 是否移动RecycleView
     *
     * @param position position值
     */
    public void scrollByPosition(int position) {
        // Index 6 is the threshold: below it the top bar and tabs come back, at 6 or above they
        // scroll away; e.g. moving to 5 while scrolled resets, moving to 7 while scrolled does
        // nothing.
        if (position < 6) {
            // 顶部topbar将会显示
            if (isScroll) {
                Log.i(TAG, "position 0 and scrolled , need reset");
                // Tabs and top bar become focusable again before sliding back into view.
                mTab.setFocusable(true);
                mTab.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
                mTopStateBar.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
                scrollToDown();
                resetLocal();
                isScroll = false;
                setBottomShadowVisibility(View.GONE);

            }
        } else {
            // 出现HorizonView
            if (!isScroll) {
                Log.i(TAG, "position > 0 and have no scroll ,need scroll");
                // Top bar and tabs stop taking focus while scrolled away, so D-pad moves stay in
                // the content.
                mTopStateBar.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
                mTab.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
                mTopStateBar.setFocusable(false);
                mTab.setFocusable(false);

                scrollToTop();
                fixHorizonViewLocal();
                isScroll = true;
                setBottomShadowVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onChildSelected(ViewGroup parent, View view, int position, long id) {
        // Selecting a tab scrolls the pager to the page at the same index with animation.
        mViewPager.setCurrentItem(position, true);
    }

    @Override
    public void onPageScrollStateChanged(int arg0) {

    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {
    }

    @Override
    public void onPageSelected(int position) {
        // The old and new tab views change state only if they are laid out; mCurrentTab is updated
        // either way.
        if (mTab.getLayoutManager().findViewByPosition(mCurrentTab) != null)
            ((TabItemView) mTab.getLayoutManager().findViewByPosition(mCurrentTab))
                    .setNormalState();

        if (mTab.getLayoutManager().findViewByPosition(position) != null)
            ((TabItemView) mTab.getLayoutManager().findViewByPosition(position))
                    .setSelectState(true);

        mCurrentTab = position;
    }

    /**
     * Returns true when back was consumed; negative keycodes are rejected. Touch mode outside TV
     * mode takes the mobile path.
     */
    public boolean handBack(int keycode) {
        if (keycode < 0) {
            return false;
        }
        if (isInTouchMode() && !AccountUtil.isTvMode()){
            return handMobileBack(keycode);
        } else {
            return handTVBack(keycode);
        }

    }

    /**
     * On another tab, back switches to kudouPosition if the current page is at its top, otherwise
     * scrolls that page up; on the kudouPosition tab it is left to the caller only once the page
     * is at its top.
     */
    private boolean handMobileBack(int kudouPosition) {
        int currentPosition = getCurrentPosition();
        if(currentPosition != kudouPosition){
            if(list.get(mCurrentTab).isTop()){
                setTabItemToNormal(currentPosition);
                mViewPager.setCurrentItem(kudouPosition);
            }else{
                handlerRecyclerViewScrollToTop(list.get(mCurrentTab));
            }
            return true;
        }else{
            if(list.get(mCurrentTab).isTop()){
                return false;
            }else{
                handlerRecyclerViewScrollToTop(list.get(mCurrentTab));
                return true;
            }
        }
    }

    /**
     * Back with focus in the top bar, or with no laid-out view for the current tab, is left to the
     * caller.
     */
    private boolean handTVBack(int kudouPosition) {
        if (findFocus() instanceof TopBarItem) {
            return false;
        }
        View v = mTab.getLayoutManager().findViewByPosition(mCurrentTab);
        if (v == null) {
            return false;
        }
        // With focus on the current tab, selection jumps to kudouPosition; with focus inside the
        // page, scroll resets, the page scrolls to its top, tabs turn light and focus returns to
        // the tab.
        if (mCurrentTab != kudouPosition) {
            if (findFocus() == v) {
                setTabItemToNormal(mCurrentTab);
                mTab.setSelectedPosition(kudouPosition);
            } else {
                scrollByPosition(0);
                handlerRecyclerViewScrollToTop(list.get(mCurrentTab));
                setTabItemLight();
                v.requestFocus();
            }
            return true;
        } else {
            // 当前tab已经选中
            if (findFocus() == v) {
                // Already on the kudouPosition tab with focus on it, so the caller handles back.
                return false;
            } else {
                scrollByPosition(0);
                handlerRecyclerViewScrollToTop(list.get(mCurrentTab));
                setTabItemLight();
                v.requestFocus();
                return true;
            }
        }
    }

    private void handlerRecyclerViewScrollToTop(FavorFragment favorFragment) {
        if (favorFragment == null) {
            return;
        }
        favorFragment.scrollToTop();
    }

    public int getCurrentPosition() {
        return mCurrentTab;
    }

    /**
     * Walks only the child views currently attached to the tab grid.
     */
    private void setTabItemDark() {
        if (mTab != null) {
            int chidCount = mTab.getChildCount();
            for (int i = 0; i < chidCount; i++) {
                if (mTab.getChildAt(i) instanceof TabItemView) {
                    TabItemView view = (TabItemView) mTab.getChildAt(i);
                    if (view != null)
                        view.setColorDark();
                }
            }
        }
    }

    private void setTabItemLight() {
        if (mTab != null) {
            int chidCount = mTab.getChildCount();
            for (int i = 0; i < chidCount; i++) {
                if (mTab.getChildAt(i) instanceof TabItemView) {
                    TabItemView view = (TabItemView) mTab.getChildAt(i);
                    if (view != null)
                        view.setColorLight();
                }
            }
        }
    }

    /**
     * -1 means no tab; a position with no laid-out view is skipped.
     */
    private void setTabItemToNormal(int position) {
        if (position == -1)
            return;
        View itemView = mTab.getLayoutManager().findViewByPosition(position);
        if (itemView != null) {
            TabItemView view = (TabItemView) itemView;
            view.setNormalState();
        }
    }
}
