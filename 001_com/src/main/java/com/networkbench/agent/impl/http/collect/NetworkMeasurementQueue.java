/*
 * A Network-typed queue whose add method accepts only HttpActionMeasurement and stores it through
 * the inherited, lock-guarded addMeasurement.
 */
package com.networkbench.agent.impl.http.collect;

import com.networkbench.agent.impl.http.MeasurementType;
import com.networkbench.agent.impl.http.action.HttpActionMeasurement;

public final class NetworkMeasurementQueue extends MeasurementQueue {

    public NetworkMeasurementQueue() {
        super(MeasurementType.Network);
    }

    public final void add(HttpActionMeasurement measurement) {
        super.addMeasurement(measurement);
    }


}
