/*
 * Click listener that dismisses the dialog given at construction, whichever view was clicked.
 */
package com.alvilin.launcher.newui;

import android.app.Dialog;
import android.view.View;

class DialogDismissListener implements View.OnClickListener {

    final Dialog dialog;

    DialogDismissListener(NewUiMainActivity newUiMainActivity, Dialog dialog) {
        super();
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        dialog.dismiss();
    }

}
