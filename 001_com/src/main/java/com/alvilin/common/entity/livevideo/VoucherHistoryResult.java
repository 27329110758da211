package com.alvilin.common.entity.livevideo;

/**
 * The account's voucher purchase history as the history service returns it (read with Gson).
 */
public class VoucherHistoryResult {
}
