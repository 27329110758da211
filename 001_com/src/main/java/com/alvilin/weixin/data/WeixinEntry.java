package com.alvilin.weixin.data;

/**
 * The WeChat entry's settings: the image that the bind screen shows behind its QR code.
 */
public class WeixinEntry {
    public String adImageUrl;
}
