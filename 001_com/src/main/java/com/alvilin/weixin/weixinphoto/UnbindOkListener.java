package com.alvilin.weixin.weixinphoto;

import android.view.View;

import com.alvilin.weixin.data.WeixinUser;

/**
 * OK button of the unbind dialog: the dialog shows it is unbinding and the controller unbinds the
 * user; its bind result (onBindResult) ends the dialog.
 */
class UnbindOkListener implements View.OnClickListener {
    final WeixinShareActivity activity;
    final WeixinUser user;

    UnbindOkListener(WeixinShareActivity context, WeixinUser user) {
        activity = context;
        this.user = user;
    }

    @Override
    public void onClick(View v) {
        activity.mUnBindDialog.setUnbindingState();
        activity.mController.bindUser(user);
    }
}
