/*
 * Buffers measurements of one MeasurementType in a list guarded by its own monitor. Producers call
 * addMeasurement, and a consumer calls drainMeasurements to take everything queued so far.
 */
package com.networkbench.agent.impl.http.collect;

import com.networkbench.agent.impl.http.Measurement;
import com.networkbench.agent.impl.http.MeasurementType;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;

public class MeasurementQueue implements MeasurementSource {
    private final ArrayList<Measurement> measurements = new ArrayList<Measurement>();
    private final MeasurementType type;

    public MeasurementQueue(MeasurementType type) {
        this.type = type;
    }

    public MeasurementType getType() {
        return type;
    }

    public final void addMeasurement(Measurement measurement) {
        synchronized (measurements) {
            // Null measurements are ignored rather than stored.
            if (measurement != null) {
                measurements.add(measurement);
            }
        }
    }

    @Override
    public final Collection<Measurement> drainMeasurements() {
        synchronized (measurements) {
            final Collection<Measurement> retMeasurements;
            // Copy and clear happen under one lock, so no add is lost between them. An empty queue
            // returns the shared immutable empty list, which callers cannot add to.
            if (measurements.size() == 0) {
                retMeasurements = Collections.emptyList();
            } else {
                retMeasurements = new ArrayList<Measurement>(measurements);
                measurements.clear();
            }
            return retMeasurements;
        }
    }
}
