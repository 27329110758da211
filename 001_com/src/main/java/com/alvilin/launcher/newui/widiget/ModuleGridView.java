package com.alvilin.launcher.newui.widiget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.Interpolator;

import androidx.leanback.widget.VerticalGridView;

/**
 * The rows grid of a tab page. It remembers how far it has been asked to scroll since the focus
 * border last read the offset: the grid starts scrolling to the newly focused row before the
 * border moves, so the border subtracts this offset to land where the row will end up.
 */
public class ModuleGridView extends VerticalGridView {
    private int offset;

    public ModuleGridView(Context context) {
        super(context);
    }

    public ModuleGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ModuleGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void smoothScrollBy(int dx, int dy, Interpolator interpolator) {
        offset += dy;
        super.smoothScrollBy(dx, dy, interpolator);
    }

    public int getOffset() {
        return offset;
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }
}
