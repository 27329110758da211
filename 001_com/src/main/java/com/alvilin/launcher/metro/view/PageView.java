/*
 * Lays out a page's items as ItemViews in a two-row flow inside a RelativeLayout and draws a focus
 * frame around the focused item. setPage always stores the latest data in pendingPage; while
 * paused it only marks a refresh, and setPaused replays it once active. When active it compares
 * with currentPage and either rebinds, adds and removes item views, or only moves the lower row
 * when the cell height changes, then applies padding and header sizes. Focus changes drive the
 * frame: requestChildFocus sizes it and lifts the item to the top of the drawing order, and
 * onFocusChange shows or hides it around the item animations.
 */
package com.alvilin.launcher.metro.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorListenerAdapter;
import com.alvilin.ui.ViewScaler;
import com.alvilin.launcher.model.ItemData;
import com.alvilin.launcher.model.Page;
import com.alvilin.livevideo.R;

import java.util.ArrayList;
import java.util.List;

public class PageView extends RelativeLayout implements View.OnFocusChangeListener {
    
    /**
     * 子item的间距
     */
    private final int itemSpacing = ViewScaler.scaleWidth(6);

    private final float scale = 0;

    /**
     * Whether dispatchDraw paints the focus frame, and whether an item holds focus; both are
     * written from focus callbacks and animation listeners.
     */
    volatile boolean showFocus = false;
    volatile boolean hasFocus = false;
    /**
     * Cursors of the top row and the lower row, shared by the bindItem calls of one rebuild and
     * reset at its start.
     */
    private final Point layoutCursor = new Point(0, 0);
    private final Point rowCursor = new Point(0, 0);

    /**
     * currentPage describes what is laid out; pendingPage holds the most recent data passed to
     * setPage, laid out or not.
     */
    private Page currentPage = new Page();
    private Page pendingPage = new Page();

    /**
     * Child index of the focused item, or -1; that child moves to the end of the drawing order.
     */
    private int focusedIndex = -1;
    private boolean paused = false;
    private boolean pendingRefresh = false;
    private boolean firstPage = true;
    protected ViewGroup contentContainer;
    protected View headerView;

    private ArrayList<FocusListener> listeners;
    private ArrayList<Refreshable> refreshables;

    // message 1 shows the focus drawable
    private Handler focusHandler = new Handler() {
        @Override
        public final void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    showFocus = true;
                    invalidate();
                    break;
                default:
                    break;
            }
        }
    };

    public PageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Lets getChildDrawingOrder decide the order, and lets the frame and grown items draw into
        // the padding.
        setChildrenDrawingOrderEnabled(true);
        setClipToPadding(false);
        focusDrawable = context.getResources().getDrawable(R.drawable.launcher_item_focused);
        // The frame's padding is read once and used to push the frame out past each focused item.
        focusDrawable.getPadding(paddingRect);
        setOnFocusChangeListener(this);
    }

    public PageView(Context context) {
        this(context, null, 0);
    }

    public PageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    @Override
    protected int getChildDrawingOrder(int childCount, int i) {
        // Swaps the focused child with the last slot so it draws on top, e.g. 5 children with
        // index 1 focused draw as 0, 4, 2, 3, 1.
        if (focusedIndex >= 0 && focusedIndex < childCount) {
            if (i == childCount - 1) {
                i = focusedIndex;
            } else if (i == focusedIndex) {
                i = childCount - 1;
            }
        }
        return i;
    }

    @Override
    public void requestChildFocus(View child, View focused) {
        super.requestChildFocus(child, focused);
        focusedIndex = indexOfChild(child);

        if (child != null && child instanceof ItemView) {
            Rect bounds = itemRect;
            child.getDrawingRect(bounds);
            offsetDescendantRectToMyCoords(child, bounds);
            Rect padding = paddingRect;

            float newLeft = bounds.left - padding.left + child.getPaddingLeft();
            float newTop = bounds.top - padding.top + child.getPaddingTop();
            float newWidth = bounds.width() + padding.left + padding.right - child.getPaddingLeft() - child.getPaddingRight();
            float newHeight = bounds.height() + padding.top + padding.bottom - child.getPaddingTop() - child.getPaddingBottom();
            final float factor = 1.1f - 1;
            float sx = newWidth * factor / 2;
            float sy = newHeight * factor / 2;

            // The frame ends up at newRect, set last: the child's rect grown by 5% of its width
            // and height on each side plus the frame's padding. E.g. a 200x100 child at (0,0) with
            // padding 10 all round gives about -20, -15, 220, 115.
            float scaleX = bounds.width() * factor / 2;
            float scaleY = bounds.height() * factor / 2;

            Rect newRect = new Rect();
            newRect.left = (int) (bounds.left - scaleX - paddingRect.left);
            newRect.top = (int) (bounds.top - scaleY - paddingRect.top);
            newRect.right = (int) (bounds.right + scaleX + paddingRect.right);
            newRect.bottom = (int) (bounds.bottom + scaleY + paddingRect.bottom);

            Drawable fd = focusDrawable;
            fd.setAlpha(255);
            fd.setBounds((int) (newLeft - sx), (int) (newTop - sy), (int) (newLeft + (newWidth + sx)), (int) (newTop + (newHeight + sy)));
            fd.setBounds(newRect);
        }
        invalidate();
    }

    private Rect paddingRect = new Rect();
    private Rect itemRect = new Rect();

    private Drawable focusDrawable;

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        // Drawn after the children so the frame overlays them.
        if (showFocus) {
            focusDrawable.draw(canvas);
        }
    }

    @Override
    public void addView(View child, int index, android.view.ViewGroup.LayoutParams params) {
        // Both ways of adding a child register this view as focus listener on item views, so every
        // ItemView reports to onFocusChange.
        if (child instanceof ItemView) {
            child.setOnFocusChangeListener(this);
        }
        super.addView(child, index, params);
    }

    @Override
    protected boolean addViewInLayout(View child, int index, android.view.ViewGroup.LayoutParams params, boolean preventRequestLayout) {
        if (child instanceof ItemView) {
            child.setOnFocusChangeListener(this);
        }
        return super.addViewInLayout(child, index, params, preventRequestLayout);
    }

    /**
     * 该方法返回true表示此PageView是活跃的，可以与用户交互 默认返回true
     */
    private boolean isActive() {
        return !paused;
    }

    protected static boolean isFocusLocked() {
        return false;
    }

    protected static int getFocusIndex() {
        return 0;
    }

    protected static void clearState() {
        return;
    }

    /**
     * paused is set before the check, so unpausing with data held back lays out pendingPage right
     * away.
     */
    final void setPaused(boolean paused) {
        stopListeners();
        this.paused = paused;
        if (isActive() && pendingRefresh) {
            setPage(pendingPage);
        }
    }

    final void refreshFocus() {
        stopRefreshables();
    }

    final void setPage(Page page) {
        // The newest data is always kept, so a paused page can lay it out later.
        pendingPage.copyFrom(page);
        if (!isActive()) {
            pendingRefresh = true;
        } else {
            Page oldPage = currentPage;
            // Different items: rebind. Same items but another layout: move the lower row only.
            // Either way padding and header are applied below.
            if (!oldPage.sameItems(page)) {
                pendingRefresh = false;
                // Only the listener lists are dropped here; item views stay to be rebound.
                clearPage(false);
                Point lp = layoutCursor;
                Point column = rowCursor;
                // The top row starts at y 0, the lower row at y cellHeight.
                lp.set(0, 0);
                column.set(0, page.cellHeight);
                List<ItemData> items = page.getItemDataList();
                int newCount = items.size();
                int oldCount = getChildCount();
                // Existing item views are reused in order; every child is expected to be an
                // ItemView.
                if (newCount >= oldCount) {
                    int i = 0;
                    // Rebind
                    for (; i < oldCount; i++) {
                        bindItem((ItemView) getChildAt(i), items.get(i));
                    }
                    // Add
                    for (; i < newCount; i++) {
                        bindItem(null, items.get(i));
                    }
                } else {
                    int i = 0;
                    // Rebind
                    for (; i < newCount; i++) {
                        bindItem((ItemView) getChildAt(i), items.get(i));
                    }
                    // Remove
                    for (i = oldCount - 1; i >= newCount; i--) {
                        View childView = getChildAt(i);
                        if (childView.hasFocus() && newCount > 0) {
                            getChildAt(newCount - 1).requestFocus();
                        }
                        ((ItemView) childView).clearItemData();
                        removeViewAt(i);
                    }
                }
                invalidate();
                requestLayout();
                stopListeners();
                scheduleRefresh();
                // Recorded only after binding, so the next call compares against what is now laid
                // out.
                oldPage.copyLayout(page);
                oldPage.copyItems(page);
            } else if (!oldPage.sameLayout(page)) {
                pendingRefresh = false;
                // Lower-row items shift by the change in cell height, e.g. from 300 to 320 a top
                // margin of 306 becomes 326.
                int deltaRight = page.cellHeight - oldPage.cellHeight;
                final int n = getChildCount();
                for (int i = 0; i < n; i++) {
                    View child = getChildAt(i);
                    RelativeLayout.LayoutParams params = (LayoutParams) child.getLayoutParams();
                    // The margins move with the padding set below; only the lower row (top margin
                    // not 0) follows the cell height.
                    if (params.topMargin != 0) {
                        params.topMargin += deltaRight;
                    }
                    child.setLayoutParams(params);
                }
                invalidate();
                requestLayout();
                scheduleRefresh();
                oldPage.copyLayout(page);
            }
            // Applied on every active call, also when neither items nor layout changed.
            setPadding(page.marginLeft, page.marginTop, page.marginLeft, 0);
            firstPage = page.gap == 0;
            View head = headerView;
            if (head != null) {
                android.view.ViewGroup.LayoutParams params = head.getLayoutParams();
                // The header's height comes from paddingTop, its side and vertical padding from
                // paddingRight and paddingBottom.
                params.height = page.paddingTop;
                head.setLayoutParams(params);
                head.setPadding(page.paddingRight, page.paddingBottom, page.paddingRight, page.paddingBottom);
            }
        }
    }

    /**
     * Always drops the registered listeners and refreshables; completely also clears the items of
     * both pages, removes every item view without a layout pass and empties the content container.
     */
    final void clearPage(boolean completely) {
        if (listeners != null) {
            stopListeners();
            listeners.clear();
        }
        if (refreshables != null) {
            stopRefreshables();
            refreshables.clear();
        }
        if (completely) {
            pendingPage.clearItems();
            currentPage.clearItems();
            removeAllViewsInLayout();
            if (contentContainer != null) {
                contentContainer.removeAllViews();
            }
        }
    }

    final void setContentContainer(ViewGroup container) {
        contentContainer = container;
    }

    private void stopListeners() {
        if (listeners != null) {
            for (@SuppressWarnings("unused")
            FocusListener l : listeners) {
            }
        }
    }

    private void stopRefreshables() {
        if (refreshables != null) {
            for (@SuppressWarnings("unused")
            Refreshable r : refreshables) {
            }
        }
    }

    private final void scheduleRefresh() {
        // Runs after the current message, and only while the view has a parent.
        postDelayed(new Runnable() {
            public final void run() {
                View scroller = (View) getParent();
                if (scroller != null) {
                    final int leftEdge = scroller.getScrollX();
                    final int rightEdge = leftEdge + scroller.getWidth() - scroller.getScrollX();
                    refreshFocus();
                }
            }
        }, 0);
    }

    /**
     * Reuses itemView when given, else creates and adds a new one; layoutItem advances the shared
     * cursors, so items must be bound in list order.
     */
    private void bindItem(ItemView itemView, ItemData data) {
        // Item View
        if (itemView != null) {
            itemView.setItemData(data);
            itemView.hasFocus();
            itemView.setLayoutParams(layoutItem(data, layoutCursor, rowCursor));
        } else {
            itemView = new ItemView(getContext());
            itemView.setItemData(data);
            itemView.setLayoutParams(layoutItem(data, layoutCursor, rowCursor));
            addView(itemView);
        }
        // Content
        View contentView = data.createView(getContext());
        if ( contentView instanceof FocusListener) {
            FocusListener focusListener = (FocusListener) contentView;
            if (listeners == null) {
                listeners = new ArrayList<FocusListener>();
            }
            if (!listeners.contains(focusListener)) {
                listeners.add(focusListener);
            }
        }
        if (contentView instanceof Refreshable) {
            Refreshable refreshable = (Refreshable) contentView;
            if (refreshables == null) {
                refreshables = new ArrayList<Refreshable>();
            }
            if (!refreshables.contains(refreshable)) {
                refreshables.add((Refreshable) contentView);
            }
        }
    }

    /**
     * An item goes to the top row while the top cursor is not ahead of the lower one, else below;
     * items taller than the top row also push the lower cursor so nothing is placed under them.
     */
    private final RelativeLayout.LayoutParams layoutItem(ItemData data, Point lp, Point column) {
        // 处理前后矛盾的情况
        if (Math.abs(lp.x - column.x) < 5) {
            // Cursors within 5 px are snapped to the larger so the rows stay aligned.
            lp.x = column.x = Math.max(lp.x, column.x);
        }
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(data.width, data.height);
        // E.g. cell height 300, spacing 6, 400x294 items: A goes to (0,0) and the top cursor moves
        // to 406; B goes below at (0,306) and the lower cursor moves to 406; C, with both cursors
        // equal, returns to the top row at 406.
        if (lp.x <= column.x) {
            params.leftMargin = lp.x;
            params.topMargin = lp.y;
            lp.x += data.width + itemSpacing;
            if (lp.y + data.height > column.y) {
                column.x += data.width + itemSpacing;
            }
        } else {
            params.leftMargin = column.x;
            params.topMargin = column.y + itemSpacing;
            column.x += data.width + itemSpacing;
        }
        return params;
    }

    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        if (view instanceof ItemView) {
            Log.d("focus", "~~~~~~~~~~~hasFocus=" + hasFocus);
            this.hasFocus = hasFocus;
            ItemView itemView = (ItemView) view;
            if (hasFocus) {
                // The frame appears when the enter animation starts, unless focus was lost
                // meanwhile, and is hidden when it ends.
                itemView.playEnterAnimation(new AnimatorListenerAdapter() {

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        showFocus = false;
                    }

                    @Override
                    public void onAnimationStart(Animator animation) {
                        if (PageView.this.hasFocus) {
                            showFocus = true;
                            invalidate();
                        }
                    }
                });
            } else {
                // Losing focus hides the frame at once.
                showFocus = false;
                invalidate();
                itemView.playFocusAnimation();
            }
        }
    }
    
    /**
     * Marker type with no methods; content views implementing it are collected by bindItem.
     */
    public interface FocusListener {

    }

    public interface Refreshable {

    }
}
