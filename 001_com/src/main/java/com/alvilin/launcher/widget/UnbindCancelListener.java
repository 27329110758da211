package com.alvilin.launcher.widget;

import android.view.View;

/**
 * Cancel button of the unbind dialog: closes it.
 */
class UnbindCancelListener implements View.OnClickListener {

    final AppView appView;

    UnbindCancelListener(AppView appview) {
        this.appView = appview;
    }

    @Override
    public void onClick(View v) {
        try {
            appView.mUnbindDialog.dismiss();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
