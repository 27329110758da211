package com.alvilin.livevideo;

import android.widget.PopupWindow;

/**
 * When the filter popup closes, the focus goes back to the program grid.
 */
class DismissListener implements PopupWindow.OnDismissListener {

    final ProgramListActivity activity;

    DismissListener(ProgramListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onDismiss() {
        if (activity.mProgramList != null) {
            activity.mProgramList.requestFocus();
        }
    }
}
