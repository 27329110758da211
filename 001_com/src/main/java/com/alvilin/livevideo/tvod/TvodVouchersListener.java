package com.alvilin.livevideo.tvod;

import com.alvilin.common.entity.livevideo.VoucherListResult;

/**
 * The account's vouchers (TvodController request 34); null when the request failed.
 */
public interface TvodVouchersListener {

    void onRequestVouchersDataListener(VoucherListResult result);
}
