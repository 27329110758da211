/*
 * Clickable frame that hosts one item's view and draws the shared item background. Focus and press
 * can come from a StubView as well as from the view itself: those callbacks set a focus flag and
 * the pressed state. drawableStateChanged builds the background state from them, adding a
 * touch-mode attribute. Clicks from either source go to the item's onItemClick.
 */
package com.alvilin.launcher.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.alvilin.launcher.model.ItemData;
import com.alvilin.launcher.model.TvData;
import com.alvilin.livevideo.R;

public class ContentView extends FrameLayout implements StubView.StubListener {

    private static final int[] statePressedTouch = { android.R.attr.state_pressed, R.attr.touch_mode };
    private static final int[] statePressed = { android.R.attr.state_pressed };
    private static final int[] stateFocusedTouch = { android.R.attr.state_focused, R.attr.touch_mode };
    private static final int[] stateFocused = { android.R.attr.state_focused };
    private static final int[] stateNone = {};
    /**
     * Focus reported by a StubView; it makes isFocused return true even though this view is not
     * focusable.
     */
    private boolean externalFocus;
    private boolean duplicateParentState = false;

    public ContentView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClickable(true);
        setFocusable(false);
        setDescendantFocusability(ViewGroup.FOCUS_BEFORE_DESCENDANTS);
        int padding = ItemView.paddingX;
        setPadding(padding, ItemView.paddingY, padding, ItemView.paddingY);
    }

    public ContentView(Context context) {
        this(context, null);
    }

    @Override
    public boolean isFocused() {
        return super.isFocused() || externalFocus;
    }

    @Override
    protected void drawableStateChanged() {
        Drawable background = getBackground();
        if (background != null && background.isStateful()) {
            // Pressed wins over focused. For example, pressed in touch mode gives
            // statePressedTouch, focused outside touch mode gives stateFocused, and neither gives
            // an empty state.
            int[] newState = isPressed() ? (isInTouchMode() ? statePressedTouch : statePressed)
                    : (isFocused() ? (isInTouchMode() ? stateFocusedTouch : stateFocused)
                            : stateNone);
            background.setState(newState);
        }
        if (duplicateParentState && item != null) {
            // A child that duplicates its parent's state is refreshed so it follows this view's
            // press and focus.
            getChildAt(0).refreshDrawableState();
        }
    }

    @Override
    public boolean performClick() {
        // super runs any click listener first; the return value then reports whether an item
        // handled the click.
        super.performClick();
        return dispatchClick();
    }
    protected ItemData item;

    final void setItem(ItemData item) {
        this.item = item;
        // Removes the old item's view without requesting a layout; the addView below requests one.
        removeAllViewsInLayout();
        View view = item.createView(getContext());
        // Recorded so drawableStateChanged knows whether to refresh the child as well.
        duplicateParentState = view.isDuplicateParentStateEnabled();
        addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        setBackgroundResource(R.drawable.launcher_item);
    }

    @Override
    public final void onPressedChanged(boolean pressed) {
        setPressed(pressed);
    }

    @Override
    public final void onFocusStateChanged(boolean focused) {
        externalFocus = focused;
        refreshDrawableState();
        // For a TvData item the child at index 0 is cast to TvDataView, so that item's createView
        // must return one.
        if (item instanceof TvData) {
            ((com.alvilin.launcher.widget.TvDataView) getChildAt(0)).onFocusChanged(focused);
        }
    }

    @Override
    public final void onClick() {
        dispatchClick();
    }

    private boolean dispatchClick() {
        if (item != null) {
            item.onItemClick(getContext());
            return true;
        }
        return false;
    }
}
