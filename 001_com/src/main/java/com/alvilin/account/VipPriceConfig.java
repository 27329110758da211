/*
 * Holds VIP price settings mapped by Gson: a base price plus an optional sale that has its own
 * price and a start–end window. getPrice checks the time from TimeService against that window,
 * with both ends included, to choose between the two prices.
 */
package com.alvilin.account;

import com.google.gson.annotations.SerializedName;

import app.time.TimeService;

/**
 * vip价格配置
 */
public class VipPriceConfig {

    @SerializedName("base_price")
    private String basePrice;

    /** 专属优惠 **/
    @SerializedName("sales")
    private VipSale sales;

    /**
     * Gson builds the object through this constructor and then fills the annotated fields.
     */
    public VipPriceConfig() {
    }

    public final String getBasePrice() {
        return basePrice;
    }

    public final VipSale getSales() {
        return sales;
    }

    /**
     * The sales price while the server time is within [start, end], else the base price.
     */
    public final String getPrice() {
        long now = TimeService.getTime();
        // With start 100 and end 200, a time of 200 still gives the sale price and 201 gives
        // basePrice. A sale sent without start and end leaves both at 0, so it applies only at
        // time 0.
        if (sales != null && sales.getStart() <= now && now <= sales.getEnd()) {
            return sales.getPrice();
        }
        return basePrice;
    }

    static final class VipSale {
        @SerializedName("start")
        private long start;
        @SerializedName("end")
        private long end;
        @SerializedName("price")
        private String price;

        public final long getStart() {
            return start;
        }

        public final long getEnd() {
            return end;
        }

        public final String getPrice() {
            return price;
        }
    }
}
