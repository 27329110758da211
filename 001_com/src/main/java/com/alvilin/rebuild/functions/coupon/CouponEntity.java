/*
 * Plain mutable holder for one coupon's fields; CouponManager.getCoupons returns lists of it, and
 * toString prints every field for logging.
 */
package com.alvilin.rebuild.functions.coupon;

import java.util.ArrayList;
import java.util.List;

public class CouponEntity {

    /**
     * Values for status; STATUS_NONE (-1) lies outside the 0 to 2 range the other three use.
     */
    public static final int STATUS_NONE = -1;
    public static final int STATUS_UN_ACTIVATED = 0;
    public static final int STATUS_ACTIVATED = 1;
    public static final int STATUS_EXPIRED = 2;

    public String couponId;
    public int price;
    public long userId;
    public long endTime;
    public String couponActivityId;
    /**
     * Starts as an empty list, so readers such as CouponDialog can call size() without a null
     * check unless the field is reassigned.
     */
    public List<String> productTypes = new ArrayList<>();
    public String description;
    public String scope;
    public int status;

    @Override
    public String toString() {
        return "CouponEntity{" +
                "couponId='" + couponId + '\'' +
                ", price=" + price +
                ", userId=" + userId +
                ", endTime=" + endTime +
                ", couponActivityId='" + couponActivityId + '\'' +
                ", productTypes=" + productTypes +
                ", description='" + description + '\'' +
                ", scope='" + scope + '\'' +
                ", status=" + status +
                '}';
    }
}
