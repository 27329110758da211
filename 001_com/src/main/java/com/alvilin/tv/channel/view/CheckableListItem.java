/*
 * Makes a list row checkable and drives its stateful background from a reduced set of states.
 * Checked or pressed shows the checked look; otherwise selected or focused shows the selected
 * look; otherwise the empty normal state applies.
 */
package com.alvilin.tv.channel.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.Checkable;

import com.alvilin.livevideo.widget.ScaleLayoutParamsRelativeLayout;

/**
 * 可选中的列表项：checked或pressed时背景为checked状态，selected或focused时为selected状态
 */
public class CheckableListItem extends ScaleLayoutParamsRelativeLayout implements Checkable {
    private static final String TAG = "CheckableListItem";
    private boolean mChecked = false;
    private static final int[] STATE_SELECTED = new int[] {android.R.attr.state_selected};
    private static final int[] STATE_CHECKED = new int[] {android.R.attr.state_checked};
    private static final int[] STATE_NORMAL = new int[] {};

    public CheckableListItem(Context context) {
        super(context);
    }

    public CheckableListItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CheckableListItem(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * The background receives one of three fixed state arrays from getBGDrawableState rather than
     * the view's full drawable state.
     */
    @Override
    protected void drawableStateChanged() {
        Drawable bg = getBackground();
        if (bg != null && bg.isStateful()) {
            bg.setState(getBGDrawableState());
        }
    }

    private int[] getBGDrawableState() {
        return isChecked() || isPressed() ? STATE_CHECKED :
            isSelected() || isFocused() ? STATE_SELECTED : STATE_NORMAL;
    }

    @Override
    public void setChecked(boolean checked) {
        // The drawable state is refreshed only on an actual change, so repeated calls with the
        // same value do nothing; toggle() also goes through this path.
        if (checked != mChecked) {
            mChecked = checked;
            refreshDrawableState();
        }
    }

    @Override
    public boolean isChecked() {
        return mChecked;
    }

    @Override
    public void toggle() {
        setChecked(!mChecked);
    }
}
