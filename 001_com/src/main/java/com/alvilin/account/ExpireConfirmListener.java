/*
 * Handles the expire dialog's confirm button. Like the cancel listener, it clears the showing flag
 * and cancels the dialog, then passes the stored context and "reLogin" to a further call.
 */
package com.alvilin.account;

import android.content.Context;
import android.view.View;

import com.alvilin.base.util.LogUtil;

import java.io.Serializable;

final class ExpireConfirmListener implements View.OnClickListener {
    final ExpireDialog dialog;
    final Context context;

    ExpireConfirmListener(ExpireDialog expireDialog, Context context) {
        this.dialog = expireDialog;
        this.context = context;
    }

    public void onClick(View v) {
        LogUtil.d(AccountUtils.TAG, "点击确定.");
        AccountUtils.expireWindowShowing = false;
        this.dialog.cancel();
        com.bumptech.glide.d.g.b(this.context, (Serializable) "reLogin");
    }
}
