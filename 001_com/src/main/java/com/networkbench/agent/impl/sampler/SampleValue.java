package com.networkbench.agent.impl.sampler;

/**
 * Data collected by the sampler. Internally this holds the value as a double. Call getValue to get
 * the value.
 *
 */
public final class SampleValue {
	private boolean asDouble;
	private Double value = 0.0;

	/**
	 * Initializes a new SampleValue with the long value.
	 * 
	 * @param value
	 *            - The value associated with this SampleValue
	 */
	public SampleValue(long value) {
		this.value = (double) value;
		this.asDouble = false;
	}

	/**
	 * Gets the number value of this SampleValue.
	 * 
	 * @return The value this SampleValue holds, as a double if it is flagged as one, otherwise as
	 *         a long.
	 */
	public final Number getValue() {
		// asDouble stays false here, so this returns a Long, e.g. 42 for a value of 42. Longs
		// beyond 2^53 may change through the double.
		return asDouble ? (Number) value : Long.valueOf(value.longValue());
	}
}
