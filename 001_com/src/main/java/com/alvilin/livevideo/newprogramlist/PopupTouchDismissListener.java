/*
 * Touch interceptor for the filter PopupWindow. An ACTION_OUTSIDE event dismisses the window and
 * is consumed by returning true. Any other event returns false, so the popup handles it as usual.
 * The ProgramFilterPopup argument is not stored.
 */
package com.alvilin.livevideo.newprogramlist;

import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupWindow;

class PopupTouchDismissListener implements View.OnTouchListener {
    final PopupWindow popupWindow;

    PopupTouchDismissListener (ProgramFilterPopup filterPopup, PopupWindow popupWindow) {
        this.popupWindow = popupWindow;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
            popupWindow.dismiss();
            return true;
        } else {
            return false;
        }
    }
}
