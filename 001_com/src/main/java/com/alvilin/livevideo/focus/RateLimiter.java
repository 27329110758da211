/*
 * Detects rapid repeated actions by recording a timestamp on each check and comparing the gaps
 * between recorded times. Each isRateExceeded call records the current time, so it should be
 * called exactly once per action.
 */
package com.alvilin.livevideo.focus;

/**
 * 限流器：用于判断操作是否过于频繁（例如，快速按键）<br /> 例如，默认配置下，最近5次操作中，任意相邻两次之间的时间间隔都不超过300ms，那么视为“快速操作”<br />
 * 
 */
public final class RateLimiter {
	private int maxCount = 0, intervalMs = 0;
	private BoundedQueue<Long> timestamps;
	
	/**
	 * 创建一个快速操作检查器
	 * 
	 * @param maxQuickOpCount
	 *            参与判断的操作次数
	 * @param allowQuickOpInterval
	 *            最大操作时间间隔
	 */
	public RateLimiter(int maxQuickOpCount, int allowQuickOpInterval) {
		this.maxCount = maxQuickOpCount;
		this.intervalMs = allowQuickOpInterval;
		if (timestamps == null) {
			timestamps = new BoundedQueue<Long>(this.maxCount);
		}
	}

	/**
	 * @param intervalMs
	 *            the intervalMs to set
	 */
	public final void setIntervalMs(int intervalMs) {
		this.intervalMs = intervalMs;
	}

	/**
	 * 创建一个快速操作检查器（默认配置）
	 */
	public RateLimiter() {
		this(5, 300);
	}

	/**
	 * 检查当前是否属于“快速操作”
	 * 
	 * @return 当前是否属于“快速操作”。
	 */
	public final boolean isRateExceeded() {
		// 添加按键次数的记录
		timestamps.add(System.currentTimeMillis());
		// 如果达到最大按键数量
		boolean isQuickOperation = timestamps.size() >= maxCount;
		if (isQuickOperation) {
			// 只要某两次时间间隔太长，即为非快速操作
			for (int i = 0; i < maxCount - 1; ++i) {
				long distanceTime = timestamps.get(i + 1) - timestamps.get(i);
				if (distanceTime > intervalMs) {
					isQuickOperation = false;
					break;
				}
			}
		}
		
		return isQuickOperation;
	}
}
