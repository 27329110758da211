package com.alvilin.weixin.weixinphoto;

import android.view.View;

import com.alvilin.weixin.data.WeixinUser;

/** A touch on a bound user's icon (touch mode) asks whether to unbind that user. */
class UserClickListener implements View.OnClickListener {
    final WeixinShareActivity activity;

    UserClickListener(WeixinShareActivity context) {
        activity = context;
    }

    @Override
    public void onClick(View v) {
        activity.mIsUnbindFail = false;
        activity.showUnbindDialog((WeixinUser) v.getTag());
    }
}
