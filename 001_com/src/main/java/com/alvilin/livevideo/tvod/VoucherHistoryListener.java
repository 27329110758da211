package com.alvilin.livevideo.tvod;

import com.alvilin.common.entity.livevideo.VoucherHistoryResult;

/**
 * The account's voucher purchase history (TvodController request 36); null when the request
 * failed.
 */
public interface VoucherHistoryListener {

    void onRequestVoucherHistoryInfoListener(VoucherHistoryResult result);
}
