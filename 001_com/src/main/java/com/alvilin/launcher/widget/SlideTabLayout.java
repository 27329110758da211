/*
 * Builds one inflated tab per Page inside a LinearLayout and tracks the selected tab view and its
 * index. Selection follows focus: a tab gaining focus goes through onFocusChange to
 * notifyTabChanged, which marks it selected, passes it to setSelectedView and reports a changed
 * index to the OnTabChangedListener. setCurrentTab either requests focus on the target tab or,
 * when focus lies outside the strip, selects it directly without moving focus. D-pad keys along
 * the strip orientation are consumed and turned into focus searches kept inside this layout.
 * insert, remove and replace keep the page list, the child views and both index fields aligned.
 */
package com.alvilin.launcher.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.SoundEffectConstants;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.alvilin.common.image.ImageFetcher;
import com.alvilin.base.util.StringUtil;
import app.display.scale.ScaleUtil;
import com.alvilin.common.widget.SmoothFocusHelper;
import com.alvilin.common.widget.SmoothFocusLayout;
import com.alvilin.launcher.model.Page;
import com.alvilin.livevideo.R;

import java.util.List;

public class SlideTabLayout extends SmoothFocusLayout
        implements View.OnClickListener, View.OnFocusChangeListener, View.OnKeyListener {

    private static final String TAG = "SlideTabLayout";
    private LinearLayout mLinear;
    private OnTabChangedListener mListener;
    private View mSelectedView;
    /**
     * Set in requestChildFocus: true when the view holding focus at that moment is not a direct
     * tab child.
     */
    private boolean mFocusFromOutside = false;
    /**
     * The list passed to setTabs is stored as-is, and insert, remove and replace mutate that same
     * list.
     */
    private List<Page> mTabsPage;
    /**
     * Holds the tab count, an exclusive upper bound for setCurrentTab: -1 before setTabs, 0 for no
     * tabs.
     */
    private int mMaxTabIndex = -1;
    /**
     * -1 means no tab has been reported to the listener yet.
     */
    private int mCurrentTabIndex = -1;
    private LayoutInflater mInflater;

    public SlideTabLayout(Context context) {
        this(context, null);
    }

    public SlideTabLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SlideTabLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mInflater = inflater;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mLinear = (LinearLayout) findViewById(R.id.tab_linear);
    }

    @Override
    public void requestChildFocus(View child, View focused) {
        // indexOfChild gives -1 for a null or non-child focus view, so either counts as outside.
        mFocusFromOutside = mLinear.indexOfChild(getRootView().findFocus()) < 0;
        // Re-applies the current selection to setSelectedView before the focus change proceeds.
        setSelectedView(mSelectedView);
        super.requestChildFocus(child, focused);
    }

    public void setOnTabChangedListener(OnTabChangedListener listener) {
        mListener = listener;
    }

    /**
     * Example: three pages give three focusable tabs, mMaxTabIndex 3, tab 0 marked selected and
     * mCurrentTabIndex still -1.
     */
    public void setTabs(List<Page> pages) {
        LinearLayout tabsWrapper = mLinear;
        int oldSize = pages == null ? 0 : pages.size();
        mTabsPage = pages;
        tabsWrapper.removeAllViewsInLayout();
        // clear selection
        mSelectedView = null;
        setSelectedView(null);
        // reset current tab index
        mCurrentTabIndex = -1;

        // With no pages every setCurrentTab index is rejected.
        if (pages == null || oldSize == 0) {
            mMaxTabIndex = 0;
            return;
        }

        mMaxTabIndex = oldSize;

        // A single tab is not focusable, so focus never lands on it.
        boolean focusable = oldSize > 1;
        for (int i = 0; i < oldSize; i++) {
            Page page = pages.get(i);
            View tab = createTab(page, focusable);
            tabsWrapper.addView(tab);
            // Tab 0 is marked selected but the index stays -1, so the first later notifyTabChanged
            // for tab 0 still reports a change.
            if (i == 0) {
                // select first tab
                mSelectedView = tab;
                mSelectedView.setSelected(true);
                setSelectedView(mSelectedView);
            }
        }

    }

    public void replace(int index, Page page) {
        List<Page> tabsPage = mTabsPage;
        if (null != tabsPage && index >= 0 && index < tabsPage.size()) {
            tabsPage.set(index, page);

            // The child is cast to LinearLayout, matching the root type inflated in createTab.
            LinearLayout tabLayout = (LinearLayout) getTab(index);
            SlideTabView root = (SlideTabView) tabLayout.findViewById(R.id.tab_item);
            if (null != root) {
                root.updatePageData(page);
            }
        }
    }

    public void remove(int index, Page page) {
        List<Page> tabsPage = mTabsPage;
        // Needs setTabs to have run first, since mTabsPage is read without a null check.
        if (index >= 0 && index < tabsPage.size()) {
            tabsPage.remove(index);
            mMaxTabIndex -= 1;
            View removed = mLinear.getChildAt(index);
            mLinear.removeViewAt(index);
            if (removed == mSelectedView) {
                mSelectedView = null;
                setSelectedView(null);
            }
            // Example: with tab 3 current, removing 1 makes it 2; removing 3 itself resets it to
            // -1.
            if (index < mCurrentTabIndex) {
                mCurrentTabIndex -= 1;
            } else if (index == mCurrentTabIndex) {
                mCurrentTabIndex = -1;
            }
        }
    }

    public void insert(int index, Page page) {
        List<Page> tabsPage = mTabsPage;
        if (index >= 0 && index <= tabsPage.size()) {
            tabsPage.add(index, page);
            mMaxTabIndex += 1;
            // Inserted tabs are always focusable, even when setTabs built a single unfocusable
            // one.
            View tab = createTab(page, true);
            mLinear.addView(tab, index);
            // Example: with tab 2 current, inserting at 2 shifts it to 3; inserting at 3 leaves it
            // at 2.
            if (index <= mCurrentTabIndex) {
                mCurrentTabIndex += 1;
            }
        }
    }

    public void setCurrentTab(int index) {
        if (index >= 0 && index < mMaxTabIndex) {
            LinearLayout tabsWrapper = mLinear;
            View focus = getRootView().findFocus();
            // With no focus anywhere, requesting focus on the tab leads to onFocusChange and the
            // listener.
            if (focus == null) {
                tabsWrapper.getChildAt(index).requestFocus();
            } else {
                // A non-negative result means focus is already on one of the tabs.
                int removeIndex = tabsWrapper.indexOfChild(focus);
                if (removeIndex >= 0) {
                    if (removeIndex != index) {
                        tabsWrapper.getChildAt(index).requestFocus();
                    } else if (mCurrentTabIndex == -1) {
                        mCurrentTabIndex = 0;
                    }
                } else if (mCurrentTabIndex != index) { // focus is outside the tabs: select the tab directly
                    if (null != mSelectedView) {
                        mSelectedView.setSelected(false);
                    }
                    View tab = tabsWrapper.getChildAt(index);
                    notifyTabChanged(tab);
                }
            }
        } else {
            // Out-of-range indexes are logged and ignored.
            Log.w(TAG, "invalid tab index: " + index + ", max index: " + mMaxTabIndex);
        }
    }

    public int getCurrentTab() {
        return mCurrentTabIndex;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (hasFocus) {
            View selectedView = mSelectedView;
            // Focus arriving from outside keeps an existing selection, so the focused tab is not
            // reselected.
            if (mFocusFromOutside) {
                if (null != selectedView) {
                    return;
                }
            } else {
                // Within the strip, the old tab is deselected before the newly focused one is
                // reported.
                if (selectedView == v) {
                    return;
                }

                if (null != selectedView) {
                    selectedView.setSelected(false);
                }
            }
            notifyTabChanged(v);
        }
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        boolean handled = false;
        // Only non-UP events are handled; arrow keys across the strip orientation and all other
        // keys return false.
        if (event.getAction() != KeyEvent.ACTION_UP) {
            if (mLinear.getOrientation() == LinearLayout.HORIZONTAL) {
                if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
                    handled = findFocus(v, View.FOCUS_LEFT);
                } else if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
                    handled = findFocus(v, View.FOCUS_RIGHT);
                }
            } else {
                if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
                    handled = findFocus(v, View.FOCUS_UP);
                } else if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
                    handled = findFocus(v, View.FOCUS_DOWN);
                }
            }
        }
        return handled;
    }

    @Override
    public void onClick(View v) {
        v.requestFocus();
    }

    private void notifyTabChanged(View v) {
        mSelectedView = v;
        v.setSelected(true);
        setSelectedView(v);
        int index = mLinear.indexOfChild(v);
        if (index != mCurrentTabIndex) {
            mCurrentTabIndex = index;
            if (mListener != null) {
                mListener.onTabChange(this, v, index);
            }
        }
    }

    /**
     * Always returns true, so these keys are consumed even when focus stays put, while animating,
     * or when the found view lies outside this layout.
     */
    private boolean findFocus(View v, int dir) {
        if (!isAnimating()) {
            View found = focusSearch(v, dir);
            if (found != null && SmoothFocusHelper.isChildOf(this, found) && found.requestFocus(dir)) {
                // The sound plays only when focus actually moved to a view inside this layout.
                playSoundEffect(SoundEffectConstants.getContantForFocusDirection(dir));
            }
        }

        return true;
    }

    /**
     * Unfocusable tabs get no key or focus listeners; the icon is hidden only when both imageUrl
     * and subtitle are empty.
     */
    private View createTab(Page page, boolean focusable) {
        LinearLayout tab = (LinearLayout) mInflater.inflate(R.layout.launcher_tab_item, mLinear, false);
        SlideTabView tabView = (SlideTabView) tab.findViewById(R.id.tab_item);
        ImageView tabViewImages = (ImageView) tab.findViewById(R.id.tab_icon);
        if (focusable) {
            tab.setOnKeyListener(this);
            tab.setOnFocusChangeListener(this);
        } else {
            tab.setFocusable(false);
            tab.setFocusableInTouchMode(false);
        }
        tabView.updatePageData(page);
        if (StringUtil.isEmptyString(page.imageUrl) && StringUtil.isEmptyString(page.subtitle)) {
            tabViewImages.setVisibility(GONE);
        } else {
            ImageFetcher.getImageFetcher(getContext()).loadImage(
                    page.subtitle, page.imageUrl, tabViewImages, true);
            tabViewImages.setVisibility(VISIBLE);
            tabViewImages.postInvalidate();
        }

        ScaleUtil.scaleView(tabView);
        return tab;
    }

    /**
     * Returns null for an index outside the current children.
     */
    private View getTab(int index) {
        View tab = null;
        if (index >= 0 && index < mLinear.getChildCount()) {
            tab = mLinear.getChildAt(index);
        }
        return tab;
    }

    public interface OnTabChangedListener {
        void onTabChange(SlideTabLayout tabs, View view, int tabIndex);
    }

}
