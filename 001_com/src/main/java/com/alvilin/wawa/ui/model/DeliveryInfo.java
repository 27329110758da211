package com.alvilin.wawa.ui.model;

/** The prizes won and not yet sent, and the postage asked for one. */
public class DeliveryInfo {
    public String notDeliveryCount;
    public String costFee;
}
