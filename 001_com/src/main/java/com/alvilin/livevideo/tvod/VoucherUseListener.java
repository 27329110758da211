package com.alvilin.livevideo.tvod;

/**
 * Result of spending a voucher on a program (TvodController request 33). A failure carries the
 * server's message, or a fixed retry message when the request itself failed.
 */
public interface VoucherUseListener {

    void onVoucherUseSuccessListener();

    void onVoucherUseFailListener(String error);
}
