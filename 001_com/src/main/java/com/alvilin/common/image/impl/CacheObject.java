package com.alvilin.common.image.impl;

/**
 * One cache entry: the data and the time it was stored, which the cache's valid time is measured
 * from.
 */
public class CacheObject<V> {

    private final V data;
    final long enterTime = System.currentTimeMillis();

    public CacheObject(V data) {
        this.data = data;
    }

    public V getData() {
        return data;
    }
}
