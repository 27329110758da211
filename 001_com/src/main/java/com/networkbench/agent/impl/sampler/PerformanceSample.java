package com.networkbench.agent.impl.sampler;

import com.google.gson.JsonArray;
import com.google.gson.JsonPrimitive;
import com.networkbench.agent.impl.harvest.type.HarvestableArray;

/**
 * A "sample" of collected information about memory and CPU usage. Can be serialized to an
 * array of values.
 *
 */
public final class PerformanceSample extends HarvestableArray {
	private SampleType type;
	private SampleValue value;
	private long timestamp;

	/**
	 * Initializes a new PerformanceSample with the specified type.
	 * 
	 * @param type
	 *            - The type of this performance sample: CPU or memory
	 */
	public PerformanceSample(SampleType type) {
		this.type = type;
		// Milliseconds since the epoch at construction, not when setValue is called.
		this.timestamp = System.currentTimeMillis();
	}

	public final void setValue(long value) {
		this.value = new SampleValue(value);
	}

	@Override
	public final JsonArray asJsonArray() {
		// Serialized as [timestamp, value], and the type is not written. setValue must run first,
		// because value is null until then.
		JsonArray out = new JsonArray();
		out.add(new JsonPrimitive(Long.valueOf(this.timestamp)));
		out.add(new JsonPrimitive(this.value.getValue()));
		return out;
	}
}
