package com.alvilin.livevideo;

import android.view.View;

/**
 * OK on the TVOD page's error panel closes the page; the panel itself keeps back from leaving.
 */
class ErrorClickListener implements View.OnClickListener {

    final TvodActivity activity;

    ErrorClickListener(TvodActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.finish();
    }
}
