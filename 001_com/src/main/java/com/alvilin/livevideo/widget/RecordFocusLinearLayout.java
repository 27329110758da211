/*
 * Makes focus in this linear layout "sticky": its descendants can take focus only while the layout
 * already has focus or while one of its own focus requests is running. As a result, focus searches
 * from outside skip its children and enter through requestFocus. When focus arrives across the
 * layout's orientation from outside, it returns to the direct child that last contained focus.
 * Otherwise it searches descendants and then falls back to the layout itself. requestChildFocus
 * records that child, and mRequestingFocus is the flag shared by requestFocus, resetFocusToView
 * and getDescendantFocusability.
 */
package com.alvilin.livevideo.widget;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewParent;
import android.widget.LinearLayout;

import com.alvilin.common.widget.ScaleLayoutParamsLinearLayout;

public class RecordFocusLinearLayout extends ScaleLayoutParamsLinearLayout {

    private View                   mLastFocusView = null;
    /**
     * True only while requestFocus or resetFocusToView runs, so getDescendantFocusability unblocks
     * descendants for that call; each path resets it afterwards.
     */
    private boolean                mRequestingFocus = false;

    public RecordFocusLinearLayout(Context context) {
        super(context);
    }

    public RecordFocusLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RecordFocusLinearLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
    @Override
    public boolean requestFocus(int direction, Rect previouslyFocusedRect) {
        boolean result = false;
        mRequestingFocus = true;
        // Restoring is tried only for cross-orientation moves. In a vertical layout, FOCUS_RIGHT
        // restores the remembered child, while FOCUS_DOWN goes to the normal descendant search.
        if (needRestore(direction) && restoreLastFocus()) {
            result = true;
            mRequestingFocus = false;
        } else {
            result = onRequestFocusInDescendants(direction, previouslyFocusedRect);
            if (!result) {
                // If no descendant accepts focus, the layout itself may take it.
                result = super.requestFocus(direction, previouslyFocusedRect);
            }
            mRequestingFocus = false;
        }
        return result;
    }

    @Override
    public void requestChildFocus(View child, View focused) {
        try {
            super.requestChildFocus(child, focused);
            // Set only after super returns normally; if it throws, the previously remembered child
            // is kept.
            mLastFocusView = child;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getDescendantFocusability() {
        // Returning FOCUS_BLOCK_DESCENDANTS whenever focus is elsewhere is what makes outside
        // focus searches pass over the children.
        if (hasFocus() || mRequestingFocus) {
            return FOCUS_AFTER_DESCENDANTS;
        }
        return FOCUS_BLOCK_DESCENDANTS;
    }

    public boolean resetFocusToView(View view) {
        boolean result = false;
        if (view != null) {
            // Raising the flag keeps a descendant target from being refused by
            // FOCUS_BLOCK_DESCENDANTS during the call; a null view returns false.
            mRequestingFocus = true;
            result = view.requestFocus();
            mRequestingFocus = false;
        }
        return result;
    }

    private boolean needRestore(int direction) {
        boolean result = false;
        if (getOrientation() == LinearLayout.VERTICAL) {
            if (direction == View.FOCUS_LEFT || direction == View.FOCUS_RIGHT) {
                result = true;
            }
        } else {
            if (direction == View.FOCUS_UP || direction == View.FOCUS_DOWN) {
                result = true;
            }
        }
        return result;
    }

    private boolean restoreLastFocus() {
        boolean result = false;
        View focus = getRootView().findFocus();
        // Restores only when the current focus, or no focus, lies outside this layout; otherwise
        // it returns false and requestFocus searches normally.
        if (!isParentThisView(focus)) {
            if (mLastFocusView != null) {
                result = mLastFocusView.requestFocus();
            }
        }
        return result;
    }

    private boolean isParentThisView(View view) {
        boolean result = false;
        View root = getRootView();
        if (view != null) {
            // Walks up the parent chain and stops at the root view or a non-View parent. It checks
            // parents only, so the layout itself being focused yields false.
            while (view.getParent() != null && !view.getParent().equals(root)) {
                ViewParent parent = view.getParent();
                if (parent.equals(this)) {
                    result = true;
                    break;
                }
                if (parent instanceof View) {
                    view = (View) parent;
                } else {
                    break;
                }
            }
        }
        return result;
    }
}
