/*
 * Builds one analytics event map per eye-protection action or duration and hands it to a backend
 * service's dispatchMap. Each map carries a session_id made of an event prefix plus the current
 * time, a fixed stat_id and the device id cached in a static field, plus at most one
 * event-specific entry. Methods taking IBackendService catch and print any exception from
 * dispatch. reportEnable, reportWatchDuration and reportLockDuration take BackendService and let
 * exceptions reach the caller.
 */
package com.alvilin.eyeprotect;

import com.alvilin.backend.BackendService;
import com.alvilin.backend.IBackendService;
import com.alvilin.base.setting.ApplicationInfo;
import com.alvilin.common.api.AccountApi;
import com.alvilin.common.util.TimeUtil;

import java.util.HashMap;
import java.util.Map;

public final class EyeProtectStats {

    /**
     * Resolved once, when the class is first initialised, from whatever ApplicationInfo.sContext
     * holds at that moment; later changes to the context do not refresh it.
     */
    private static final String deviceId = AccountApi.getDeviceId(ApplicationInfo.sContext);

    /**
     * 点击护眼项
     */
    public static void reportEyeProtectClick(IBackendService backendService) {
        Map<String, Object> statsMap = new HashMap<String, Object>();

        // Two calls that read the same current time produce the same session_id, so it only
        // separates events that differ in time.
        statsMap.put("session_id", "eye_protect_click" + TimeUtil.getCurrentTime());
        statsMap.put("stat_id", "YOUR_STAT_ID");
        statsMap.put("device_id", deviceId);
        statsMap.put("eye_protect_click", 1);

        try {
            backendService.dispatchMap(statsMap);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * 进入护眼的用户量
     */
    public static void reportUserWatch(IBackendService backendService) {
        Map<String, Object> statsMap = new HashMap<String, Object>();

        statsMap.put("session_id", "eye_protect_user" + TimeUtil.getCurrentTime());
        statsMap.put("stat_id", "YOUR_STAT_ID");
        statsMap.put("device_id", deviceId);

        // This event adds no flag entry of its own, so the session_id prefix is the only field
        // that marks it as a user-entry count.
        try {
            backendService.dispatchMap(statsMap);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 开启护眼的用户量
     */
    public static void reportEnable(BackendService backendService) {
        Map<String, Object> statsMap = new HashMap<String, Object>();

        statsMap.put("session_id", "eye_protect_enable" + TimeUtil.getCurrentTime());
        statsMap.put("stat_id", "YOUR_STAT_ID");
        statsMap.put("device_id", deviceId);
        statsMap.put("eye_protect_enable", 1);

        // There is no try/catch here, so a failure inside dispatchMap propagates out of
        // reportEnable.
        backendService.dispatchMap(statsMap);
    }
    
    /**
     * 护眼机制下，主动关闭护眼功能的用户量
     */
    public static void reportNormalDisable(IBackendService backendService) {
        Map<String, Object> statsMap = new HashMap<String, Object>();

        statsMap.put("session_id", "eye_protect_disable" + TimeUtil.getCurrentTime());
        statsMap.put("stat_id", "YOUR_STAT_ID");
        statsMap.put("device_id", deviceId);
        statsMap.put("eye_protect_normal_disable", 1);

        try {
            backendService.dispatchMap(statsMap);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 锁屏时候，关闭护眼用户量
     */
    public static void reportLockDisable(IBackendService backendService) {
        Map<String, Object> statsMap = new HashMap<String, Object>();

        statsMap.put("session_id", "eye_protect_lock_disable" + TimeUtil.getCurrentTime());
        statsMap.put("stat_id", "YOUR_STAT_ID");
        statsMap.put("device_id", deviceId);
        statsMap.put("eye_protect_lock_disable", 1);

        try {
            backendService.dispatchMap(statsMap);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * 护眼机制下，看电视时间（单位：秒）
     */
    public static void reportWatchDuration(BackendService backendService, long protectWatchTime) {
        Map<String, Object> statsMap = new HashMap<String, Object>();

        statsMap.put("session_id", "eye_protect_watch_duration" + TimeUtil.getCurrentTime());
        statsMap.put("stat_id", "YOUR_STAT_ID");
        statsMap.put("device_id", deviceId);
        // Integer division drops the remainder, so a protectWatchTime of 90,500 is reported as 90
        // and anything under 1000 as 0.
        statsMap.put("eye_protect_watch_duration", protectWatchTime/1000);

        backendService.dispatchMap(statsMap);
    }
    
    /**
     * 护眼机制下，锁屏的时间（单位：秒）
     */
    public static void reportLockDuration(BackendService backendService, long protectLockTime){
        Map<String, Object> statsMap = new HashMap<String, Object>();

        statsMap.put("session_id", "eye_protect_lock_duartion" + TimeUtil.getCurrentTime());
        statsMap.put("stat_id", "YOUR_STAT_ID");
        statsMap.put("device_id", deviceId);
        // The lock duration is truncated the same way, so 2,999 is reported as 2.
        statsMap.put("eye_protect_lock_duartion", protectLockTime/1000);

        backendService.dispatchMap(statsMap);
    }
}
