/*
 * Lets a collector pull pending measurements; MeasurementQueue implements it by returning and
 * clearing its buffer.
 */
package com.networkbench.agent.impl.http.collect;

import com.networkbench.agent.impl.http.Measurement;

import java.util.Collection;

public interface MeasurementSource {
    public Collection<Measurement> drainMeasurements();
}
