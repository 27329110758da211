package com.tencent.odk.client.repository.vo;

/**
 * How an event rule filters: by a random percent of events, or by sampling on a field's value.
 */
public enum EventHandleType {
    PERCENT,
    SAMPLING
}
