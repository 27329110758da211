/*
 * Answers device-compatibility questions by combining facts read from the device with
 * comma-separated model lists fetched through OnlineParamsLoader. The device facts are the ABI
 * reported by getprop, words in /proc/cpuinfo, CPU entries under /sys, Build.MODEL and the SDK
 * level. Platform checks are worked out once and kept in static Boolean fields, where null means
 * not yet computed. hasNEON and isArmPlatform ask isX86Platform first. Most list checks go through
 * findFeature, and the caching checks need both a platform condition and a list match.
 */
package com.alvilin.base.setting;

import android.os.Build;

import com.alvilin.base.util.JsonUtil;
import com.alvilin.base.util.StringUtil;
import com.alvilin.module.proxy.AlvilinSettingProxy;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileFilter;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;

public class DeviceCompatibilitySetting {
    public static final int DEVICEINFO_UNKNOWN = -1;
    private static final String TAG = "DeviceSetting";

    /**
     * Lazily filled caches for the platform checks: null until the matching method first runs,
     * then the stored answer is returned on every later call.
     */
    private static Boolean hasNeon = null;
    private static Boolean armPlatform = null;
    private static Boolean x86Platform = null;
    private static Boolean isHisi = null; // 海思平台
    private static Boolean isMStar = null;// MStar平台

    /**
     * Reads the player-timeout online parameter as JSON and looks up the value stored under
     * account; if the lookup yields null, defVal is returned instead.
     */
    public static int getPlayerConfig(String account, int defVal) {
        String data = OnlineParamsLoader.getString(OnlineParamsKeyConstants.KEY_PLAYER_TIMEOUT_CONFIG);
        Integer val = JsonUtil.parseJsonInt(data, account);
        return val != null ? val: defVal;
    }

    /** The same lookup as getPlayerConfig, under the name the players call. */
    public static int getPlayerTimeout(String key, int defVal) {
        return getPlayerConfig(key, defVal);
    }

    /********
     * TV 平台相关配置
     *********/

    private static final int LOW_MEMORY_THRESHOLD = 64 << 20;

    /*******
     * CPU相关配置 一些必要设备信息
     **********/

    private static final FileFilter CPU_FILTER = new FileFilter() {
        @Override
        public boolean accept(File pathname) {
            String path = pathname.getName();
            if (path.startsWith("cpu")) {
                for (int i = 3; i < path.length(); i++) {
                    if (path.charAt(i) < '0' || path.charAt(i) > '9') {
                        return false;
                    }
                }
                return true;
            }
            return false;
        }
    };

    public static boolean hasNEON() {
        if (hasNeon != null) {
            return hasNeon;
        }

        // On x86 the answer is false without reading /proc/cpuinfo.
        hasNeon = isX86Platform() ? false : isPlatformContainFeature("neon");
        return hasNeon;
    }

    // is android_arm 平台
    public static boolean isArmPlatform() {
        if (armPlatform != null) {
            return armPlatform;
        }

        armPlatform = isX86Platform() ? false : isPlatformContainFeature("vfpv3");
        return armPlatform;
    }

    public static boolean isX86Platform() {
        if (x86Platform != null) {
            return x86Platform;
        }

        Process process = null;
        try {
            // Only the first line of the getprop output is checked for "x86".
            process = Runtime.getRuntime().exec("getprop ro.product.cpu.abi");
            InputStreamReader ir = new InputStreamReader(process.getInputStream());
            BufferedReader input = new BufferedReader(ir);
            // If the command prints nothing, readLine returns null and contains throws; the catch
            // below then records false.
            String result = input.readLine();
            if (result.contains("x86")) {
                x86Platform = true;
            } else {
                x86Platform = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            x86Platform = false;
        }

        return x86Platform;
    }

    public static boolean isHisiPlatform(){
        if(isHisi != null){
            return isHisi;
        }
        // Each of these checks is a plain substring search over the whole of /proc/cpuinfo, so the
        // key can match anywhere in the text.
        isHisi = isPlatformContainFeature("godbox");
        return isHisi;
    }

    public static boolean isMStarPlatform(){
        if(isMStar != null){
            return isMStar;
        }
        isMStar = isPlatformContainFeature("amber");
        return isMStar;
    }

    //x86平台缓存的任务
    public static boolean hasX86PlatformCachingLib() {
        boolean b = false;
        try {
            if (isX86Platform()) {
                // The caching library counts only on x86 and only when the settings proxy returns
                // a file that exists; any exception leaves the answer false.
                File so = AlvilinSettingProxy.getInstance().getSoFile("alvilin_media_caching_so");
                if (so != null && so.exists()) {
                    b = true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return b;
    }

    //是否支持软解，依赖NEON
    public static boolean isSupportSoftDecode() {
        return hasNEON();
    }

    //是否支持视频缓存 arm and x86 逻辑
    public static boolean isSupportVideoCaching() {
        String deviceStr = OnlineParamsLoader.getString(OnlineParamsKeyConstants.KEY_SUPPORT_VIDEO_CACHING_DEVICES);
        return isSupportCaching(deviceStr);
    }

    //是否支持轮播缓存 arm and x86 逻辑
    public static boolean isSupportTvCaching() {
        String deviceStr = OnlineParamsLoader.getString(OnlineParamsKeyConstants.KEY_SUPPORT_LUNBO_CACHING_DEVICES);
        return isSupportCaching(deviceStr);
    }

    private static boolean isSupportCaching(String allConfig) {
        // Both parts must hold: an ARM CPU, or x86 with the caching library, and either the exact,
        // case-sensitive value "all" or a model listed in the parameter.
        return (isArmPlatform() || hasX86PlatformCachingLib())
                && ("all".equals(allConfig) || findFeature(allConfig));
    }

    public static boolean isUseSystemVolume() {
        return isMStarPlatform() || findFeature(OnlineParamsLoader.getString(OnlineParamsKeyConstants.KEY_USE_SYSTEM_VOLUME_ADJUST_DEVICES));
    }

    public static boolean isNotKillProcessAtExitDevice() {
        // "all" is passed as the default here, and "all" in any letter case returns true without
        // checking the model.
        String names = OnlineParamsLoader.getString(OnlineParamsKeyConstants.KEY_NOT_KILL_PROCESS_AT_EXIT_DEVICES, "all");
        return "all".equalsIgnoreCase(names) ? true:findFeature(names);
    }

    public static boolean isWeboxDevice() {
        return findFeature(OnlineParamsLoader.getString(OnlineParamsKeyConstants.KEY_WEBOX_DEVICES_NAME));
    }

    public static boolean isLowImgConfigDevice() {
        String names = OnlineParamsLoader.getString(OnlineParamsKeyConstants.KEY_LOW_IMG_CONFIG_DEVICES_NAME);
        return "all".equalsIgnoreCase(names) ? true:findFeature(names);
    }

    /** Devices listed in the online "delay_video_output_devices" parameter. */
    public static boolean isDelayVideoOutput() {
        return findFeature(OnlineParamsLoader.getString(OnlineParamsKeyConstants.KEY_DELAY_VIDEO_OUTPUT_DEVICES));
    }

    public static boolean isShieldGravity(){
        return findFeature(OnlineParamsLoader.getString(OnlineParamsKeyConstants.KEY_NO_GRAVITY_SENSOR_DEVICES));
    }

    /***** 工具类 ******/

    private static boolean isPlatformContainFeature(String featureKey) {
        try {
            // A null key makes getStringFromFile join every line of the file.
            String info = getStringFromFile(new File("/proc/cpuinfo"), null);
            if (info.contains(featureKey)) {
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    //查找是否在内
    public static Boolean findFeature(String allDeviceName) {
        // Null or empty input gives false; otherwise the result is true as soon as Build.MODEL
        // contains any comma-separated entry, e.g. "A1,B2" matches model "XB2".
        boolean b = false;
        if (allDeviceName != null && allDeviceName.length() > 0) {
            String[] arr = allDeviceName.split(",");
            if (arr.length > 0) {
                for (String aArr : arr) {
                    if (Build.MODEL.contains(aArr)) {
                        b = true;
                        break;
                    }
                }
            }
        }
        return b;
    }

    /**
     * With an empty key, returns all lines joined with no separator; with a key, returns only the
     * first line containing it, or "" if none does. The reader is closed in finally even when
     * reading throws.
     */
    private static String getStringFromFile(final File file, final String key) throws IOException {
        BufferedReader bf = null;
        String line = "";
        StringBuilder builder = new StringBuilder();
        try {
            bf = new BufferedReader(new FileReader(file));
            while ((line = bf.readLine()) != null) {
                if (StringUtil.isEmpty(key)) {
                    builder.append(line);
                } else if (line.contains(key)) {
                    builder.append(line);
                    break;
                }
            }
        } finally {
            if (bf != null) {
                bf.close();
            }
        }
        return builder.toString();
    }

    public static int getNumberOfCPUCores() {
        int cores = DEVICEINFO_UNKNOWN;
        // API level 10 and below is reported as one core without reading /sys.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.GINGERBREAD_MR1) {
            // API 10及以下按单核处理
            cores = 1;
            return cores;
        }

        try {
            File dir = new File("/sys/devices/system/cpu/");
            File[] files = dir.listFiles(CPU_FILTER);
            // If listFiles returns null, the NullPointerException is caught and DEVICEINFO_UNKNOWN
            // (-1) is returned.
            cores = files.length;
        } catch (SecurityException e) {
        } catch (NullPointerException e) {
        } catch (Exception ex) {
        }
        return cores;
    }
}
