/*
 * Builds a row of focusable tab TextViews from TabInfo objects and tracks which one is selected.
 * Focus and click events on a tab lead to selectTab. selectTab marks the tab, passes it to the
 * SmoothFocusLayout through setSelectedView, and notifies the TabSelectListener only when the
 * selected index changes. requestChildFocus records whether focus is arriving from outside the
 * tabs, so an existing selection is kept in that case. D-pad moves go only to views inside this
 * layout and do nothing while the layout is animating.
 */
package com.alvilin.weishi.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.SoundEffectConstants;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alvilin.common.widget.FocusViewUtil;
import com.alvilin.common.widget.SmoothFocusHelper;
import com.alvilin.common.widget.SmoothFocusLayout;
import com.alvilin.livevideo.R;
import com.alvilin.weishi.model.TabInfo;

import java.util.ArrayList;

/**
 * UI element providing tags for WeiShi program UI.
 *
 */
public class WeiShiTabLayout extends SmoothFocusLayout
        implements View.OnClickListener, View.OnFocusChangeListener, View.OnKeyListener {

    /**
     * Flag indicating whether the focus comes from outside of the tabs.
     */
    private boolean focusOutsideTabs = false;

    /**
     * Children layout structure.
     */
    private LinearLayout tabLinear;
    /**
     * Made non-focusable so D-pad focus lands on the tabs, with a 50-pixel fading edge at each
     * end.
     */
    private HorizontalScrollView scrollBar;

    private TabSelectListener tabSelectListener;

    private LayoutInflater inflater;
    private View selectedTab;
    /**
     * -1 until setTabs runs, then the number of tabs, or 0 for null or empty input. focusFirstTab
     * does nothing while this is 0 or less.
     */
    private int tabCount = -1;
    /**
     * Index within tabLinear of the last selected tab, or -1 when none is selected. It lets
     * selectTab report only real changes.
     */
    private int selectedIndex = -1;

    public WeiShiTabLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public WeiShiTabLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WeiShiTabLayout(Context context) {
        this(context, null);
    }

    public interface TabSelectListener {
        /**
         * Called to notify that tab changes
         * @param selected the newly selected tab
         * @param index the index of the newly selected tab
         */
        void onTabSelected(View selected, int index);
    }

    public final void setTabSelectListener(TabSelectListener listener) {
        tabSelectListener = listener;
    }

    /**
     * Change the source of this tab layout. Remove all children and re-create
     * them using inflater.
     *
     * @param tabs new source.
     */
    public final void setTabs(ArrayList<TabInfo> tabs) {
        // Clears the children and the whole selection before rebuilding. Afterwards no tab is
        // selected, and the listener fires for the next selection even if that is index 0 again.
        tabLinear.removeAllViewsInLayout();
        selectedTab = null;
        setSelectedView((View) null);
        int total = tabs == null ? 0 : tabs.size();
        selectedIndex = -1;
        if (tabs == null || total == 0) {
            tabCount = 0;
            return;
        }

        tabCount = total;
        for (int i = 0; i < total; i++) {
            TabInfo tab = tabs.get(i);
            // Inflated with tabLinear as parent for its layout params but attached only by addView
            // below. Each tab carries its TabInfo as its tag and reports key, focus and click
            // events to this layout.
            TextView child = (TextView) inflater.inflate(R.layout.weishi_tag_item_view,
                    tabLinear, false);
            child.setText(tab.name);
            child.setTag(tab);
            child.setOnKeyListener(this);
            child.setOnFocusChangeListener(this);
            child.setOnClickListener(this);
            FocusViewUtil.applyFocusStyle((View) child);
            tabLinear.addView(child);
        }
    }

    /**
     * Deselects the previous tab before selecting the clicked one; a click on the current tab just
     * marks it again. Exceptions are printed and swallowed.
     */
    @Override
    public void onClick(View view) {
        try {
            if (selectedTab != null && selectedTab != view) {
                selectedTab.setSelected(false);
            }
            selectTab(view);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only key-down events move focus, and key-up returns false. A horizontal tabLinear reacts to
     * left and right, a vertical one to up and down. Other keys return false so they pass on.
     */
    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_UP) {
            return false;
        }

        boolean ret = false;

        if (tabLinear.getOrientation() == LinearLayout.HORIZONTAL) {
            if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
                ret = moveFocus(v, FOCUS_LEFT);
            } else if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
                ret = moveFocus(v, FOCUS_RIGHT);
            }
        } else {
            if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
                ret = moveFocus(v, FOCUS_UP);
            } else if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
                ret = moveFocus(v, FOCUS_DOWN);
            }
        }
        return ret;
    }

    /**
     * Focus arriving from outside leaves an existing selection untouched. Focus moving between
     * tabs deselects the old tab first, and focus on the already selected tab changes nothing. For
     * example, returning from the list to a row where tab 2 is selected keeps tab 2 selected, even
     * if a different tab took focus.
     */
    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (hasFocus) {
            View changeTab = selectedTab;
            if (focusOutsideTabs) {
                if (changeTab != null) {
                    return;
                }
            } else if (changeTab != v) {
                if (changeTab != null) {
                    changeTab.setSelected(false);
                }
            } else {
                // the already selected tab got the focus again
                return;
            }
            selectTab(v);
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        scrollBar = (HorizontalScrollView) findViewById(R.id.scroll_bar);
        scrollBar.setFocusable(false);
        scrollBar.setHorizontalFadingEdgeEnabled(true);
        scrollBar.setFadingEdgeLength(50);

        tabLinear = (LinearLayout) findViewById(R.id.tab_linear);

        setOnFocusChangeListener(this);
    }

    @Override
    public void requestChildFocus(View child, View focused) {
        // Computed before the request travels further up, from the root's current focus. An index
        // of -1 in tabLinear, which is also the result for a null focus, means focus is coming
        // from outside the tabs.
        focusOutsideTabs = tabLinear.indexOfChild(getRootView().findFocus()) < 0;
        super.requestChildFocus(child, focused);
    }

    /**
     * With no focus anywhere, tab 0 gets focus; with focus on another tab, focus moves to tab 0;
     * with focus already on tab 0, nothing happens. With focus outside the tabs, tab 0 becomes
     * selected without taking focus, unless it is already selected.
     */
    public final void focusFirstTab() {
        if (tabCount <= 0) {
            Log.w("WeiShi", "invalid tab index: 0, max index: " + tabCount);
            return;
        }

        LinearLayout linear = tabLinear;
        View rootView = getRootView();
        View focusedView = rootView.findFocus();
        if (focusedView == null) {
            View target = linear.getChildAt(0);
            target.requestFocus();
        } else {
            int currentIndex = linear.indexOfChild(focusedView);
            if (currentIndex >= 0) {
                if (currentIndex != 0) {
                    View target = linear.getChildAt(0);
                    target.requestFocus();
                }
            } else {
                boolean selected = selectedIndex == 0;
                if (selected) {
                    return;
                }
                View tabSelected = selectedTab;
                if (tabSelected != null) {
                    tabSelected.setSelected(false);
                }
                selectTab(linear.getChildAt(0));
            }
        }
    }

    /**
     * Selects the given tab. Calls listener with index of the tab when the
     * selected index changes.
     */
    private void selectTab(View view) {
        selectedTab = view;
        view.setSelected(true);
        setSelectedView(view);
        int index = tabLinear.indexOfChild(view);
        // Selecting the same index again marks the view but does not call the listener, so
        // selecting tab 2 twice notifies once.
        if (index != selectedIndex) {
            selectedIndex = index;
            if (tabSelectListener != null) {
                tabSelectListener.onTabSelected(view, index);
            }
        }
    }

    /**
     * Always returns true, so the key is consumed while the layout is animating, when no next view
     * exists, or when the next view lies outside this layout. A press past the last tab therefore
     * keeps focus here. The focus sound plays only when the focus request succeeds.
     */
    private boolean moveFocus(View curView, int focusDirection) {
        boolean isAnimating = isAnimating();
        boolean handled = true;
        if (!isAnimating) {
            View nextView = focusSearch(curView, focusDirection);
            if (nextView != null && SmoothFocusHelper.isChildOf(this, nextView)) {
                boolean handle = nextView.requestFocus(focusDirection);
                if (handle) {
                    int soundConstant = SoundEffectConstants.getContantForFocusDirection(
                            focusDirection);
                    playSoundEffect(soundConstant);
                }
            }
        }
        return handled;
    }
}
