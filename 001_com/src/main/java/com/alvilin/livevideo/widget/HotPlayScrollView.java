/*
 * Vertical ScrollView that forwards each scroll change to its listener and reports a scroll end
 * once no change has come for 300 ms.
 */
package com.alvilin.livevideo.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.widget.ScrollView;

import com.alvilin.common.scroll.ScrollListener;

public class HotPlayScrollView extends ScrollView {

    private ScrollListener mScrollback;
    public HotPlayScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public HotPlayScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HotPlayScrollView(Context context) {
        super(context);
    }

    public void setScrollChangeCallback(ScrollListener scrollback) {
        mScrollback = scrollback;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (mScrollback != null) {
            mScrollback.onScrollChanged(l, t, oldl, oldt);
        }
        // Each change removes the pending message and posts a new one, so onScrollEnd fires once,
        // 300 ms after the last movement.
        mHandler.removeMessages(0);
        mHandler.sendEmptyMessageDelayed(0, 300);
    }
    
    /**
     * Built on the constructing thread's looper, so onScrollEnd is delivered on that thread.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (null != mScrollback) {
                mScrollback.onScrollEnd();
            }
        }
    };

}
