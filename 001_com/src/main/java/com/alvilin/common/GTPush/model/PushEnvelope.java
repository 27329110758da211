/*
 * Generic Gson push envelope; Gson needs the full generic type to read data as T.
 */
package com.alvilin.common.GTPush.model;

import com.google.gson.annotations.SerializedName;

/**
 * 个推推送消息格式
 *
 */
public final class PushEnvelope<T> {
    @SerializedName("max_delay_time")
    public int maxDelayTime;
    @SerializedName("type")
    public String messageType;
    @SerializedName("data")
    public T data;
    @SerializedName("msg")
    public String msg;
}
