/*
 * ListView of ZonePlayLabelItemView rows. Text scrolls only on the selected row, and only while
 * the list has focus. The selected row is colored white and the others black. This state is
 * refreshed on every key event, on focus changes, and on postUpdateMarquee.
 */
package com.alvilin.dramevo.widget;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;

import com.alvilin.base.R;

public class ZoneLabelListView extends ListView{
    private boolean mHasFocus;

    public ZoneLabelListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    final void updateMarquee() {
        int pos = getFirstVisiblePosition();
        int n = getLastVisiblePosition();
        View selectedView = getSelectedView();
        for (; pos <= n; pos++) {
            View child = getChildAt(pos - getFirstVisiblePosition());
            if (child instanceof ZonePlayLabelItemView) {
                ZonePlayLabelItemView tv = (ZonePlayLabelItemView)child;
                // marquee sets a color by focus, then the next line overrides it by selection
                // alone, so an unfocused list still shows its selected row in white without
                // scrolling.
                tv.marquee(mHasFocus && child == selectedView);
                tv.setTextColor(child == selectedView ? R.color.general_white_font_color : R.color.general_black_font_color);
            }
        }
        invalidate();
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Runs before super handles the key, so it reflects the selection from before this event.
        updateMarquee();
        int keyCode = event.getKeyCode();
        if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT || keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
            return false;
        } else if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
            // Compares the selected item's adapter id, not its position, with 0; when it matches,
            // up is left unconsumed.
            if (getSelectedItemId() == 0) {
                return false;
            }
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    protected void onFocusChanged(boolean hasFocus, int direction, Rect previouslyFocusedRect) {
        int selection = getSelectedItemPosition();
        super.onFocusChanged(hasFocus, direction, previouslyFocusedRect);
        if (hasFocus) {
            View v = getSelectedView();
            if (v != null) {
                setSelectionFromTop(selection, v.getTop());
            }
        }
        // Set after super and before updateMarquee, so the refresh uses the new focus state.
        mHasFocus = hasFocus;
        updateMarquee();
    }

    public void postUpdateMarquee() {
        post(new MarqueeUpdateTask(this));
    }

    public void setSelectionWithoutScroll(int pos) {
        View v = getChildAt(pos - getFirstVisiblePosition());
        if (v != null) {
            int top = v.getTop();
            setSelectionFromTop(pos, top);
        }else {
            // A target row that is not on screen is positioned using the root view's height as its
            // top offset.
            int top = getRootView().getHeight();
            setSelectionFromTop(pos, top);
        }
    }
}
