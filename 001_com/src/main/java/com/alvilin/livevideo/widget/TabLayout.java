/*
 * Keeps a row or column of text tabs in step with a list of labels. Tab i in mLinear shows label i
 * of mTabsPage, and setTabs, insert and remove keep both sides and the current index aligned.
 * D-pad keys on a tab move focus only between views inside this layout. Focus arriving on a tab
 * makes it the selected tab, reports it to SmoothFocusLayout and, when the index changes, to
 * TabChangeListener. mLinear is found in onFinishInflate, so it must run before tabs are set or
 * changed.
 */
package com.alvilin.livevideo.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.SoundEffectConstants;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alvilin.common.widget.SmoothFocusHelper;
import com.alvilin.common.widget.SmoothFocusLayout;
import com.alvilin.livevideo.R;

import app.display.scale.ScaleUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Layout holding a row or column of text tabs. The tab that gets focus becomes the selected one.
 */
public class TabLayout extends SmoothFocusLayout implements View.OnFocusChangeListener, View.OnKeyListener, View.OnClickListener {
    private static final String TAG = "SlideTabLayout";
    private LayoutInflater mInflater;
    private TabChangeListener mListener;
    /** tab linearlayout */
    private LinearLayout mLinear;
    private int mTabLayout = R.layout.slide_tab_layout;
    private View.OnKeyListener mOnKeyListener;
    private View mSelectedView;
    private List<String> mTabsPage;
    
    private int mMaxTabWidth = 0;
    
    private boolean mFocusFromOutside = false;
    
    /** quantity of the tabs. */
    private int mMaxTabIndex = -1;
    /**
     * Index of the selected tab in mLinear, or -1 when none is selected.
     */
    private int mCurrentTabIndex = -1;

    public TabLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The layout itself does not take focus, so focus lands on the tab views.
        setFocusable(false);
    }
    
    public TabLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }
    
    public TabLayout(Context context) {
        this(context, null, 0);
    }
    
    /**
     * creates the view of a tab.
     * @param tab
     * @return
     */
    private TextView createTab(String tab) {
            // The tab is inflated with mLinear's layout params but not attached; callers add it.
            // Max width applies only to tabs created after setMaxTabWidth.
            TextView tabTv = (TextView) mInflater.inflate(mTabLayout,mLinear,false);
            tabTv.setOnKeyListener(this);
            tabTv.setOnFocusChangeListener(this);
            tabTv.setText(tab);
            tabTv.setTag(tab);
            ScaleUtil.scaleView(tabTv);
            if(mMaxTabWidth > 0) {
                tabTv.setMaxWidth(mMaxTabWidth);
            }
            return tabTv;
    }
    
    
    private boolean findFocus(View v, int direction) {
        // Keys are consumed without moving focus while SmoothFocusLayout is still animating.
        if (isAnimating()) {
            return true;
        }
        View next = null;
        //当前View的下一个View
        if(mLinear != null){
            // Left and right go to the neighbor by index; any other direction, or an end tab,
            // falls back to focusSearch.
            if (direction == FOCUS_LEFT && mCurrentTabIndex > 0) {
                next = mLinear.getChildAt(mCurrentTabIndex - 1);
            } else if (direction == FOCUS_RIGHT
                    && mCurrentTabIndex < mTabsPage.size() - 1) {
                next = mLinear.getChildAt(mCurrentTabIndex + 1);
            }
        }
        if(next == null){
            next = focusSearch(v, direction);
        }
        // Focus only moves to views inside this layout. The method returns true either way, so
        // keys at the ends are consumed and never leave the tabs.
        if (next != null && SmoothFocusHelper.isChildOf(this, next)) {
            if (next.requestFocus()) {
                playSoundEffect(SoundEffectConstants
                        .getContantForFocusDirection(direction));
            }
        }
        return true;
    } 
    
    /**
     * notify Tab Changed
     * @param view
     */
    private void notifyTabChanged(View view){
        mSelectedView = view;
        view.setSelected(true);
        setSelectedView(mSelectedView);
        int index = mLinear.indexOfChild(view);
        // SmoothFocusLayout is always updated, but the listener hears only about real index
        // changes.
        if(index != mCurrentTabIndex){
            mCurrentTabIndex = index;
            if (mListener != null) {
                mListener.onTabChange(this, view, index);
            }
        }
    }

    /**
     * @return the mCurrentTabIndex
     */
    public int getCurrentTab() {
        return mCurrentTabIndex;
    }

    /**
     * @return the name of the current tab, or an empty string
     */
    public String getCurrentTabName() {
        String tabName = "";
        try {
            // An index of -1 or a null list throws here and is caught, so the result is an empty
            // string.
            tabName = mTabsPage.get(mCurrentTabIndex);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return tabName;
    }

    /**
     * inserts a tab
     * @param index Index to store the tab
     * @param tab Label of the tab to add
     */
    public void insert(int index, String tab) {
        List<String> slices = mTabsPage;
        // Valid positions run from 0 to size inclusive. A current tab at or after the insert
        // shifts right: current 2 with an insert at 1 becomes 3.
        if(index >= 0 && index <= slices.size()){
            slices.add(index, tab);
            mMaxTabIndex++;
            if(mCurrentTabIndex >= index){
                mCurrentTabIndex++;
            }
            TextView tabTv = createTab(tab);
            mLinear.addView(tabTv,index);
        }
    }

    /**
     * @return mTabsPage != null
     */
    public boolean isHasData() {
        return mTabsPage != null;
    }
    
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        View v = mSelectedView;
        if(v != null){
            // Passes the remembered selection back to SmoothFocusLayout after the view is attached
            // again.
            setSelectedView(v);
        }
    }
    
    /*
     * (non-Javadoc)
     * @see android.view.View.OnClickListener#onClick(android.view.View)
     */
    @Override
    public void onClick(View v) {
        v.requestFocus();
    }
    
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }
    
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mLinear = (LinearLayout) findViewById(R.id.tab_linearlayout);
        mLinear.setFocusable(false);
    }
    
    /*
     * (non-Javadoc)
     * @see android.view.View.OnFocusChangeListener#onFocusChange(android.view.View, boolean)
     */
    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (hasFocus) {
            View old = mSelectedView;
            //sets newly tab as selected
            if(mFocusFromOutside){
                if(old == null){
                    notifyTabChanged(v);
                }
            } else if(old != v){
                if(old != null) {
                    old.setSelected(false);
                }
                notifyTabChanged(v);
            }
        }
    }
    
    /*
     * (non-Javadoc)
     * @see android.view.View.OnKeyListener#onKey(android.view.View, int, android.view.KeyEvent)
     */
    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        // The listener set through setOnKeyListener sees each tab key first and can consume it.
        if (mOnKeyListener != null && mOnKeyListener.onKey(v, keyCode, event)) {
            return true;
        }
        // Key-up events are not handled, so only key-down moves focus.
        if(event.getAction() == KeyEvent.ACTION_UP){
            return false;
        }
        if(mLinear.getOrientation() == LinearLayout.HORIZONTAL) {
            if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
                findFocus(v, FOCUS_LEFT);
                return true;
            } else if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
                findFocus(v, FOCUS_RIGHT);
                return true;
            }
        } else {
            if(keyCode == KeyEvent.KEYCODE_DPAD_UP) {
                findFocus(v, FOCUS_UP);
                return true;
            } else if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
                findFocus(v, FOCUS_DOWN) ;
                return true;
            }
        }
        return false;
    }
    
    /**
     * remove string type objects from tabs
     * @param index the position of tab to remove from
     * @param string 未使用
     */
    public void remove(int index, String string) {
        List<String> slices = mTabsPage;
        // Removing before the current tab shifts it left: current 3 with index 1 removed becomes
        // 2. Removing the current tab clears the selection without choosing another.
        if(index >= 0 && index < slices.size()){
            slices.remove(index);
            mMaxTabIndex--;
            if(index < mCurrentTabIndex){
                mCurrentTabIndex--;
            } else if(index == mCurrentTabIndex){
                mCurrentTabIndex = -1;
                mSelectedView = null;
                setSelectedView(null);
            }
            mLinear.removeViewAt(index);
        }
    }

    @Override
    public void requestChildFocus(View child, View focused) {
        View root = getRootView().findFocus();
        // Records whether the view holding focus in the window at this point is not a tab, for
        // onFocusChange to read.
        mFocusFromOutside  = mLinear.indexOfChild(root) < 0;
        super.requestChildFocus(child, focused);
    }

    /**
     * set current tab
     *
     * @param index tab index
     */
    public void setCurrentTab(int index) {
        // mMaxTabIndex holds the tab count, so valid indices run from 0 to count-1.
        if(index >= 0 && index < mMaxTabIndex) {
            View rootView = getRootView();
            View focus = rootView.findFocus(); //取rootView上的焦点控件
            if (focus == null){
                // With no focus in the window, focusing the tab selects it through onFocusChange.
                mLinear.getChildAt(index).requestFocus();
            } else {
                int focusIndex  = mLinear.indexOfChild(focus); //可能焦点在tabview上
                if (focusIndex >= 0){
                    if(focusIndex != index) {
                        mLinear.getChildAt(index).requestFocus();
                    }
                } else if(mCurrentTabIndex != index){
                    if(mSelectedView != null) {
                        mSelectedView.setSelected(false);
                    }
                    notifyTabChanged(mLinear.getChildAt(index));
                }
            }
        } else {
            Log.w(TAG, "invalid tab index: " + index + ", max index: " + mMaxTabIndex);
        }
    }
    
    public void setFocusToCurrentTab(){
        if (mCurrentTabIndex >= 0) {
            mLinear.getChildAt(mCurrentTabIndex).requestFocus();
        }
    }

    /**
     * 设置tab最大宽度
     * @param width 最大宽度, 注意如果width <= 0 则不设置最大宽度
     */
    public void setMaxTabWidth(int width){
        // Only tabs created after this call get the new width.
        mMaxTabWidth = width;
    }

    /*
     * (non-Javadoc)
     * @see android.view.View#setOnKeyListener(android.view.View.OnKeyListener)
     */
    @Override
    public void setOnKeyListener(OnKeyListener l) {
        // Stored rather than attached to this layout; onKey calls it for keys on the tabs.
        mOnKeyListener = l;
    }
    
    /**
     * the listener is ignored.
     */
    public void setOnTabChangedListener(TabChangeListener l){
        // Stored and called by notifyTabChanged whenever the selected index changes.
        mListener = l;
    }
    
    /**
     * tabLayout can be set by user
     * @param tabs
     */
    public void setTabs(List<String> tabs,int tabLayout){
        // The layout id is kept for every later createTab call, including insert.
        mTabLayout = tabLayout;
        setTabs(tabs);
    }

    /**
     * set objective tabs to current, 如果tabs为null, 则清空tab
     */
    public void setTabs(List<String> tabs) {
        int count;
        //如果tabs对象为空
        if(tabs == null){
            tabs = new ArrayList<String>();
            count = 0;
        } else {
            count = tabs.size();
        }
        mTabsPage = tabs;
        // Clears views and selection before rebuilding, so no tab is selected until one gains
        // focus or setCurrentTab runs.
        mLinear.removeAllViewsInLayout();
        mSelectedView = null;
        setSelectedView(null);
        mCurrentTabIndex = -1;
        if(count == 0){
            mMaxTabIndex = 0;
            return ;
        }
        // The tab count, which setCurrentTab uses as its exclusive upper bound.
        mMaxTabIndex = count;
        //adds the tabs saved
        for(int i=0;i<count;i++){
            mLinear.addView(createTab(tabs.get(i)));
        }
    }

    /**
     * TabChangeListener for tabLayout
     *
     */
    public interface TabChangeListener {
        void onTabChange(TabLayout tabLayout, View tabView, int index);
    }
}
