/*
 * Turns JSON report strings into custom key-value events for StatService. reportMtaData reads
 * event_id, event_type, pr and data, then sends a begin, end or plain event. parseKV builds the
 * property set sent with each event in a fixed order: platform and login fields first, then every
 * key from the data JSON, then guid, QUA, package name, Ethernet MAC and version info. Later
 * layers replace earlier ones with the same name. The ReportInterface methods forward to this
 * static path and to KtcpMtaSdk.setReportParam.
 */
package com.tencent.ktsdk.report;

import android.content.Context;
import android.text.TextUtils;

import com.tencent.ktsdk.common.common.AccountDBHelper;
import com.tencent.ktsdk.common.common.CommonShellAPI;
import com.tencent.ktsdk.common.log.TVCommonLog;
import com.tencent.ktsdk.main.TvTencentSdk;
import com.tencent.ktsdk.main.UniSDKShell;
import com.tencent.ktsdk.main.sdk_interface.ReportInterface;
import com.tencent.odk.StatService;

import java.util.Iterator;
import java.util.Properties;

import org.json.JSONObject;

public class MtaReportMng implements ReportInterface{
    /**
     * Captured at construction from the SDK and may be null if the SDK had no context yet; init
     * handles that by looking the context up again.
     */
    private Context context;
    
    private static final String TAG = "MtaReportMng";
    private static String report_sdk_ver = "V2.0.4";
    public static final String SECOND_MARKET = "SMARKET";

    public static String getVersion() {
        return report_sdk_ver;
    }

    public MtaReportMng() {
        context = TvTencentSdk.getmInstance().getContext();
    }
    
    /**
     * Example: data {"kt_login":"x","qua":"y"} ends with kt_login x, because data overrides the
     * login fields, but qua is replaced by the generated QUA, because the fixed fields are set
     * last.
     */
    private static Properties parseKV(String pr, String data){
        Context context = TvTencentSdk.getmInstance().getContext();

        Properties properties = new Properties();

        try {
            properties.setProperty("pull_from", CommonShellAPI.getmInstance().getPlatformId());
            // Same login source choice as KtcpMtaSdk.getPlayerReportString: the account database
            // when kt_login is non-empty, otherwise the CommonShellAPI play values.
            String kt_login = AccountDBHelper.getInstance().getKtLogin();
            if (!TextUtils.isEmpty(kt_login)) {
                properties.setProperty("appid", TvTencentSdk.getmInstance().getAppid());
                properties.setProperty("kt_login", kt_login);
                properties.setProperty("main_login", AccountDBHelper.getInstance().getMainLogin());
                properties.setProperty("kt_license_account", AccountDBHelper.getInstance().getThdAccountId());
                properties.setProperty("kt_userid", AccountDBHelper.getInstance().getKtUserId());
                properties.setProperty("openid", AccountDBHelper.getInstance().getOpenId());
                properties.setProperty("access_token", AccountDBHelper.getInstance().getAccessToken());
                properties.setProperty("vuserid", AccountDBHelper.getInstance().getVuserId());
                properties.setProperty("vusession", AccountDBHelper.getInstance().getVuSession());
            } else {
                properties.setProperty("appid", CommonShellAPI.getmInstance().getPlayQQAppId());
                properties.setProperty("kt_login", CommonShellAPI.getmInstance().getPlayKtLogin());
                properties.setProperty("main_login", CommonShellAPI.getmInstance().getPlayMainLogin());
                properties.setProperty("kt_license_account", "");
                properties.setProperty("kt_userid", "");
                properties.setProperty("openid", CommonShellAPI.getmInstance().getPlayOpenId());
                properties.setProperty("access_token", CommonShellAPI.getmInstance().getPlayAccessToken());
                properties.setProperty("vuserid", CommonShellAPI.getmInstance().getPlayVuserid());
                properties.setProperty("vusession", CommonShellAPI.getmInstance().getPlayVusession());
            }
            properties.setProperty("license_user_id", UniSDKShell.getLicenseUserId());
        } catch (NoClassDefFoundError ex) {
            TVCommonLog.e(TAG, "parseKV, ex: " + ex.toString());
        }

        // Each data value is read with getString, so numbers and booleans become text. On a parse
        // error the error is logged, any keys already copied are kept, and the event is still
        // sent.
        if (!TextUtils.isEmpty(data)){
            try {
                JSONObject datas = new JSONObject(data);
                Iterator iter = datas.keys();
                while (iter.hasNext()){
                    String key = iter.next().toString();
                    if (key != null && !"".equals(key)){
                        String value = datas.getString(key);
                        properties.setProperty(key, value);
                    }
                }
            } catch (Exception e) {
                TVCommonLog.e(TAG, "parseKV, ex: " + e.getMessage());
            }
        }

        properties.setProperty("guid", GuidDataMng.getBoxGuid());
        properties.setProperty("qua", MtaSdkUtils.genMTAQUA(context, false, pr, true));
        properties.setProperty("apk_name", MtaSdkUtils.getPackageName());
        properties.setProperty("eth_mac", MtaSdkUtils.getEthMac(context));
        properties.setProperty("all_sdk_vers", KtcpMtaSdk.getVersInfo());
        return properties;
    }

    private static void reportBeginEvent(String eventId,String pr, String data){
        StatService.trackCustomBeginKVEvent(TvTencentSdk.getmInstance().getContext(), eventId, parseKV(pr, data));
    }
    
    private static void reportEndEvent(String eventId,String pr, String data){
        StatService.trackCustomEndKVEvent(TvTencentSdk.getmInstance().getContext(), eventId, parseKV(pr, data));
    }
    
    private static void reportKvEvent(String eventId,String pr, String data){
        StatService.trackCustomKVEvent(TvTencentSdk.getmInstance().getContext(), eventId, parseKV(pr, data));
    }

    /**
     * Drops the report when the SDK has no context, since every event path needs it; the full
     * report text is logged.
     */
    public static void reportMtaData(String reportData) {
        if (TextUtils.isEmpty(reportData)) {
            return;
        }
        Context context = TvTencentSdk.getmInstance().getContext();
        if (context == null) {
            TVCommonLog.i(TAG, "TvTencentSdk.getmInstance().getContext() is null");
            return;
        }
        reportMtaData(reportData, false);
    }

    @Override
    public void init(String board, String model, String appKey) {
        // Prefers the context captured at construction and falls back to the SDK's current one; if
        // both are null, nothing is set, not even the static report fields.
        if (context != null) {
            KtcpMtaSdk.setReportParam(context, board, model, appKey);
        } else {
            Context ctx = TvTencentSdk.getmInstance().getContext();
            if (ctx != null) {
                KtcpMtaSdk.setReportParam(ctx, board, model, appKey);
            }
        }
    }

    @Override
    public void mtaReport(String reportData) {
        reportMtaData(reportData);
    }

    /**
     * isReduceLog only suppresses logging of the raw report; a report lacking event_type or
     * event_id is ignored without a log.
     */
    public static void reportMtaData(String reportData, boolean isReduceLog){
        if (TextUtils.isEmpty(reportData)) {
            return ;
        }
        if(!isReduceLog) {
            TVCommonLog.i(TAG, "reportMtaData, reportData: " + reportData);
        }

        try {
            JSONObject jsonObject = new JSONObject(reportData);
            if (jsonObject.has("event_type") && jsonObject.has("event_id")){
                String eventId = jsonObject.optString("event_id", "");
                // event_type 1 sends a begin event and 2 an end event. Any other value sends a
                // plain event, including a non-numeric one, which optInt turns into 3. pr defaults
                // to VIDEO.
                int eventType = jsonObject.optInt("event_type", 3);
                String pr = jsonObject.optString("pr", "VIDEO");
                // A nested object under data arrives as its JSON text, so data may be given either
                // as a string or as an object.
                String eventData = jsonObject.optString("data");
                if (eventData == null) {
                    eventData = "";
                }
                switch (eventType) {
                    case 1:
                        reportBeginEvent(eventId, pr, eventData);
                        break;
                    case 2:
                        reportEndEvent(eventId, pr, eventData);
                        break;
                    default:
                        reportKvEvent(eventId, pr, eventData);
                        break;
                }
            }
        } catch (Exception e) {
            TVCommonLog.e(TAG, "reportMtaData, ex: " + e.getMessage());
        }
    }
}
