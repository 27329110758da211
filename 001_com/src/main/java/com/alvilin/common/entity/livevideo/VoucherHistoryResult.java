package com.alvilin.common.entity.livevideo;

import java.util.List;

/**
 * The account's voucher purchase history as the history service returns it (read with Gson).
 */
public class VoucherHistoryResult {
    private List<VoucherHistoryItem> historyItems;

    public List<VoucherHistoryItem> getHistoryItems() {
        return historyItems;
    }
}
