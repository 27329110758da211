package com.networkbench.agent.impl.sampler;

import com.networkbench.agent.impl.serialize.type.ArrayPayload;
import com.networkbench.thirdparty.json.element.ElementArray;
import com.networkbench.thirdparty.json.element.PrimitiveElement;

/**
 * A "sample" of collected information about memory and CPU usage. Can be serialized to an
 * array of values.
 *
 */
public final class PerformanceSample extends ArrayPayload {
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
	public final ElementArray asElementArray() {
		// Serialized as [timestamp, value], and the type is not written. setValue must run first,
		// because value is null until then.
		ElementArray out = new ElementArray();
		out.add(new PrimitiveElement(Long.valueOf(this.timestamp)));
		out.add(new PrimitiveElement(this.value.getValue()));
		return out;
	}
}
