/*
 * A RelativeLayout that places a page's items in two rows and draws a focus frame behind the
 * focused item. setPage stores a snapshot of the page; while the view is inactive it only marks a
 * layout as pending, and setInactive re-applies the snapshot once the view is active. When the
 * items are the same and only the layout changed, children are shifted by the margin differences.
 * Otherwise existing ItemViews are rebound, new ones are added and extra ones removed. Content
 * views that implement ActiveListener or Recyclable are collected during binding and cleared by
 * clearItems.
 */
package com.alvilin.launcher.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.alvilin.base.util.Logger;
import com.alvilin.launcher.model.ItemData;
import com.alvilin.launcher.model.Page;
import com.alvilin.launcher.view.SmoothFocusLayout.StubFocusListener;
import com.alvilin.livevideo.R;

import java.util.ArrayList;
import java.util.List;

public class PageView extends RelativeLayout implements StubFocusListener {
    /**
     * cursor tracks the next free slot on the top row and limit the next free slot on the bottom
     * row; setPage resets both before any item is placed.
     */
    private final Point cursor = new Point(0, 0);
    private final Point limit = new Point(0, 0);
    
    /**
     * Measured size kept after the first measure with a valid page; -1 forces a fresh measure, and
     * setPage resets both whenever it changes the layout.
     */
    private int cachedWidth = -1;
    private int cachedHeight = -1;
    /**
     * laidOutPage records the items and layout actually applied to the children; pageSnapshot
     * holds the latest page passed to setPage, whether or not it was applied.
     */
    private Page laidOutPage = new Page();
    private Page pageSnapshot = new Page();
    
    private Drawable focusDrawable;
    /**
     * Index of the child that last requested focus, used to reorder drawing; it stays -1 until a
     * child requests focus.
     */
    private int focusedIndex = -1;
    private boolean inactive = false;
    /**
     * Set when setPage runs while the view is inactive, so that the snapshot is applied on the
     * next activation.
     */
    private boolean needsLayout = false;
    /**
     * Padding of the focus drawable, read once in the constructor; drawChild enlarges the frame by
     * it.
     */
    private Rect childPadding = new Rect();
    private Rect tempRect = new Rect();
    
    private ArrayList<Recyclable> recyclables;
    private ArrayList<ActiveListener> activeListeners;
    
    public PageView(Context context) {
        this(context, null);
    }
    
    public PageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }
    
    public PageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setChildrenDrawingOrderEnabled(true);
        focusDrawable = context.getResources().getDrawable(R.drawable.launcher_item_focused);
        focusDrawable.getPadding(childPadding);
    }
    
    @Override
    public void requestChildFocus(View child, View focused) {
        super.requestChildFocus(child, focused);
        focusedIndex = indexOfChild(child);
    }
    
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (cachedWidth == -1 || cachedHeight == -1) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            if (pageSnapshot.isValid()) {
                // The page margins are added to the measured size. The size is cached only when
                // the snapshot is valid, so measuring repeats until a valid page arrives.
                setMeasuredDimension(getMeasuredWidth() + pageSnapshot.marginLeft, getMeasuredHeight() + pageSnapshot.marginTop);
                cachedWidth = getMeasuredWidth();
                cachedHeight = getMeasuredHeight();
            }
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            // Children are still measured, but the cached size replaces the result.
            setMeasuredDimension(cachedWidth, cachedHeight);
        }
    }
    
    @Override
    protected int getChildDrawingOrder(int childCount, int i) {
        // Swaps the focused child with the last drawing slot so it is drawn on top; with 4
        // children and focus at 1, slot 3 draws child 1 and slot 1 draws child 3.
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
    protected boolean drawChild(Canvas canvas, View v, long drawingTime) {
        if (v != getFocusedChild()) {
            return super.drawChild(canvas, v, drawingTime);
        }
        
        if (v instanceof ItemView) {
            View content = ((ItemView) v).getContent();
            Rect bounds = tempRect;
            content.getDrawingRect(bounds);
            offsetDescendantRectToMyCoords(content, bounds);
            
            final Drawable result = focusDrawable;
            final Rect padding = childPadding;
            // The frame covers the content's inner area plus the drawable padding; content at x
            // 100 with content padding 4 and frame padding 10 puts the frame's left edge at 94.
            final int x = bounds.left - padding.left + content.getPaddingLeft();
            final int y = bounds.top - padding.top + content.getPaddingTop();
            final int w = bounds.width() + padding.left + padding.right - content.getPaddingLeft() - content.getPaddingRight();
            final int h = bounds.height() + padding.top + padding.bottom - content.getPaddingTop() - content.getPaddingBottom();
            
            canvas.save();
            try {
                canvas.translate(x, y);
                result.setBounds(0, 0, w, h);
                result.draw(canvas);
            } finally {
                canvas.restore();
            }
        }
        // The frame is drawn before the child, so the child paints over it.
        return super.drawChild(canvas, v, drawingTime);
    }
    
    private boolean isActive() {
        return !inactive;
    }
    
    final void setInactive(boolean inactive) {
        // Listeners are notified before the flag is stored.
        notifyListeners(inactive);
        this.inactive = inactive;
        // The snapshot is re-applied only if a setPage call was deferred while the view was
        // inactive.
        if (isActive() && needsLayout) {
            setPage(pageSnapshot);
        }
    }
    
    final void refresh() {
        releaseRecyclables();
    }
    
    final void setPage(Page page) {
        // The snapshot is copied first so the page is kept even when the layout is deferred.
        pageSnapshot.copyFrom(page);
        if (!isActive()) {
            needsLayout = true;
            return;
        }
        
        Page laidOut = this.laidOutPage;
        if (laidOut.sameItems(page)) {
            if (!laidOut.sameLayout(page)) {
                needsLayout = false;
                cachedWidth = -1;
                cachedHeight = -1;
                
                // Only the margins and cell height differ. Every child moves by the left-margin
                // change. Children whose top margin equals the old page top count as the top row
                // and move by deltaY0; the rest move by deltaY1, the shift of the bottom row's
                // start.
                int deltaX = page.marginLeft - laidOut.marginLeft;
                int deltaY0 = page.marginTop - laidOut.marginTop;
                int deltaY1 = page.marginTop + page.cellHeight - (laidOut.marginTop + laidOut.cellHeight);
                int originalY = laidOut.marginTop;
                
                int count = getChildCount();
                for (int i = 0; i < count; ++i) {
                    View child = getChildAt(i);
                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) child.getLayoutParams();
                    params.leftMargin += deltaX;
                    if (originalY == params.topMargin) {
                        params.topMargin += deltaY0;
                    } else {
                        params.topMargin += deltaY1;
                    }
                    child.setLayoutParams(params);
                }
                invalidate();
                requestLayout();
                
                scheduleRefresh();
                // Only the layout part is recorded, because the items are unchanged.
                laidOut.copyLayout(page);
            }
            return;
        }
        
        needsLayout = false;
        cachedWidth = -1;
        cachedHeight = -1;
        
        // Listeners and recyclables are dropped, but the child views are kept for rebinding.
        clearItems(false);
        
        final Point cursor = this.cursor;
        final Point limit = this.limit;
        cursor.set(page.marginLeft, page.marginTop);
        limit.set(page.marginLeft, page.marginTop + page.cellHeight);
        
        final List<ItemData> data = page.getItemDataList();
        final int currentChildCount = getChildCount();
        final int newChildCount = data.size();
        // Existing children are rebound in order, so the first min(old, new) ItemViews are reused;
        // 5 children and 3 items rebind 3 children and remove 2.
        if (newChildCount >= currentChildCount) {
            for (int i = 0; i < currentChildCount; ++i) {
                bindItem((ItemView) getChildAt(i), data.get(i));
            }
            for (int i = currentChildCount; i < newChildCount; ++i) {
                bindItem(null, data.get(i));
            }
        } else {
            for (int i = 0; i < newChildCount; ++i) {
                bindItem((ItemView) getChildAt(i), data.get(i));
            }
            for (int i = currentChildCount - 1; i >= newChildCount; --i) {
                View child = getChildAt(i);
                // If a child about to be removed holds focus, focus first moves to the last
                // remaining item.
                if (child.hasFocus() && newChildCount > 0) {
                    getChildAt(newChildCount - 1).requestFocus();
                }
                ((ItemView)child).resetStub();
                removeViewAt(i);
            }
        }
        invalidate();
        requestLayout();
        
        // The newly collected listeners receive the current inactive flag.
        notifyListeners(inactive);
        scheduleRefresh();
        laidOut.copyLayout(page);
        laidOut.copyItems(page);
    }
    
    /**
     * With cleanChildren true, the children are also removed without a layout request, as when the
     * scroller replaces or resets this view.
     */
    final void clearItems(boolean cleanChildren) {
        if (null != activeListeners) {
            notifyListeners(false);
            activeListeners.clear();
        }
        if (null != recyclables) {
            releaseRecyclables();
            recyclables.clear();
        }
        if (cleanChildren) {
            removeAllViewsInLayout();
        }
    }
    
    private void notifyListeners(boolean notification) {
        if (null != activeListeners) {
            for (final ActiveListener lst : activeListeners) {
                lst.onActiveChanged(notification);
            }
        }
    }
    
    private void releaseRecyclables() {
        if (null != recyclables) {
            for (final Recyclable recyclable : recyclables) {
            }
        }
    }
    
    private final void scheduleRefresh() {
        postDelayed(new Runnable() {
            @Override
            public final void run() {
                // Runs on a later pass of the message loop and calls refresh only while the view
                // has a parent that itself has a parent.
                final View group = (View)getParent();
                if (null != group) {
                    final View scroller = (View) group.getParent();
                    if (null != scroller) {
                        refresh();
                    }
                }
            }
        }, 0);
    }
    
    private void bindItem(ItemView itemView, ItemData data) {
        if (null != itemView) {
            itemView.bindData(data);
            // createLayoutParams advances cursor and limit, so items must be bound in page order.
            itemView.setLayoutParams(createLayoutParams(data, cursor, limit));
        } else {
            itemView = new ItemView(getContext());
            itemView.bindData(data);
            itemView.setLayoutParams(createLayoutParams(data, cursor, limit));
            addView(itemView);
        }
        
        // The content view made from the item data is checked for the ActiveListener and
        // Recyclable roles. Each list is created on first need and skips an entry already present.
        final View content = data.createView(getContext());
        if (content instanceof ActiveListener) {
            ActiveListener listener = (ActiveListener) content;
            ArrayList<ActiveListener> listeners = this.activeListeners;
            if (listeners == null) {
                listeners = new ArrayList<ActiveListener>();
                activeListeners = listeners;
            }
            if (!listeners.contains(listener)) {
                listeners.add(listener);
            }
        }
        if (content instanceof Recyclable) {
            Recyclable recyclable = (Recyclable) content;
            ArrayList<Recyclable> recyclables = this.recyclables;
            if (recyclables == null) {
                recyclables = new ArrayList<Recyclable>();
                this.recyclables = recyclables;
            }
            if (!recyclables.contains(recyclable)) {
                recyclables.add(recyclable);
            }
        }
    }
    
    private static RelativeLayout.LayoutParams createLayoutParams(ItemData data, Point cursor, Point limit) {
        // snap both rows to the same x when they are nearly aligned
        if (Math.abs(cursor.x - limit.x) < 5) {
            cursor.x = limit.x = Math.max(cursor.x, limit.x);
        }
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(data.width, data.height);
        // An item goes on the top row while the top row does not reach past the bottom row, and an
        // item taller than the space down to limit.y also advances limit.x. With top 0, cell
        // height 200 and items of 300x400, 200x200 and 200x200, the items land at (0,0), (300,0)
        // and (300,200).
        if (cursor.x <= limit.x) {
            params.leftMargin = cursor.x;
            params.topMargin = cursor.y;
            cursor.x += data.width;
            if (cursor.y + data.height > limit.y) {
                limit.x += data.width;
            }
        } else {
            params.leftMargin = limit.x;
            params.topMargin = limit.y;
            limit.x += data.width;
        }
        return params;
    }
    
    @Override
    public final void onStubFocused(View stub) {
        // Only stubs are handled, and a stub's parent must be an ItemView, which zooms in when the
        // stub gains focus and cancels the zoom when it loses focus.
        if (!(stub instanceof StubView)) {
            Logger.d("PageView", "focus view is not a stub view.");
            return;
        }
        ((ItemView)stub.getParent()).playZoomIn();
    }

    @Override
    public final void onStubUnfocused(View stub) {
        if (!(stub instanceof StubView)) {
            Logger.d("PageView", "focus view is not a stub view.");
            return;
        }
        ((ItemView)stub.getParent()).cancelZoom();
    }
    
    /**
     * Marker interface with no methods; content views that implement it are collected in
     * recyclables.
     */
    public interface Recyclable {
    }
    
    public interface ActiveListener {
        void onActiveChanged(boolean active);
    }
}
