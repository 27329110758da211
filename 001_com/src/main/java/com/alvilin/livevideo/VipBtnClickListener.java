package com.alvilin.livevideo;

import android.view.View;

import com.alvilin.account.VideoAccountCenter;

/**
 * The program list's VIP button opens the VIP purchase page.
 */
class VipBtnClickListener implements View.OnClickListener {

    final ProgramListActivity activity;

    VipBtnClickListener(ProgramListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        VideoAccountCenter.startPayPage(activity, "列表页");
    }
}
