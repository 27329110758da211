/*
 * Handles the expire dialog's cancel button: clears AccountUtils.expireWindowShowing so
 * showExpireDialog can show another dialog, then cancels this one.
 */
package com.alvilin.account;

import android.view.View;

import com.alvilin.base.util.LogUtil;

final class ExpireCancelListener implements View.OnClickListener {
    final ExpireDialog dialog;

    ExpireCancelListener(ExpireDialog expireDialog) {
        this.dialog = expireDialog;
    }

    public void onClick(View v) {
        LogUtil.d(AccountUtils.TAG, "点击取消.");
        AccountUtils.expireWindowShowing = false;
        this.dialog.cancel();
    }
}
