package com.alvilin.livetv;

import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * Touch on the live TV screen: a tap opens or closes the menu, a vertical fling changes to the
 * next (upward) or previous channel.
 */
class GestureListener extends GestureDetector.SimpleOnGestureListener {
    final TvUiActivity activity;

    GestureListener(TvUiActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onSingleTapConfirmed(MotionEvent e) {
        activity.showOrHideMenu(!activity.mMainView.isMenuShowing());
        return true;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        if (e1 == null || e2 == null) {
            return false;
        }
        float dy = e2.getY() - e1.getY();
        if (Math.abs(dy) > Math.abs(e2.getX() - e1.getX()) && Math.abs(dy) > 100) {
            activity.switchToNextOrPrevChannel(dy < 0);
            return true;
        }
        return false;
    }
}
