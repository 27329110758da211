/*
 * A list row whose stateful background and top divider follow its own checked, pressed, selected
 * and focused flags. setChecked stores the checked flag and asks for a drawable-state refresh.
 * drawableStateChanged then maps the flags to one of three fixed state sets for the background.
 * The divider paint is created in onFinishInflate.
 */
package com.alvilin.livetv.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.Checkable;

import com.alvilin.livetv.R;
import com.alvilin.ui.widget.ScaleLayoutParamsRelativeLayout;

public class CheckableListItem extends ScaleLayoutParamsRelativeLayout implements Checkable {

    private static final int LINE_HEIGHT = 2;
    private static final int[] STATE_SELECTED = { android.R.attr.state_selected };
    private static final int[] STATE_CHECKED = { android.R.attr.state_checked };
    /**
     * Empty state set, which selects the background's default look.
     */
    private static final int[] STATE_NORMAL = new int[] {};

    private boolean mChecked = false;
    private Paint mPaint;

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
     * Checked or pressed wins over selected or focused, so a checked row keeps its checked look
     * while it also has focus.
     */
    private int[] getBGDrawableState() {
        if (isChecked() || isPressed()) return STATE_CHECKED;
        if (isSelected() || isFocused()) return STATE_SELECTED;
        return STATE_NORMAL;
    }

    @Override
    public void dispatchDraw(Canvas canvas) {
        boolean selected = isChecked() || isPressed() || isSelected() || isFocused();
        // The top divider is drawn only for a plain row, so highlighted rows show no line; it is
        // drawn before the children, which paint over it.
        if (!selected) {
            canvas.drawLine(0, 0, getWidth() - 1, 0, mPaint);
        }
        super.dispatchDraw(canvas);
    }

    @Override
    protected void drawableStateChanged() {
        Drawable bg = getBackground();
        // The background state comes only from this row's own flags, not from the framework's
        // computed state; a background that is not stateful is left alone.
        if (bg != null && bg.isStateful()) {
            bg.setState(getBGDrawableState());
        }
    }

    @Override
    public boolean isChecked() {
        return mChecked;
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        mPaint = new Paint();
        mPaint.setColor(getResources().getColor(R.color.line_color));
        mPaint.setStrokeWidth(LINE_HEIGHT);
    }

    @Override
    public void setChecked(boolean checked) {
        // Refreshes only on a real change, so repeated setChecked calls with the same value do no
        // redraw work.
        if (checked != mChecked) {
            mChecked = checked;
            refreshDrawableState();
        }
    }

    @Override
    public void toggle() {
        setChecked(!mChecked);
    }
}
