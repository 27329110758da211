/*
 * Touch listener that routes touches over the nested scroll view inside a ProgramInfoScrollView to
 * that view and otherwise leaves them to v; exceptions are printed and the touch is not consumed.
 */
package com.alvilin.livevideo.widget;

import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;

import com.alvilin.livevideo.R;

class ScrollChildTouchListener implements View.OnTouchListener {
    final ProgramInfoScrollView scrollView;

    ScrollChildTouchListener(ProgramInfoScrollView ProgramInfoScrollView) {
        this.scrollView = ProgramInfoScrollView;
    }
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        try {
            View mNestScrollView = scrollView.findViewById(R.id.nest_scrollview);
            if (mNestScrollView != null) {
                int[] location = new int[2];
                mNestScrollView.getLocationOnScreen(location);
                // Bounds are built in screen coordinates to match the raw event point: at screen
                // 100,200 with size 300 by 400 the box spans 100 to 400 by 200 to 600, so a touch
                // at 150,250 is inside.
                RectF rectF = new RectF(location[0], location[1], location[0] + mNestScrollView.getWidth(), location[1] + mNestScrollView.getHeight());
                if (rectF.contains(event.getRawX(), event.getRawY())) {
                    // Inside the box the event is fed straight to the nested view and consumed;
                    // outside, its parent is told not to intercept and false lets v handle the
                    // touch.
                    mNestScrollView.getParent().requestDisallowInterceptTouchEvent(false);
                    mNestScrollView.onTouchEvent(event);
                    return true;
                }
                mNestScrollView.getParent().requestDisallowInterceptTouchEvent(true);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }
}
