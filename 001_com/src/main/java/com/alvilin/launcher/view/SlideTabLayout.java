/*
 * Shows a strip of focusable tab views, one per Page, inside the tab_linear LinearLayout, and
 * tracks which tab is selected. setPages builds the tabs, and updatePage, removePage and
 * insertPage keep the page list, the child views, tabCount and selectedIndex in step by index.
 * Selection follows focus: each tab sends its focus changes and key presses back here,
 * onFocusChange marks the focused tab, and updateSelectedTab reports index changes to the
 * TabChangeListener. onFinishInflate must run before any other call, because tabContainer is
 * assigned only there.
 */
package com.alvilin.launcher.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.alvilin.base.util.StringUtils;
import com.alvilin.common.widget.SmoothFocusHelper;
import com.alvilin.launcher.model.Page;
import com.alvilin.livevideo.R;

import java.util.ArrayList;
import java.util.List;

public class SlideTabLayout extends SmoothFocusLayout implements View.OnClickListener,
        View.OnFocusChangeListener, View.OnKeyListener {
    /**
     * Parent of the tab views; child index i is the view for pages.get(i).
     */
    private LinearLayout tabContainer;
    private TabChangeListener tabListener;

    private List<Page> pages;

    /**
     * Recomputed on every requestChildFocus: true when the window's focused view at that moment is
     * not a direct child of tabContainer.
     */
    private boolean focusOutsideTabs = false;
    /**
     * -1 until setPages runs, then the number of tabs; removePage and insertPage keep it in step,
     * and selectTab checks bounds against it.
     */
    private int tabCount = -1;
    /**
     * Child index of the selected tab, or -1 for none.
     */
    private int selectedIndex = -1;
    private View selectedTab;

    private LayoutInflater inflater;

    public SlideTabLayout(Context context) {
        this(context, null);
    }

    public SlideTabLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SlideTabLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        tabContainer = (LinearLayout) findViewById(R.id.tab_linear);
    }

    /**
     * indexOfChild returns -1 for any view that is not a direct tab child, including a null focus.
     */
    @Override
    public void requestChildFocus(View child, View focused) {
        View focus = getRootView().findFocus();
        focusOutsideTabs = tabContainer.indexOfChild(focus) < 0;
        super.requestChildFocus(child, focused);
    }

    public interface TabChangeListener {
        public void onTabChanged();
    }

    /**
     * Only one listener is kept; passing null stops the callbacks.
     */
    public final void setTabListener(TabChangeListener listener) {
        tabListener = listener;
    }

    /**
     * Keeps the caller's list itself, so updatePage, removePage and insertPage change that list
     * too. Selection and the focus view are reset first; a null or empty list leaves no tabs and
     * tabCount 0, a null one kept as a new empty list.
     */
    public final void setPages(List<Page> pages) {
        LinearLayout container = tabContainer;
        int newCount = pages == null ? 0 : pages.size();

        this.pages = pages == null ? new ArrayList<Page>() : pages;

        // Old tabs are removed first so that child indexes start from 0 for the new list.
        container.removeAllViewsInLayout();
        selectedTab = null;
        setFocusView(null);
        selectedIndex = -1;

        if (pages == null || newCount == 0) {
            tabCount = 0;
            return;
        }

        tabCount = newCount;

        // Tabs are appended in list order, so child i shows pages.get(i).
        for (int i = 0; i < newCount; i++) {
            Page page = pages.get(i);
            SlideTabView itemLayout = createTabView(page);
            container.addView(itemLayout);
        }
    }

    /**
     * Replaces the page and relabels its tab only when the label differs; an index outside the
     * list or an equal label (StringUtils.isEqual) leaves both untouched, even if other Page
     * fields changed.
     */
    public final void updatePage(int index, Page page) {
        List<Page> list = pages;

        if (index < 0 || index >= list.size()) {
            return;
        }

        if (StringUtils.isEqual(page.label, list.get(index).label)) {
            return;
        }

        // This is the caller's list kept by setPages, so the change shows there too.
        list.set(index, page);

        SlideTabView tab = index >= 0 && index < tabContainer.getChildCount() ?
                (SlideTabView) tabContainer.getChildAt(index) : null;
        tab.updatePage(page);
    }

    /**
     * Selection is shifted so it still names the same tab: with selectedIndex 3, removing 1 makes
     * it 2, removing 3 clears the selection and the focus view, and removing 5 leaves it at 3.
     */
    public final void removePage(int index) {
        List<Page> list = pages;

        if (index < 0 || index >= list.size()) {
            return;
        }

        list.remove(index);
        tabCount--;
        if (index < selectedIndex) {
            selectedIndex--;
        } else if (index == selectedIndex) {
            selectedIndex = -1;
            selectedTab = null;
            setFocusView(null);
        }
        tabContainer.removeViewAt(index);
    }

    /**
     * index may equal the list size, which appends. With selectedIndex 2, inserting at 2 makes it
     * 3 and inserting at 4 leaves it at 2.
     */
    public final void insertPage(int index, Page page) {
        List<Page> list = pages;

        if (index < 0 || index > list.size()) {
            return;
        }

        list.add(index, page);
        tabCount++;
        if (index <= selectedIndex) {
            selectedIndex++;
        }
        SlideTabView itemLayout = createTabView(page);
        tabContainer.addView(itemLayout, index);
    }

    /**
     * select a tab
     * 
     * @param index
     *            selected tab
     */
    public final void selectTab(int index) {
        // Before setPages tabCount is -1, so every index fails this check and is only logged.
        if (index < 0 || index >= tabCount) {
            Log.w("TabLayout", "invalid tab index: " + index + ", max index: " + tabCount);
            return;
        }

        LinearLayout container = tabContainer;
        // If nothing has focus, the tab is focused; if another tab has focus, focus moves; if
        // focus is outside the strip, the tab is only marked selected.
        View currentFocusView = getRootView().findFocus();
        if (currentFocusView == null) {
            // Giving the tab focus leads to onFocusChange, which does the selection bookkeeping.
            container.getChildAt(index).requestFocus();
        } else {
            int currentIndex = container.indexOfChild(currentFocusView);
            if (currentIndex >= 0) {
                if (currentIndex != index) {
                    container.getChildAt(index).requestFocus();
                }
            } else {
                if (selectedIndex == index) {
                    return;
                }
                if (selectedTab != null) {
                    selectedTab.setSelected(false);
                }
                View tab = container.getChildAt(index);
                // updateSelectedTab runs before selectedIndex is assigned, so it sees a change and
                // calls the listener; assigning first would make it return early.
                updateSelectedTab(tab);
                selectedIndex = index;
                selectedTab = tab;
                selectedTab.setSelected(true);
                setFocusView(selectedTab);
            }
        }
    }

    public final int getSelectedIndex() {
        return selectedIndex;
    }

    /**
     * Focus losses are ignored; selection changes only when a tab gains focus.
     */
    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (!hasFocus) {
            return;
        }

        View lastFocusView = selectedTab;
        // When focus came from outside the strip, an existing selection is kept and v is marked
        // only if no tab was selected; moving between tabs moves the selected state to v.
        if (focusOutsideTabs) {
            if (lastFocusView == null) {
                selectedTab = v;
                v.setSelected(true);
                updateSelectedTab(selectedTab);
            }
        } else {
            if (lastFocusView != v) {
                if (lastFocusView != null) {
                    lastFocusView.setSelected(false);
                }
                v.setSelected(true);
                selectedTab = v;
                updateSelectedTab(selectedTab);
            }
        }
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        // ACTION_UP returns false so it passes on; any other action is handled below.
        if (event.getAction() == KeyEvent.ACTION_UP) {
            return false;
        }
        boolean handled = false;
        // Only the two arrows along the strip's orientation are handled; other keys, including the
        // cross-axis arrows, return false.
        int orientation = tabContainer.getOrientation();
        if (orientation == LinearLayout.HORIZONTAL) {
            switch (keyCode) {
                case KeyEvent.KEYCODE_DPAD_LEFT:
                    handled = moveFocus(v, View.FOCUS_LEFT);
                    break;

                case KeyEvent.KEYCODE_DPAD_RIGHT:
                    handled = moveFocus(v, View.FOCUS_RIGHT);
                    break;
            }
        } else {
            switch (keyCode) {
                case KeyEvent.KEYCODE_DPAD_UP:
                    handled = moveFocus(v, View.FOCUS_UP);
                    break;

                case KeyEvent.KEYCODE_DPAD_DOWN:
                    handled = moveFocus(v, View.FOCUS_DOWN);
                    break;
            }
        }
        return handled;
    }

    @Override
    public void onClick(View v) {
        v.requestFocus();
    }

    /**
     * Takes the index from the view's position in tabContainer and notifies the listener only when
     * it differs from selectedIndex.
     */
    private void updateSelectedTab(View view) {
        int selected = tabContainer.indexOfChild(view);
        if (selected == selectedIndex) {
            return;
        }

        selectedIndex = selected;
        if (tabListener != null) {
            tabListener.onTabChanged();
        }
    }

    /**
     * Returns true on every path, so the arrow is consumed even when no next view is found or it
     * lies outside this layout; while the focus drawable animates, focus is not moved.
     */
    private boolean moveFocus(View v, int direction) {
        if (isAnimating()) {
            return true;
        }

        View next = focusSearch(v, direction);
        if (next != null && SmoothFocusHelper.isChildOf(this, next)) {
            next.requestFocus(direction);
            return true;
        }
        return true;
    }

    private SlideTabView createTabView(Page page) {
        // Built here, not from launcher_tab_item, whose root is the other strip's (widget.SlideTabLayout)
        // tab; callers add the view at the index they need.
        SlideTabView itemLayout = new SlideTabView(getContext());
        itemLayout.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT));
        itemLayout.setFocusable(true);
        // This layout is both key and focus listener, so every tab's keys and focus changes reach
        // onKey and onFocusChange.
        itemLayout.bindPage(page, this, this);
        return itemLayout;
    }
}
