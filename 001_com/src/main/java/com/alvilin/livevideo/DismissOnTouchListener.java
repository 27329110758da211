/*
 * Dismisses the given popup window when a touch lands outside it and reports that touch as
 * handled. Every other touch returns false, so normal handling goes on.
 */
package com.alvilin.livevideo;

import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupWindow;

class DismissOnTouchListener implements View.OnTouchListener {
    final PopupWindow window;

    DismissOnTouchListener(ProgramListActivity activity, PopupWindow window) {
        this.window = window;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
            this.window.dismiss();
            return true;
        }

        return false;
    }
}
