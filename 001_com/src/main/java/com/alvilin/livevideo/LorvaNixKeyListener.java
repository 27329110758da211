package com.alvilin.livevideo;

import android.view.KeyEvent;
import android.view.View;

/**
 * Down on the actor's favourite button moves the focus into the program grid once the programs
 * are loaded; the grid then rises over the actor's info.
 */
class LorvaNixKeyListener implements View.OnKeyListener {

    final ActorDetailInfoActivity activity;

    LorvaNixKeyListener(ActorDetailInfoActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN && activity.mHasLoadInfo) {
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                activity.mProgramList.setFocusable(true);
                activity.mProgramList.requestFocus();
            }
            return true;
        }
        return false;
    }
}
