package com.alvilin.livevideo.tvod;

import android.view.View;

/**
 * Dismisses the helper's dialog first, then reports action 2 to the action listener if one is set,
 * so the listener runs with the dialog already closed.
 */
class ActionClickListener implements View.OnClickListener {

    final VoucherUseDialogHelper helper;

    ActionClickListener(VoucherUseDialogHelper voucherusedialoghelper) {
        helper = voucherusedialoghelper;
    }

    @Override
    public void onClick(View view) {
        helper.mDialog.dismiss();
        if (helper.mActionListener != null) {
            helper.mActionListener.onTvodAction(2);
        }
    }
}
