/*
 * A horizontal tab strip kept in step with a ViewPager. Tabs live in mTabViews and in the
 * mContainer LinearLayout at the same indices, and mCurIndex is the selected position shared by
 * click, focus, page and key handling. Clicking or focusing a tab moves the pager. onPageSelected,
 * once the caller registers this as the pager's listener (setViewPager does not), pulls focus to
 * the matching tab and recolours all tabs. requestChildFocus spots focus arriving from outside the
 * strip so onFocusChange can bounce it to the current tab, and outside touch mode a cursor image
 * is sized and slid under the focused tab.
 */
package com.alvilin.launcher.widget;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.alvilin.base.util.CollectionUtil;
import com.alvilin.base.util.LogUtil;
import com.alvilin.common.imageloader.ImageLoader;
import com.alvilin.common.util.FastClickUtil;
import com.alvilin.livevideo.R;
import com.alvilin.ui.widget.ScaleLayoutParamsRelativeLayout;

import java.util.ArrayList;
import java.util.List;

public class TabLayout extends ScaleLayoutParamsRelativeLayout implements
        ViewPager.OnPageChangeListener, View.OnClickListener, View.OnFocusChangeListener {

    private final String TAG = "TabLayout";
    /**
     * One shared instance is passed to every addView: each tab wraps its content in width and
     * fills the strip's height.
     */
    private static final ViewGroup.LayoutParams LAYOUT_PARAMS
            = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.MATCH_PARENT);

    private ViewPager mViewPager;
    private LinearLayout mContainer;
    private final List<TabView> mTabViews = new ArrayList<>();
    private ImageView mCursor;

    /**
     * Set by requestChildFocus when focus enters from a view that is not a tab, and cleared by
     * onFocusChange after it redirects focus.
     */
    private boolean mFocusComeFromOut;
    private View mCurrentFocusChild;
    /**
     * Set the first time focus enters from a focused view outside the strip and never reset to
     * false. It gates cursor movement in onFocusChange.
     */
    private boolean mShowCursor;
    /**
     * Selected tab index. It becomes -1 when the last tab is removed; focusTabView clamps it back
     * into range once tabs exist again.
     */
    private int mCurIndex;

    public TabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mCursor = (ImageView) findViewById(R.id.cursor);
        mContainer = (LinearLayout) findViewById(R.id.tab_container);
    }

    public void setViewPager(ViewPager viewPager) {
        mViewPager = viewPager;
    }

    /**
     * Passes the unchanged mCurIndex as lastIndex. When that index is valid the posted step moves
     * the cursor from the current tab to itself. Example: first tab added with mCurIndex 0 gives
     * size 1, lastIndex 0 is in range, so moveCursor runs rather than showCursor.
     */
    public TabView addTab(String title, OnEventListener listener) {
        TabView view = createView(title, listener);
        mTabViews.add(view);
        mContainer.addView(view, LAYOUT_PARAMS);

        focusTabView(mCurIndex);

        return view;
    }

    /**
     * Detaches the view from any current parent first, since a View can have only one parent.
     * Unlike addTab it sets no OnEventListener and does not call focusTabView, so nothing is
     * focused or recoloured until the next page or focus change.
     */
    public void addTabView(TabView view) {
        if (view != null) {
            ViewParent parent = view.getParent();
            if (parent instanceof ViewGroup) {
                ((ViewGroup) parent).removeView(view);
            }

            mTabViews.add(view);
            view.setOnClickListener(this);
            view.setOnFocusChangeListener(this);

            mContainer.addView(view, LAYOUT_PARAMS);
        }
    }

    /**
     * Inserts at the same index in both lists so they stay aligned; index must lie in 0..size.
     * mCurIndex is not shifted, so inserting at or before it makes it refer to another tab.
     * Example: insert at 0 with mCurIndex 2 and index 2 now holds the tab that was at 1.
     */
    public TabView addTab(int index, String title, OnEventListener listener) {
        TabView view = createView(title, listener);
        mTabViews.add(index, view);
        mContainer.addView(view, index, LAYOUT_PARAMS);

        focusTabView(mCurIndex);

        return view;
    }

    /**
     * Does nothing with no tabs. Otherwise mCurIndex is clamped into the tab range. The posted
     * runnable then focuses that tab and shows the cursor outside touch mode. It also refreshes
     * selection; exceptions are printed.
     */
    private void focusTabView(final int lastIndex) {
        if (CollectionUtil.isNotEmpty(mTabViews)) {
            if (mCurIndex >= mTabViews.size()) {
                mCurIndex = mTabViews.size() - 1;
            } else if (mCurIndex < 0) {
                mCurIndex = 0;
            }

            // Runs as a later message on this view's queue, after the calling add or remove
            // returns. mCurIndex is read when it runs, not when it is posted.
            post(new Runnable() {
                public void run() {
                    try {
                        TabView curView = mTabViews.get(mCurIndex);
                        // lastIndex is the value before clamping. If it is still in range, even
                        // when equal to mCurIndex, the cursor slides from that tab. Otherwise, for
                        // example -1, the cursor is placed directly.
                        TabView lastView = lastIndex >= 0 && lastIndex < mTabViews.size()
                                ? mTabViews.get(lastIndex) : null;
                        if (curView != null) {
                            // requestFocus calls onFocusChange synchronously, which may itself
                            // move the cursor and pager before the lines below run.
                            curView.requestFocus();

                            if (!isInTouchMode()) {
                                if (lastView == null) {
                                    Log.d(TAG, "showCursor  mCurIndex = " + mCurIndex);
                                    showCursor(curView);
                                } else {
                                    Log.d(TAG, "moveCursor  lastIndex = " + lastIndex
                                            +"mCurIndex = " + mCurIndex);
                                    moveCursor(lastView, curView);
                                }

                            }
                        }

                        updateSelectTab(mCurIndex);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * Inflates without a parent, so addView supplies the layout params; the root of metro_tab_item
     * must be a TabView or the cast throws ClassCastException. This layout takes the tab's click
     * and focus callbacks, so the caller's listener only ever receives onSelect, forwarded by
     * TabView.
     */
    private TabView createView(String title, OnEventListener listener) {
        TabView view = (TabView) LayoutInflater.from(getContext()).inflate(R.layout.metro_tab_item, null);
        view.setTitle(title);
        view.setOnEventListener(listener);
        view.setOnClickListener(this);
        view.setOnFocusChangeListener(this);
        return view;
    }

    /**
     * index must be valid or List.remove throws. If mCurIndex falls off the end it moves to the
     * new last tab, or to -1 when none remain, and then focusTabView does nothing. Example: 3
     * tabs, mCurIndex 2, removeTab(2) leaves mCurIndex 1.
     */
    public void removeTab(int index) {
        Log.d(TAG, "removeTab  index =  " + index);

        View view = mTabViews.remove(index);
        mContainer.removeView(view);

        if (mCurIndex >= mTabViews.size()) {
            mCurIndex = mTabViews.size() - 1;
        }

        focusTabView(mCurIndex);
    }

    /**
     * mCurIndex is left as it was; the next addTab clamps it into range.
     */
    public void removeAll() {
        mTabViews.clear();
        mContainer.removeAllViews();
        mCursor.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onClick(View v) {
        com.networkbench.agent.impl.l.b_2.a(v);
        // Only registered tabs react. The pager switches to the tab's index before the tab's own
        // onClick runs.
        if (mViewPager != null && mTabViews.contains(v)) {
            mViewPager.setCurrentItem(mTabViews.indexOf(v));

            ((TabView) v).onClick(v);
        }
        com.networkbench.agent.impl.l.b_2.a();
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        try {
            // Focus entering from outside is bounced to the current tab. The nested requestFocus
            // re-enters this method, where the current tab now matches and the normal branch runs.
            // A mCurIndex of -1 makes get throw, and the catch below swallows it.
            if (mFocusComeFromOut && hasFocus && mTabViews.get(mCurIndex) != v) {
                Log.d(TAG, "onFocusChange11111111111 mCurIndex  = " + mCurIndex);
                mTabViews.get(mCurIndex).requestFocus();
                mFocusComeFromOut = false;
            } else if (mTabViews.contains(v)) {
                Log.d(TAG, "onFocusChange2222222222222 mCurIndex  = " + mCurIndex);
                if (hasFocus) {
                    mCurrentFocusChild = v;

                    int position = mTabViews.indexOf(v);

                    // Runs before mCurIndex is updated, so the slide starts from the previously
                    // current tab.
                    if (mShowCursor && !isInTouchMode()) {
                        moveCursor(mTabViews.get(mCurIndex), (TabView) v);
                    }

                    // mCurIndex changes here only when a pager is set, so without one, moving
                    // focus does not change the selected index.
                    if (mViewPager != null && mCurIndex != position) {
                        mCurIndex = position;
                        mViewPager.setCurrentItem(position);
                    }

                    mFocusComeFromOut = false;
                } else {
                    // Clearing mCurrentFocusChild makes onPageSelected stop pulling focus into the
                    // strip while another view holds focus.
                    mCurrentFocusChild = null;
                    mCursor.clearAnimation();
                    mCursor.setVisibility(View.INVISIBLE);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        com.networkbench.agent.impl.l.b_2.b(position);
        // With no focused tab or an out-of-range position, only the index and colours change and
        // focus is left alone. An out-of-range position is still stored in mCurIndex.
        if (mCurrentFocusChild == null || position < 0 || position >= mTabViews.size()) {
            this.mCurIndex = position;
            updateSelectTab(position);
            com.networkbench.agent.impl.l.b_2.e();
            return;
        }

        TabView focusChild = mTabViews.get(position);
        // While a tab holds focus, focus follows the pager, so the focused tab and the selected
        // tab stay the same.
        if (focusChild != mCurrentFocusChild) {
            focusChild.requestFocus();
            Log.d(TAG, "onPageSelected: focus current index : " + position);
        }
        this.mCurIndex = position;
        this.updateSelectTab(position);
        com.networkbench.agent.impl.l.b_2.e();
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    public int getCurrentIndex() {
        return mCurIndex;
    }

    @Override
    public void requestChildFocus(View child, View focused) {
        // Read before super so findFocus still returns the view that held focus before this
        // change; a non-tab or null means focus is coming from outside. The cursor flag needs a
        // non-null previous focus, so a first focus with nothing focused does not enable it.
        View findFocus = getRootView().findFocus();
        if (!mTabViews.contains(findFocus)) {
            mFocusComeFromOut = true;
            if (findFocus != null) {
                mShowCursor = true;
            }
        }

        super.requestChildFocus(child, focused);
    }

    @Override 
    public boolean dispatchKeyEvent(KeyEvent event) {
        // && binds tighter than ||, so this is (LEFT at index 0) or (RIGHT at the last index).
        // Both events are consumed, so focus cannot leave the strip sideways.
        if ((event.getKeyCode() == KeyEvent.KEYCODE_DPAD_LEFT
                && mCurIndex == 0)
                || (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_RIGHT)
                && mCurIndex == mTabViews.size() - 1) {
            return true;
        }

        return super.dispatchKeyEvent(event);
    }

    private void updateSelectTab(int index) {
        try {
            // A failure clearing the image cache is printed and does not stop the selection update
            // below.
            if (!FastClickUtil.isFastClick(800)) {
                LogUtil.d(TAG, "updateSelectTab clearMemoryCache");
                ImageLoader.getInstance().clearMemoryCache(getContext());
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // Every tab gets onSelect, true only at index; an index outside the range deselects all of
        // them.
        for (int i = 0; i < mTabViews.size(); i++) {
            if (mTabViews.get(i) != null) {
                mTabViews.get(i).onSelect(mTabViews.get(i), i == index, index);
            }
        }
    }

    /**
     * The cursor takes the width of the current title, or of the whole tab when it has no title
     * view, and slides over 100 ms between the two tabs' left edges in the container. Both values
     * are 0 if layout has not happened yet.
     */
    private void moveCursor(TabView lastTab, TabView curTab) {
        if (lastTab != null && curTab != null) {
            try {
                View curTitle;
                if ((curTitle = curTab.getTitleView()) == null) {
                    curTitle = curTab;
                }
                mCursor.setVisibility(View.VISIBLE);

                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mCursor.getLayoutParams();
                params.width = curTitle.getWidth();
                mCursor.setLayoutParams(params);

                ObjectAnimator.ofFloat(mCursor, "translationX", lastTab.getLeft(), curTab.getLeft())
                        .setDuration(100).start();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Places the cursor without animation at curTitle.getLeft(), the title's left edge within its
     * own tab rather than the tab's position in the container.
     */
    private void showCursor(TabView curTab) {
        try {
            View curTitle;
            if ((curTitle = curTab.getTitleView()) == null) {
                curTitle = curTab;
            }
            mCursor.setVisibility(View.VISIBLE);

            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mCursor.getLayoutParams();
            params.width = curTitle.getWidth();
            mCursor.setLayoutParams(params);

            com.nineoldandroids.view.ViewHelper.setTranslationX(mCursor, curTitle.getLeft());
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Supplied to addTab. TabView forwards each selection change to it, with the selected index as
     * position.
     */
    public interface OnEventListener extends OnClickListener, OnFocusChangeListener {
        public void onSelect(View v, boolean select, int position);
    }
}
