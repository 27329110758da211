package com.networkbench.agent.impl.sampler;

import android.app.ActivityManager;
import android.os.Debug;

import com.networkbench.agent.impl.logging.Logger;
import com.networkbench.agent.impl.logging.LoggerFactory;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.math.BigDecimal;
import java.util.Collection;
import java.util.EnumMap;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Collects and records values about memory and CPU usage at specific intervals.
 *
 */
public final class ResourceSampler implements Runnable {

	/**
	 * The process id is taken once when the class loads. getProcessMemoryInfo takes an array, and
	 * index 0 also builds the /proc path.
	 */
	private static final int[] pids = { android.os.Process.myPid() };

	private static final Logger logger = LoggerFactory.getLogger();
	private static final ReentrantLock lock = new ReentrantLock();
	private static ResourceSampler instance;
	private static boolean disabled = false;

	// Stores the most recently computed recentCpuUsage and the time it was computed
	private static long lastCpuPercent = 0;
	private static long lastSampleTime = 0;

	private ActivityManager activityManager;
	private EnumMap<SampleType, Collection<PerformanceSample>> samples;
	private Long prevTotalJiffies;
	private Long prevProcessJiffies;
	private RandomAccessFile statFile;
	private RandomAccessFile processStatFile;
	private ScheduledFuture<?> future;
	private AtomicBoolean running;

	/**
	 * Returns the most recently computed CPU usage for this application.
	 *
	 * @return The computed CPU usage, or 0 if more than 1 second has elapsed since the last
	 *         computation.
	 */
	public static long getRecentCpuUsage() {
		// Readings older than one second are reported as 0 rather than the last value.
		return (System.currentTimeMillis() - lastSampleTime) > 1000 ? 0 : lastCpuPercent;
	}

	/**
	 * Executes a single Sampler polling operation.
	 */
	@Override
	public final void run() {
		try {
			if (running.get()) {
				Debug.MemoryInfo[] processMemoryInfo;
				PerformanceSample memorySample = null;
				if (instance != null
						&& (processMemoryInfo = instance.activityManager.getProcessMemoryInfo(pids)) != null
						&& processMemoryInfo.length > 0) {
					int totalPss = processMemoryInfo[0].getTotalPss(); // in KB

					// memory usage still should not less than 0
					if (totalPss >= 0) {
						memorySample = new PerformanceSample(SampleType.MEMORY);
						// KB to MB rounded half up, e.g. 1536 KB gives 1.5 and then 2.
						long sample = new BigDecimal((float) totalPss / 1024).divide(new BigDecimal(1), 0, BigDecimal.ROUND_HALF_UP).
								longValue();
						memorySample.setValue(sample);
					}
				}

				// Shares the lock with stop, so the stat files are not closed or reset during a
				// CPU read.
				lock.lock();
				if (memorySample != null) {
					getSamples(SampleType.MEMORY).add(memorySample);
				}
				PerformanceSample cpuSample = sampleCpu();
				if (cpuSample != null) {
					getSamples(SampleType.CPU).add(cpuSample);
				}
				lock.unlock();
			}
		} catch (Exception e) {
			logger.error("Caught exception while running the sampler", e);
		}
	}

	/**
	 * Stops collecting samples from the sampler.
	 */
	public static void stop() {
		if (instance == null) {
			return;
		}
		ResourceSampler sampler = instance;
		if (!sampler.running.get()) {
			return;
		}

		lock.lock();
		sampler.running.set(false);
		// false lets a run already in progress finish; it waits on this lock. Clearing the jiffies
		// makes the first read after a restart a new baseline.
		sampler.future.cancel(false);

		// Reset the previous CPU readings
		sampler.prevTotalJiffies = null;
		sampler.prevProcessJiffies = null;

		// Close file streams
		if (sampler.processStatFile != null && sampler.statFile != null) {
			try {
				sampler.processStatFile.close();
				sampler.statFile.close();
				sampler.processStatFile = null;
				sampler.statFile = null;
			} catch (IOException ignored) {
			}
		}
		lock.unlock();
	}

	/**
	 * Helper method that executes a single CPU sample.
	 */
	private PerformanceSample sampleCpu() {
		PerformanceSample cpuSample = null;

		// This flag is static, so after one failure CPU sampling stays off for the life of the
		// process.
		if (disabled) {
			return cpuSample;
		}

		try {
			// Files are opened once and rewound on later calls, since /proc content is regenerated
			// on each read.
			if (statFile == null || processStatFile == null) {
				statFile = new RandomAccessFile("/proc/stat", "r");
				processStatFile = new RandomAccessFile("/proc/" + pids[0] + "/stat", "r");
			} else {
				statFile.seek(0);
				processStatFile.seek(0);
			}

			// These parse out various combinations of fields from /proc/stat and /proc/<pid>/stat
			final long totalJiffies = sumFields(statFile.readLine().trim(), 2, 3, 4, 5, 6, 7, 8);

			final long processJiffies = sumFields(processStatFile.readLine().trim(), 13, 14);

			// The first call only records a baseline and returns null, so CPU samples start with
			// the second run.
			if (prevTotalJiffies == null && prevProcessJiffies == null) {
				prevTotalJiffies = totalJiffies;
				prevProcessJiffies = processJiffies;
				return cpuSample;
			}

			// Process share of all jiffies since the last read, as a percent rounded half up, e.g.
			// 5 of 200 gives 2.5 and then 3. A total delta of 0 gives a non-finite double, so
			// BigDecimal throws and sampling is disabled.
			PerformanceSample newSample = new PerformanceSample(SampleType.CPU);

			// We have the two samples, but to figure out the CPU this process used over that time we need to
			// compute it in reference to the overall time used by the system.
			long sample = new BigDecimal(((processJiffies - prevProcessJiffies) * 100.0) / (totalJiffies - prevTotalJiffies))
					.divide(new BigDecimal(1), 0, BigDecimal.ROUND_HALF_UP).longValue();
			newSample.setValue(sample);

			lastCpuPercent = sample;
			lastSampleTime = System.currentTimeMillis();

			prevTotalJiffies = totalJiffies;
			prevProcessJiffies = processJiffies;
			cpuSample = newSample;
		} catch (Exception e) {
			// Any failure, such as an unreadable file or a bad field, ends up here.
			disabled = true;
		}
		return cpuSample;
	}

	// Sums the numeric values of the requested space-separated fields of a stat line
	private static long sumFields(String line, int... fields) {
		// Field n (1-based) is the text between the n-th and (n+1)-th space. Fields must be
		// ascending, and text after the last space is never read. E.g. "a 1 2 3 x" with fields 1,
		// 2 gives 3.
		int field = 0;
		int currentField = 1;
		long out = 0;
		int end = line.lastIndexOf(" ");
		int offset = 0;

		while (offset <= end && field != fields.length && offset != end) {
			int spaceIndex = line.indexOf(" ", offset);
			offset = line.indexOf(" ", spaceIndex + 1);

			if (currentField != fields[field]) {
				++currentField;
				continue;
			}

			int fieldIndex = spaceIndex + 1;
			out += Long.valueOf(line.substring(fieldIndex, offset));
			++field;
			++currentField;
		}

		return out;
	}

	private Collection<PerformanceSample> getSamples(SampleType type) {
		return samples.get(type);
	}
}
