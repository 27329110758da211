package com.alvilin.common.entity.livevideo;

/**
 * One voucher entry: its type (1 is a program voucher), how many it holds and when it expires
 * (seconds since the epoch).
 */
public class VoucherItem {

    private int type;
    private int count;
    private long expireTime;

    public int getType() {
        return type;
    }

    public int getCount() {
        return count;
    }

    public long getExpireTime() {
        return expireTime;
    }
}
