package com.alvilin.livevideo.tvod;

/**
 * Turns the voucher dialogs' choices into TVOD actions: confirming the voucher use, or retrying
 * after a failure, spends a voucher (action 2). Cancel and feedback start no action.
 */
public class TvodDialogBridge implements VoucherUseDialogHelper.VoucherUseListener {

    private final TvodDialogListener listener;

    public TvodDialogBridge(TvodDialogListener listener) {
        this.listener = listener;
    }

    @Override
    public void onOk(String type) {
        listener.onTvodAction(2);
    }

    @Override
    public void onCancel() {
    }

    @Override
    public void onFeedBack() {
    }

    @Override
    public void onReRequest() {
        listener.onTvodAction(2);
    }
}
