package com.alvilin.eyeprotect.popup;

import android.view.KeyEvent;
import android.view.View;

/**
 * The back key on the lock window's count down: the player hears that the user leaves the lock
 * window (and closes it); other keys stay with the focused view.
 */
class FiveChildClickListener implements View.OnKeyListener {
    final EyeProtectPopView popView;

    FiveChildClickListener(EyeProtectPopView popView) {
        this.popView = popView;
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        if (keyCode != KeyEvent.KEYCODE_BACK) {
            return false;
        }
        if (event.getAction() == KeyEvent.ACTION_UP && popView.dismissListener != null) {
            popView.dismissListener.onEyeProtectLockWindowDismiss();
        }
        return true;
    }
}
