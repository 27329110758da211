/*
 * ScrollView that, when it scrolls to bring a child rectangle into view (as on a focus change),
 * overshoots by a fixed 150 dp in the same direction. This leaves room beyond the rectangle.
 */
package com.alvilin.rebuild.widget;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.ScrollView;

public class OffsetScrollView extends ScrollView {

    /**
     * 默认偏移量
     */
    private int mDefaultOffset;

    public OffsetScrollView(Context context) {
        super(context);
        init();
    }

    public OffsetScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public OffsetScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private static float dp2px(Context context, float dp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }

    private void init() {
        // 150 dp in pixels, truncated to an int: 300 px at density 2.0.
        mDefaultOffset = (int) dp2px(getContext(), 150f);
    }

    @Override
    protected int computeScrollDeltaToGetChildRectOnScreen(Rect rect) {
        int scrollDelta = super.computeScrollDeltaToGetChildRectOnScreen(rect);
        // Zero stays zero, so a rectangle already on screen does not move. At density 2.0, a base
        // delta of -40 becomes -340 and 40 becomes 340.
        if (0 > scrollDelta) {
            scrollDelta = scrollDelta - mDefaultOffset;
        } else if (0 < scrollDelta) {
            scrollDelta = scrollDelta + mDefaultOffset;
        }

        return scrollDelta;
    }

    public int getDefaultOffset() {
        return mDefaultOffset;
    }

}
