package com.alvilin.launcher.widget;

import android.view.View;

/**
 * Confirm button of the unbind dialog: unbinds the app and closes the dialog.
 */
class UnbindOkListener implements View.OnClickListener {

    final AppView appView;

    UnbindOkListener(AppView appview) {
        this.appView = appview;
    }

    @Override
    public void onClick(View v) {
        try {
            appView.unbindApp();
            appView.mUnbindDialog.dismiss();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
