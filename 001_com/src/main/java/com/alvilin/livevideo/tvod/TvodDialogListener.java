package com.alvilin.livevideo.tvod;

/**
 * Action chosen on a TVOD prompt: 1 opens the purchase page, 2 spends a voucher.
 */
public interface TvodDialogListener {

    void onTvodAction(int requestCode);
}
