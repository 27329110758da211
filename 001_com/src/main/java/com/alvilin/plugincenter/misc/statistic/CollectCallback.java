package com.alvilin.plugincenter.misc.statistic;

/**
 * What a host hands a collector plug-in through Collector.setCollectCallback. No collector in the
 * tree calls back through it, so it declares nothing.
 */
public interface CollectCallback {
}
