package com.alvilin.common.entity.livevideo;

import java.util.List;

/**
 * A page of the account's vouchers as the voucher services return it (read with Gson): the result
 * code (0 is success) and message, the total number of vouchers, how many this page holds, and
 * the vouchers themselves; a voucher that can no longer be used comes as the result's own id and
 * expiry time (id 0: none).
 */
public class VoucherListResult {

    private int code;
    private String message;
    private int total;
    private int count;
    private List<VoucherItem> vouchers;
    private int id;
    private long expireTime;

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public int getTotal() {
        return total;
    }

    public int getCount() {
        return count;
    }

    public List<VoucherItem> getVouchers() {
        return vouchers;
    }

    public void setVouchers(List<VoucherItem> vouchers) {
        this.vouchers = vouchers;
    }

    public int getId() {
        return id;
    }

    public long getExpireTime() {
        return expireTime;
    }
}
