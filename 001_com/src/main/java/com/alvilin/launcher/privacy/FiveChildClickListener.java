package com.alvilin.launcher.privacy;

import android.content.DialogInterface;
import android.view.KeyEvent;

/**
 * Keeps the privacy dialog up on the back key, so it closes only through one of its buttons.
 */
class FiveChildClickListener implements DialogInterface.OnKeyListener {
    final PrivacyDialog dialog;

    FiveChildClickListener(PrivacyDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public boolean onKey(DialogInterface d, int keyCode, KeyEvent event) {
        return keyCode == KeyEvent.KEYCODE_BACK;
    }
}
