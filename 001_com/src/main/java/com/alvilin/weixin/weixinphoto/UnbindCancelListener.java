/*
 * Click handler that only dismisses the activity's unbind dialog, changing no bound-user or focus
 * state.
 */
package com.alvilin.weixin.weixinphoto;

import android.view.View;

class UnbindCancelListener implements View.OnClickListener {

    final WeixinShareActivity activity;

    UnbindCancelListener(WeixinShareActivity context) {
        activity = context;
    }

    @Override
    public void onClick(View v) {
        activity.mUnBindDialog.dismiss();
    }
}
