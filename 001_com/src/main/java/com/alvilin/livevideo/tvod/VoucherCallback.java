package com.alvilin.livevideo.tvod;

/**
 * Receives the usable voucher count once VoucherCountFetcher has read every page (or failed).
 */
public interface VoucherCallback {

    void setVoucherCount(int count);
}
