/*
 * A horizontally scrolling tab bar for channel categories. setTabs builds one tab per category
 * with a non-empty title inside the LinearLayout found at inflate time, and each tab carries its
 * category as its tag and shares one click listener. Scroll changes are passed on to an optional
 * listener. Every ACTION_DOWN that reaches this view is checked against the last event a tab
 * reported through onTouchEventDispatched. If it does not match, the tab whose on-screen x range
 * holds the touch gets a click through the listener. Call setClickListener before setTabs, because
 * each tab copies the listener when it is created.
 */
package com.alvilin.livetv.widget;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alvilin.base.util.LogUtil;
import com.alvilin.base.util.StringUtil;
import com.alvilin.common.entity.livetv.ChannelCategory;
import com.alvilin.livetv.R;
import com.alvilin.livetv.widget.LiveTvTabTextView.TouchEvent;
import com.alvilin.livetv.widget.LiveTvTabTextView.TouchEventCallback;

import java.util.List;

import app.display.scale.ScaleUtil;

/**
 * 频道分类切换Table
 */
public class LiveTvHScrollView extends HorizontalScrollView implements TouchEventCallback {

    /**
     * Assigned only in onFinishInflate. Every method except autoClick uses it without a null
     * check, so the view must be inflated from a layout that contains this id.
     */
    private LinearLayout mTabLayout; // 标签栏容器
    private OnScrollChangedListener mScrollListener; // 滚动监听
    private View.OnClickListener mClickListener; // tab点击事件监听器
    /**
     * Horizontal padding in pixels, applied to both sides of every tab created after inflation.
     */
    private int mPadding; // 间距
    /**
     * The last event a tab reported. dispatchTouchEvent compares against it so that it does not
     * click a tab for a down event the tab already handled.
     */
    private TouchEvent mDispatchedTouchEvent; // 最近一次由tab分发的触摸事件

    public LiveTvHScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public LiveTvHScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LiveTvHScrollView(Context context) {
        super(context);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        Resources res = getContext().getResources();
        mPadding = ScaleUtil.scale(res.getDimensionPixelSize(R.dimen.tab_padding_width));
        mTabLayout = (LinearLayout) findViewById(R.id.livetv_tab_linerLayout);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (mScrollListener != null) {
            mScrollListener.onScrollChanged(l, t, oldl, oldt);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Child dispatch runs first, so any report a tab makes while handling this same event is
        // stored before the comparison below.
        boolean ret = super.dispatchTouchEvent(ev);
        // Only down events are checked. While no tab has reported yet, the stored event is null
        // and every down leads to autoClick.
        if (ev != null && ev.getAction() == MotionEvent.ACTION_DOWN
                && !isEqualsEvent(ev, mDispatchedTouchEvent)) {
            autoClick(ev); // 模拟点击
        }
        return ret;
    }

    private boolean isEqualsEvent(MotionEvent ev, TouchEvent dispatchedTouchEvent) {
        // Both null counts as a match and exactly one null does not. Otherwise the two events
        // match only when action, down time and event time are all equal.
        if (ev == null && dispatchedTouchEvent == null) {
            return true;
        } else if (ev != null && dispatchedTouchEvent != null) {
            return !(ev.getAction() != dispatchedTouchEvent.actionType
                    || ev.getDownTime() != dispatchedTouchEvent.downTime || ev.getEventTime() != dispatchedTouchEvent.eventTime);
        }
        return false;
    }

    /**
     * 设置滚动监听事件
     */
    public void setOnScrollChangedListeber(OnScrollChangedListener listener) {
        mScrollListener = listener;
    }

    /**
     * 设置点击监听事件
     */
    public void setClickListener(View.OnClickListener listener) {
        mClickListener = listener;
    }

    /**
     * 设置Tab
     */
    public void setTabs(List<ChannelCategory> categorys) {
        // The layout is cleared first, so repeated calls replace the tabs instead of appending.
        // Categories whose title is empty are skipped, and a null list throws.
        mTabLayout.removeAllViews();
        for (ChannelCategory category : categorys) {
            if (!StringUtil.isEmpty(category.title)) {
                final TextView tv = createTab(category);
                mTabLayout.addView(tv);
            }
        }
    }

    /**
     * @return 返回外层容器的宽度
     */
    public int getTabLinerWidth() {
        // This is the width of the inner tab layout, which is 0 until layout has run.
        return mTabLayout.getWidth();
    }

    /**
     * 判断指定view是否在当前ContainerView中存在
     */
    public boolean isContainsView(View view) {
        if (view != null) {
            int childCount = mTabLayout.getChildCount();
            for (int i = 0; i < childCount; i++) {
                View childView = mTabLayout.getChildAt(i);
                // Only direct children of the tab layout are checked; nested views never match.
                if (view.equals(childView)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 根据指定tag 获取指定view
     */
    public View getTabByTag(Object tag) {
        // The tags are the ChannelCategory objects set in createTab, so the lookup depends on how
        // the category compares for equality.
        return mTabLayout.findViewWithTag(tag);
    }

    /**
     * 创建动态创建Tab
     */
    private TextView createTab(ChannelCategory category) {
        // Inflated with no parent, so the tab gets LinearLayout's default layout params when
        // setTabs adds it.
        final LiveTvTabTextView textView = (LiveTvTabTextView) inflate(getContext(),
                R.layout.livetv_tab_item, null);
        textView.setClickable(true);
        // The listener is captured now, so a later setClickListener does not reach existing tabs,
        // although autoClick reads the current field.
        textView.setOnClickListener(mClickListener);
        textView.setText(category.title);
        textView.setTag(category);
        textView.setPadding(mPadding, 0, mPadding, 0);
        // Lets the tab report its touch events back into mDispatchedTouchEvent.
        textView.setOnTouchEventDispatchedCallback(this);
        return textView;
    }

    /**
     * 触发onclick事件
     */
    private void autoClick(MotionEvent ev) {
        if (ev != null && mTabLayout != null) {
            int childCount = mTabLayout.getChildCount();
            for (int i = 0; i < childCount; i++) {
                View view = mTabLayout.getChildAt(i);
                // The first tab whose range holds the touch wins and gets exactly one click. If no
                // tab matches, nothing happens.
                if (isViewClicked(view, ev)) {
                    if (mClickListener != null) {
                        mClickListener.onClick(view);
                    }
                    return;
                }
            }
        }
    }

    private boolean isViewClicked(View view, MotionEvent ev) {
        if (view != null && ev != null) {
            int[] location = new int[2];
            // Both the tab position and getRawX are screen coordinates, so the scroll offset is
            // already included. The range is half-open and only x is tested: a tab at screen x 100
            // with width 80 takes raw x from 100 up to, but not including, 180.
            view.getLocationOnScreen(location);
            int minX = location[0];
            int maxX = minX + view.getWidth();
            LogUtil.t("scroll", "ev x : " + ev.getX() + " view x: " + location[0] + " view maxx: "
                    + maxX);
            return ev.getRawX() >= minX && ev.getRawX() < maxX;
        }
        return false;
    }

    public View getChildAtPosition(int position) {
        return mTabLayout.getChildAt(position);
    }

    /**
     * Returns the index of the first selected child, or -1 when none is selected.
     */
    private int getSelectViewIndex() {
        int childCount = mTabLayout.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View view = mTabLayout.getChildAt(i);
            if (view != null && view.isSelected()) {
                return i;
            }
        }
        return -1;
    }

    /**
     * There is no wrap-around. With 5 tabs and index 4 selected, "next" gives 5, which is out of
     * range, so the result is null; null is also returned when nothing is selected.
     */
    public View getNextOrPrevSelectView(boolean isNext) {
        int selectViewIndex = getSelectViewIndex();
        if (selectViewIndex >= 0) {
            selectViewIndex = isNext ? selectViewIndex + 1 : selectViewIndex - 1;
            if (selectViewIndex >= 0 && selectViewIndex < mTabLayout.getChildCount()) {
                return mTabLayout.getChildAt(selectViewIndex);
            }
        }
        return null;
    }

    /**
     * 滚动监听函数
     */
    public interface OnScrollChangedListener {
        void onScrollChanged(int l, int t, int oldl, int oldt);
    }

    @Override
    public void onTouchEventDispatched(TouchEvent dispatchedTouchEvent) {
        // Called by the tabs registered in createTab; stores the event for the comparison in
        // dispatchTouchEvent.
        mDispatchedTouchEvent = dispatchedTouchEvent;
    }
}
