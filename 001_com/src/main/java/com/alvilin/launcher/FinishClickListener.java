/*
 * Click handler that simply closes the VIP activity it was created with by calling finish on it.
 */
package com.alvilin.launcher;

import android.view.View;

class FinishClickListener implements View.OnClickListener {
    final VipWebViewActivity activity;

    FinishClickListener(VipWebViewActivity _activity) {
        super();
        activity = _activity;
    }

    @Override
    public void onClick(View _v) {
        activity.finish();
    }
}
