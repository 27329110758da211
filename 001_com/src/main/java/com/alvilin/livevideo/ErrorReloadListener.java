package com.alvilin.livevideo;

import android.view.View;

/**
 * OK on the renewal page's error panel loads the page again from the start.
 */
class ErrorReloadListener implements View.OnClickListener {

    final VipRenewActivity activity;

    ErrorReloadListener(VipRenewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.recreate();
    }
}
