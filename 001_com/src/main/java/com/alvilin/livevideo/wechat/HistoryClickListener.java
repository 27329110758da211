package com.alvilin.livevideo.wechat;

import android.content.DialogInterface;
import android.view.KeyEvent;

/**
 * Key handling of the WeChat QR dialog: the dialog only shows a code to scan, so back, OK or
 * enter closes it.
 */
class HistoryClickListener implements DialogInterface.OnKeyListener {

    final WeChatDialog dialog;

    HistoryClickListener(WeChatDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_DPAD_CENTER
                || keyCode == KeyEvent.KEYCODE_ENTER) {
            if (event.getAction() == KeyEvent.ACTION_UP) {
                dialog.dismiss();
            }
            return true;
        }
        return false;
    }
}
