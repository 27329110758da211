package com.alvilin.livevideo.tvod;

import android.view.View;

/**
 * Dismisses the helper's use dialog first, then reports the use to the listener if one is set
 * (TvodDialogBridge turns it into TVOD action 2), so the listener runs with the dialog already
 * closed.
 */
class ActionClickListener implements View.OnClickListener {

    final VoucherUseDialogHelper helper;

    ActionClickListener(VoucherUseDialogHelper voucherusedialoghelper) {
        helper = voucherusedialoghelper;
    }

    @Override
    public void onClick(View view) {
        helper.useDialog.dismiss();
        if (helper.listener != null) {
            helper.listener.onOk("1");
        }
    }
}
