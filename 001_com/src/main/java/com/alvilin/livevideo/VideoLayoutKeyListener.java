/*
 * Back key listener for a dialog of the activity: on Back down it turns the video layout off and
 * restores focus, then returns false so the dialog's own Back handling still runs.
 */
package com.alvilin.livevideo;

import android.content.DialogInterface;
import android.view.KeyEvent;

class VideoLayoutKeyListener implements DialogInterface.OnKeyListener {
    final ProgramInfoActivity activity;
    VideoLayoutKeyListener(ProgramInfoActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onKey(DialogInterface dlg, int keyCode, KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_DOWN
                && keyCode == KeyEvent.KEYCODE_BACK) {
            activity.setVideoLayout(false);
            activity.recoverFocus();
        }
        return false;
    }
}
