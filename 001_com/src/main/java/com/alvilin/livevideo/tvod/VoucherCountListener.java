package com.alvilin.livevideo.tvod;

/**
 * Told the number of usable vouchers whenever the launcher has counted them again.
 */
public interface VoucherCountListener {

    void onVoucherCountChangeListener(int voucherCount);
}
