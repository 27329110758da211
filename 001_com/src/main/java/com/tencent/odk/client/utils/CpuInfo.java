/*
 * Reports how many CPU cores the device has, and the lowest and highest core clock rates in Hz, by
 * reading Linux sysfs files, plus a CPU model string from the first line of /proc/cpuinfo. The
 * core count is worked out once and kept in a static field. The frequency readers use it to decide
 * which per-core directories to read. Most failures are logged or ignored and turned into fallback
 * values rather than thrown.
 */
package com.tencent.odk.client.utils;

import android.os.Build;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;

public class CpuInfo {
    /**
     * Holds -1 until a count has been found, and the value is cached after that. It is only set
     * when a lookup gives something other than -1, or to 1 after an exception.
     */
    private static int cachedCoreCount = -1; // CPU核数

    /**
     * 获取CPU内核数
     *
     * @return CPU内核数
     */
    public static int getCpuCoreCount() {
        if (cachedCoreCount != -1) {
            return cachedCoreCount;
        }
        int version = Build.VERSION.SDK_INT;
        int count;
        // The sources are tried in order, and each later one runs only when the one before
        // returned -1: first the "possible" range, then the "present" range, then a count of the
        // cpuN directories.
        try {
            count = readCoreCountFromFile("/sys/devices/system/cpu/possible");
            if (count == -1) {
                count = readCoreCountFromFile("/sys/devices/system/cpu/present");
            }
            if (count == -1) {
                count = countCpuDirs();
            }
            if (count != -1) {
                cachedCoreCount = count;
            }
            return cachedCoreCount;
        } catch (Exception e) {
            OdkLogger.logWarnWithThrowable("getCpuNumCores", e);
        }
        // Only reached when a lookup threw, so the caller gets one core instead of an error.
        cachedCoreCount = 1;
        return cachedCoreCount;
    }

    /**
     * Gives -1 when the file is missing, unreadable, fails to read, or its first line is not a
     * "0-N" range, so the caller can move on to the next source.
     */
    private static int readCoreCountFromFile(String path) {
        BufferedReader reader = null;
        int count;
        try {
            File file = new File(path);
            if (!file.exists() || !file.canRead()) {
                return -1;
            }
            reader = new BufferedReader(new FileReader(path));
            count = parseCpuIndex(reader.readLine());
        } catch (IOException e) {
            return -1;
        } finally {
            OdkMiscUtils.closeQuietly(reader);
        }
        return count;
    }

    /**
     * Counts the entries that CpuDirFilter accepts under the cpu directory. It gives 0, not -1,
     * when the directory cannot be listed.
     */
    private static int countCpuDirs() {
        File cpuDir = new File("/sys/devices/system/cpu/");
        File[] list = cpuDir.listFiles(new CpuDirFilter());
        return list != null ? list.length : 0;
    }

    public static long getMinCpuFreq() {
        return readCpuFreq(2);
    }

    public static long getMaxCpuFreq() {
        return readCpuFreq(1);
    }

    /**
     * Turns a sysfs range such as "0-7" into a count by taking the number after "0-" and adding
     * one, so "0-7" gives 8. A range that does not start at 0, or a null line, gives -1.
     */
    static int parseCpuIndex(String index_ver) {
        if (index_ver != null && index_ver.matches("0-[\\d]+$")) {
            return Integer.valueOf(index_ver.substring(2)) + 1;
        }
        return -1;
    }

    /**
     * 获取CPU最大或最小频率
     */

    private static long readCpuFreq(int type) {
        int cpu, freq = 0, core;
        core = getCpuCoreCount();
        for (cpu = 0; cpu < core; ++cpu) {
            String filePath = "/sys/devices/system/cpu/cpu" + cpu
                    + (type == 1 ? "/cpufreq/cpuinfo_max_freq" : "/cpufreq/cpuinfo_min_freq");
            File file = new File(filePath);
            if (!file.exists() || !file.canRead()) {
                continue;
            }

            BufferedReader reader = null;
            String maxFrequency = "";
            try {
                FileReader fReader = new FileReader(file);
                reader = new BufferedReader(fReader);
                maxFrequency = reader.readLine();
                if (!TextUtils.isEmpty(maxFrequency)) {
                    maxFrequency = maxFrequency.trim();
                    if (maxFrequency.length() > 0) {
                        int frequency = Integer.valueOf(maxFrequency);
                        if (type == 1 && frequency > freq) {
                            freq = frequency;
                        }
                        // 0 means no minimum read yet
                        if (type == 2 && (freq == 0 || frequency < freq)) {
                            freq = frequency;// min cpufreq
                        }
                    }
                }
            } catch (Exception e) {
                OdkLogger.logErrorWithThrowable("getCpuFreq", e);
            } finally {
                OdkMiscUtils.closeQuietly(reader);
            }

        }// for
        // The sysfs value is in kHz, so multiplying by the long 1000L gives Hz without int
        // overflow, for example 1804800 becomes 1804800000.
        return freq * 1000L;
    }

    /**
     * Splits the first line of /proc/cpuinfo on whitespace, drops the first two tokens, and joins
     * the rest with a trailing space each. For "Processor : ARMv7 rev 1" that gives "ARMv7 rev 1
     * ". An empty file or a read error gives "".
     */
    public static String getCpuModel() {
        String[] res = new String[]{"", ""};
        String path = "/proc/cpuinfo";
        String[] cp;
        try {
            FileReader fr = new FileReader(path);
            BufferedReader bf = new BufferedReader(fr, 8192);
            String firstLine = bf.readLine();
            if (firstLine != null) {
                cp = firstLine.split("\\s+");
                for (int i = 2; i < cp.length; i++) {
                    res[0] = res[0] + cp[i] + " ";
                }
            }
            bf.close();
        } catch (IOException e) {
            // ignore it
        }
        return res[0];
    }
}
