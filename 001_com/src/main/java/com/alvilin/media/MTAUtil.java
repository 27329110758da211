/*
 * Builds JSON event reports and passes them to a ReportInterface backend set through
 * setBackendService. getReportJson packs an event id, a type code and optional parameters into one
 * JSON string, and reportMtaEvent forwards that string to the shared static service. A static
 * flag, read from the online parameter "mta_report_config" by initMTAConfig, can turn off report
 * building; until a service is set, reportMtaEvent returns false.
 */
package com.alvilin.media;

import android.util.Log;

import com.alvilin.base.setting.ApplicationInfo;
import com.alvilin.base.setting.OnlineParamsLoader;
import com.alvilin.base.util.LogUtil;
import com.alvilin.base.util.StringUtil;
import com.alvilin.media.tencent.QQSdkAdapter;
import com.tencent.ktsdk.main.sdk_interface.ReportInterface;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class MTAUtil {
    private static final String TAG = "MTAReport";
    /**
     * MTA 事件名称.
     */
    public static final String KEY_ERROR_MSG = "error_msg";
    public static final String KEY_ACTIVITY_RESUME = "home_page_enter";
    public static final String EVENT_UNCAUGHT_ERROR = "uncaught_error";
    public static final String EVENT_PAGE_REFRESH_ERROR = "page_refresh_error";
    public static final String EVENT_GET_UUID_ERROR = "get_uuid_error";
    public static final String EVENT_DETAIL_PLAY_START = "detail_info_page_play";
    public static final String EVENT_ADVERTISE_PLAY = "advertise_play_start";
    // 用户购买 VIP
    public static final String EVENT_PAY_FOR_VIP = "vip_pay";
    /**
     * MTA 事件类型.
     */
    public static final int EVENT_TYPE_START = 1;
    public static final int EVENT_TYPE_END = 2;
    public static final int EVENT_TYPE_CLICK = 3;

    /**
     * Stays null until setBackendService is called; while it is null, reportMtaEvent returns
     * false.
     */
    private static ReportInterface sService;

    /**
     * Starts as true, so events are built before initMTAConfig runs and also when no config is
     * found.
     */
    private static boolean sReportMtaEvents = true;

    public static void setBackendService(ReportInterface service){
        sService = service;
    }

    public static void reportActivityResume(){
    }

    public static void reportClickEvent(String eventId){
        reportClickEvent(eventId, null);
    }

    public static void reportClickEvent(String eventId, HashMap<String, Object> eventParams){
        // Ids that StringUtil treats as empty are skipped and nothing is sent.
        if (StringUtil.isNotEmpty(eventId)) {
            reportMtaEvent(getReportJson(eventId, EVENT_TYPE_CLICK, eventParams));
        }
    }

    /**
     * 上报统计信息
     *
     * @param mta json
     * @return
     */
    public static boolean reportMtaEvent(String mta) {
        // Empty payloads count as delivered; only a missing service or a thrown exception gives
        // false.
        try {
            if (StringUtil.isEmpty(mta)) {
                return true;
            }
            if (sService != null) {
                sService.mtaReport(mta);
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 生成需要传递到后台的json 串
     *
     * @param eventId
     * @param eventType
     * @param eventParams
     * @return
     */
    public static String getReportJson(String eventId, int eventType,
                                       Map<String, Object> eventParams) {
        JSONObject jo = new JSONObject();
        try {
            // When reporting is off, null is returned instead of JSON, and reportMtaEvent receives
            // that null.
            if (!sReportMtaEvents){
                return null;
            }
            jo.put("event_id", eventId);
            jo.put("event_type", eventType);
            // The pr field is only added when the media manager returns an adapter.
            QQSdkAdapter qqSdkAdapter = MediaManager.getQQSdkAdapter(ApplicationInfo.sContext);
            if(qqSdkAdapter !=null){
                jo.put("pr", qqSdkAdapter.getPR());
            }
            JSONObject data = new JSONObject();
            // The data object is added in every case; reportClickEvent("vip_pay") gives event_id
            // vip_pay, event_type 3 and an empty data object.
            if (eventParams != null && !eventParams.isEmpty()) {
                for (String key : eventParams.keySet()) {
                    data.put(key, eventParams.get(key));
                }
            }
            jo.put("data", data);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // If a put throws, the fields added so far are still returned.
        return jo.toString();
    }


    public static void initMTAConfig(){
        readMtaReportConfig();
    }

    private static void readMtaReportConfig() {
        try {
            String mtaConfig = OnlineParamsLoader.getString("mta_report_config");
            Log.d(TAG, "mta config : " + mtaConfig);
            // An empty config turns reporting back on.
            if (StringUtil.isEmpty(mtaConfig)) {
                sReportMtaEvents = true;
            }else{
                JSONObject configJson = new JSONObject(mtaConfig);
                // Only "report":1 turns reporting on; {"report":0} or a missing key (read as -1)
                // turns it off.
                sReportMtaEvents = configJson.optInt("report", -1) == 1;
                LogUtil.t(TAG, "report mta events : "+sReportMtaEvents);
            }
        } catch (Exception e) {
            // If the JSON cannot be parsed, the flag keeps its previous value.
            e.printStackTrace();
        }
    }

}
