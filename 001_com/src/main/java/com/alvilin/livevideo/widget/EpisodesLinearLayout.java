/*
 * A focusable strip of episode or range items kept in a CycleScrollView child. It tracks which
 * child is selected, passes focus changes on to an outside listener, and turns D-pad and enter
 * keys into selection-listener callbacks and focus moves. onFinishInflate must run before the
 * other methods, because scrollView is looked up there and is used without null checks.
 * requestChildFocus records whether focus arrived from outside the list, and onFocusChange reads
 * that flag. Items come either from setItems, which inflates TextViews tagged with their index, or
 * from adapters that setEpisodes and setRanges build over the scroll view.
 */
package com.alvilin.livevideo.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.SoundEffectConstants;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alvilin.common.api.impl.types.Episode;
import com.alvilin.common.api.impl.types.PageResult;
import com.alvilin.base.util.Logger;
import com.alvilin.common.widget.FocusHighlighter;
import com.alvilin.common.widget.SmoothFocusLayout;
import com.alvilin.ui.ViewScaler;
import com.alvilin.livevideo.R;
import com.alvilin.livevideo.adapter.CycleScrollAdapter;

import java.util.List;

public class EpisodesLinearLayout extends SmoothFocusLayout implements
        View.OnFocusChangeListener, View.OnKeyListener {
    private static final String TAG = "EpisodesLayout";
    private CycleScrollView scrollView;
    /**
     * Set in requestChildFocus and read in onFocusChange to choose between first-entry selection
     * and in-list moves.
     */
    private boolean focusFromOutside = false;
    /**
     * Upper bound used by selectIndex. It is zero after an empty setItems and is not always equal
     * to the child count (see setPage).
     */
    private int itemCount;
    private int itemLayoutRes = R.layout.episode_item;
    private OnSelectionListener selectionListener;
    private int itemWidth;
    private OnFocusChangeListener externalFocusListener;
    /**
     * -1 means nothing is selected. selectView compares against it so onItemSelected fires only
     * when the index really changes.
     */
    private int selectedIndex;
    private View selectedView;
    private int page;
    private LayoutInflater inflater;
    /**
     * Passed to the listener in onKey, where a bare this would refer to the layout anyway; it is
     * just a stored reference to this view.
     */
    EpisodesLinearLayout self = this;

    public interface OnSelectionListener {
        public void onItemSelected(EpisodesLinearLayout view, View item, int index, int page);

        public void onItemClick(EpisodesLinearLayout episodesLinearLayout);

        public void onLeftEdge(EpisodesLinearLayout episodesLinearLayout,
                int focusedIndex, int page);

        public void onRightEdge(EpisodesLinearLayout episodesLinearLayout,
                int focusedIndex, int page);
    }

    public EpisodesLinearLayout(Context context) {
        this(context, null, 0);
    }

    public EpisodesLinearLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public EpisodesLinearLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Runs before the super call: the flag becomes true when the view that findFocus reports from
     * the root is not a direct child of the scroll view. indexOfChild returns -1 for such a view,
     * and also for a null one.
     */
    @Override
    public void requestChildFocus(View child, View focused) {
        focusFromOutside = scrollView
                .indexOfChild(getRootView().findFocus()) < 0;
        super.requestChildFocus(child, focused);
    }

    /**
     * The key and focus listeners go on the scroll view, not on this layout. Focus and key events
     * from the list therefore arrive in onFocusChange and onKey below.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        scrollView = (CycleScrollView) findViewById(R.id.item_linear);
        scrollView.setOnFocusChangeListener(this);
        scrollView.setOnKeyListener(this);
    }

    public final void setSelectionListener(OnSelectionListener listener) {
        selectionListener = listener;
    }

    /**
     * Overridden so a caller's listener is not attached to this layout. It is stored and called
     * from onFocusChange for both focus loss and focus gain.
     */
    @Override
    public void setOnFocusChangeListener(OnFocusChangeListener listener) {
        externalFocusListener = listener;
    }

    /**
     * Rebuilds the list and clears selection, focus target and selectedIndex on every call. Null
     * or empty titles leave itemCount at 0 and return before layout is re-enabled. Each item is
     * made non-focusable and tagged with its position, and itemWidth overrides the inflated width
     * only when positive. For example, three titles give tags 0, 1 and 2 and itemCount 3.
     */
    public final void setItems(List<String> titles, int page) {
        LinearLayout layout = scrollView;
        int count = titles != null ? titles.size() : 0;
        this.page = page;
        layout.removeAllViewsInLayout();
        selectedView = null;
        setFocusTarget(null);
        selectedIndex = -1;
        if (titles == null || count == 0) {
            itemCount = 0;
            return;
        }
        scrollView.setLayoutEnabled(true);
        itemCount = count;
        for (int i = 0; i < count; i++) {
            String title = (String) titles.get(i);
            TextView itemView = (TextView) inflater.inflate(itemLayoutRes,
                    scrollView, false);
            itemView.setFocusable(false);
            itemView.setFocusableInTouchMode(false);
            itemView.setText(title);
            itemView.setTag(Integer.valueOf(i));
            if (itemWidth > 0) {
                itemView.getLayoutParams().width = itemWidth;
            }
            layout.addView(itemView);
        }
        ViewScaler.scaleChildrenHeightOnly(scrollView);
    }

    /**
     * Resets selection for a new page without touching the children. itemCount drops one below the
     * child count once the children reach the scroll view's visible count. With 10 visible, 5
     * children give 5, but 10 or 11 children give 9 or 10.
     */
    public final void setPage(int page) {
        clearSelectedStates();
        selectedView = null;
        setFocusTarget(null);
        this.page = page;
        int count = scrollView.getChildCount();
        selectedIndex = -1;
        if (count > 0) {
            itemCount = count < scrollView.getVisibleCount() ? count : count - 1;
        }
    }

    public final void setItemLayout(int layoutRes) {
        itemLayoutRes = layoutRes;
    }

    /**
     * Handles three cases. On focus loss it only forwards to the outside listener. On entry from
     * outside with nothing selected, the first child, if there is one, becomes selected, and an
     * AlphaTextView argument has its animation locked first. On entry from outside with an
     * existing selection, that selection is kept and only the lock is applied. A move inside the
     * list deselects the old view and selects the new one.
     */
    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        Logger.d(TAG, "onFocusChange hasFocus = " + hasFocus
                + "; mFocusFromOutside = " + focusFromOutside);
        if (!hasFocus) {
            if (externalFocusListener != null) {
                externalFocusListener.onFocusChange(view, hasFocus);
            }
            return;
        }
        View selView = selectedView;
        if (focusFromOutside) {
            if (selView == null) {
                if (scrollView.getChildCount() > 0) {
                    if (view instanceof AlphaTextView) {
                        ((AlphaTextView) view).lockAnimation();
                    }
                    view = scrollView.getChildAt(0);
                }
                selectView(view);
            } else if (selView != view) {
                if (view instanceof AlphaTextView) {
                    ((AlphaTextView) view).lockAnimation();
                }
            }
        } else if (selView != view) {
            if (selView != null) {
                selView.setSelected(false);
            }
            selectView(view);
        }
        postInvalidate();
        if (externalFocusListener != null) {
            externalFocusListener.onFocusChange(view, hasFocus);
        }
    }

    /**
     * Clears the selected state on every child, then marks this one and makes it the focus target.
     * Selecting the same child twice fires onItemSelected once, because the second call finds pos
     * equal to selectedIndex. canCallback false updates the index silently.
     */
    private void selectView(View view, boolean canCallback) {
        clearSelectedStates();
        selectedView = view;
        view.setSelected(true);
        setFocusTarget(view);
        int pos = scrollView.indexOfChild(view);
        if (pos != selectedIndex) {
            selectedIndex = pos;
            if (selectionListener != null && canCallback) {
                selectionListener.onItemSelected(this, view, pos, page);
            }
        }
    }

    private void selectView(View view) {
        selectView(view, true);
    }

    /**
     * Returns true, consuming the key, while a smooth focus move is running. It returns false only
     * when the view is not a direct child of this layout, so the key goes on to other handlers. If
     * the next focus lies outside the FocusHighlighter area, the key is consumed without moving.
     * The sound plays only when requestFocus succeeded.
     */
    private boolean moveFocus(View view, int direction) {
        if (isFocusMoving()) {
            return true;
        }
        boolean inTabArea = false;
        int childCount = getChildCount();
        for (int i = 0; i < childCount; i++) {
            if (getChildAt(i) == view) {
                inTabArea = true;
                break;
            }
        }
        if (!inTabArea) {
            return false;
        }
        boolean handled = false;
        View nextFocus = focusSearch(view, direction);
        if (nextFocus != null) {
            if (!FocusHighlighter.containsView(this, nextFocus)) {
                return true;
            }
            handled = nextFocus.requestFocus(direction);
        }
        if (handled) {
            playSoundEffect(SoundEffectConstants
                    .getContantForFocusDirection(direction));
        }
        return true;
    }

    /**
     * Key-up events trigger onItemClick for enter or centre and then return false. Key-down left
     * and right call the edge callbacks on every press, whatever the position, before moving.
     * Right consumes the key without moving when no child follows selectedIndex: with 5 children
     * and index 4, 4 < 4 fails and true is returned. With index -1, child 0 is the next one.
     */
    @Override
    public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
        boolean handled = true;
        boolean actionUp = keyEvent.getAction() == KeyEvent.ACTION_UP;
        if (actionUp) {
            if ((keyCode == KeyEvent.KEYCODE_ENTER
                    || keyCode == KeyEvent.KEYCODE_DPAD_CENTER)
                    && selectionListener != null) {
                selectionListener.onItemClick(self);
            }
            handled = false;
        } else if (scrollView.getOrientation() == LinearLayout.HORIZONTAL) {
            if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
                if (selectionListener != null) {
                    selectionListener.onLeftEdge(self, selectedIndex, page);
                }
                return moveFocus(view, View.FOCUS_LEFT);
            } else if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
                if (selectionListener != null) {
                    selectionListener.onRightEdge(self, selectedIndex, page);
                }
                View nextChild = null;
                if (selectedIndex < scrollView.getChildCount() - 1) {
                    nextChild = scrollView.getChildAt(selectedIndex + 1);
                }
                return nextChild != null ? moveFocus(view, View.FOCUS_RIGHT)
                        : true;
            } else if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
                // Searches from this layout rather than from the pressed view. If nothing is
                // found, the key falls through as unhandled.
                View focusedView = focusSearch(View.FOCUS_UP);
                if (focusedView != null) {
                    focusedView.requestFocus();
                    return true;
                }
            }
            handled = false;
        } else {
            if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
                return moveFocus(view, View.FOCUS_UP);
            } else if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
                return moveFocus(view, View.FOCUS_DOWN);
            }
            handled = false;
        }
        return handled;
    }

    /**
     * Bounds are checked against itemCount, not the child count. With requestFocus, the method
     * returns early in two cases: when nothing in the window has focus, or when focus is already
     * inside the list. In both, selection is left to onFocusChange. Only focus held outside the
     * list falls through to the explicit selectView below.
     */
    public final void selectIndex(int index, boolean requestFocus,
            boolean canCallback) {
        if (index < 0 || index >= itemCount) {
            Log.w(TAG, "invalid tab childIndex: " + index + ", max index: "
                    + itemCount + "; mCurrentIndex = " + selectedIndex);
            return;
        }
        LinearLayout layout = scrollView;
        if (requestFocus) {
            View focusedView = getRootView().findFocus();
            if (focusedView == null) {
                layout.getChildAt(index).requestFocus();
                return;
            }
            int focusedIndex = layout.indexOfChild(focusedView);
            if (focusedIndex >= 0) {
                if (focusedIndex != index) {
                    layout.getChildAt(index).requestFocus();
                }
                return;
            }
            View child = layout.getChildAt(index);
            if (child != null) {
                child.requestFocus();
            }
        }
        if (selectedIndex != index) {
            if (selectedView != null) {
                selectedView.setSelected(false);
            }
            View child = layout.getChildAt(index);
            if (child != null) {
                selectView(child, canCallback);
            }
        }
    }

    /**
     * Inverts the selected highlight. Consuming touch clears the selected state of the current
     * view, and releasing touch restores it.
     */
    public final void setConsumeTouch(boolean consume) {
        if (selectedView != null) {
            selectedView.setSelected(!consume);
            postInvalidate();
        }
        scrollView.setTouchConsumed(consume);
    }

    /**
     * selectedIndex is left as it was, so a later selectView of the same index will not fire
     * onItemSelected.
     */
    public final void clearSelection() {
        selectedView = null;
        if (scrollView.getFocusedChild() != null) {
            scrollView.clearChildFocus(selectedView);
        }
    }

    /**
     * The focus target is cleared before the scroll view reloads items, so no view from the old
     * page stays as the target.
     */
    public final void updateItem(int page, int adapterCount) {
        setFocusTarget(null);
        scrollView.updateAdapterItem(page, adapterCount);
    }

    public final boolean isTouchConsumed() {
        return scrollView.isTouchConsumed();
    }

    /**
     * The adapter is built over the scroll view and not kept in this class; appendItems reaches it
     * again through scrollView.getAdapter().
     */
    public final void setEpisodes(PageResult<Episode> episodes, final int position,
            int async, int count) {
        new EpisodeAdapter(episodes, scrollView, getContext(), async, count,
                position);
    }

    public final void setRanges(List<String> titles, int fetchPre,
            int async) {
        new EpisodeRangeAdapter(titles, scrollView, getContext(), fetchPre,
                async);
    }

    public final void appendItems(Object episode) {
        scrollView.getAdapter().appendItems(episode);
    }

    public final void setScrollListener(CycleScrollView.CycleScrollListener listener) {
        scrollView.setListener(listener);
    }

    public final void setLayoutEnabled(boolean enabled) {
        scrollView.setLayoutEnabled(enabled);
    }

    /**
     * True only for direct children of the scroll view, not for deeper descendants.
     */
    public final boolean isInList(View view) {
        return view.getParent() == scrollView;
    }

    public final void setItemWidth(int width) {
        itemWidth = width;
    }

    /**
     * Shows each Episode by its episode field as text, both when creating a view and when binding
     * a reused one.
     */
    final class EpisodeAdapter extends CycleScrollAdapter {

        public EpisodeAdapter(List<Episode> items,
                CycleScrollView<Episode> scrollView, Context context,
                int async, int count, final int position) {
            super(items, scrollView, context, async, count, position);

        }

        @Override
        public final View createItemView(Object item, ViewGroup parent) {
            Episode eps = (Episode) item;
            TextView itemView = (TextView) layoutInflater.inflate(
                    R.layout.episode_item, parent, false);
            itemView.setText(String.valueOf(eps.episode));
            return itemView;
        }

        @Override
        public final void bindItemView(View view, Object item) {
            Episode epi = (Episode) item;
            TextView textView = (TextView) view;
            textView.setText(String.valueOf(epi.episode));
        }
    }

    /**
     * Shows range strings as given, using the range item layout. Create and bind set the same
     * text.
     */
    final class EpisodeRangeAdapter extends CycleScrollAdapter {

        public EpisodeRangeAdapter(List items,
                CycleScrollView scrollView, Context context,
                int async, int count) {
            super(items, scrollView, context, async, count, 11);
        }

        @Override
        public final View createItemView(Object item, ViewGroup parent) {
            String range = (String) item;
            TextView textView = (TextView) layoutInflater.inflate(
                    R.layout.episode_range_item, parent, false);
            textView.setText(range);
            return textView;
        }

        @Override
        public final void bindItemView(View view, Object item) {
            String range = (String) item;
            TextView textView = (TextView) view;
            textView.setText(range);
        }
    }

    /**
     * Affects only the views' selected state. selectedView and selectedIndex are left unchanged.
     */
    public final void clearSelectedStates() {
        LinearLayout layout = scrollView;
        int childCount = layout.getChildCount();
        for (int i = 0; i < childCount; i++) {
            layout.getChildAt(i).setSelected(false);
        }
    }

    /**
     * Sets the state directly, without clearing other children and without calling the selection
     * listener. Positions at or past the child count are ignored.
     */
    public final void markSelected(int pos) {
        if (scrollView.getChildCount() > pos) {
            View selectView = scrollView.getChildAt(pos);
            selectView.setSelected(true);
            this.selectedView = selectView;
            this.selectedIndex = pos;
            setFocusTarget(selectView);
        }
    }

    public final int getPage() {
        return page;
    }

    public final View getActiveView() {
        return scrollView.getActiveView();
    }

}
