/*
 * A HorizontalScrollView that notifies one registered listener every time its scroll position
 * changes. The callback carries no coordinates.
 */
package com.alvilin.livevideo.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

public class SubjectHorizontalScrollView extends HorizontalScrollView {
    /**
     * Only one listener is held; setting another replaces it, and passing null stops
     * notifications.
     */
    private OnScrollChangedListener scrollListener;

    public SubjectHorizontalScrollView(Context context, AttributeSet attrs,
            int defStyle) {
        super(context, attrs, defStyle);
    }

    public SubjectHorizontalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SubjectHorizontalScrollView(Context context) {
        super(context);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        // Runs after the base class has updated, so a listener can read the new position from the
        // view.
        if (scrollListener != null) {
            scrollListener.onScrolled();
        }
    }
    
    public final void setOnScrollListener(OnScrollChangedListener l) {
        scrollListener = l;
    }

    public interface OnScrollChangedListener {
        void onScrolled();
    }

}
