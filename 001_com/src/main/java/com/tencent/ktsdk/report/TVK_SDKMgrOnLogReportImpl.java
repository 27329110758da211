/*
 * Receives key-value logs from the player SDK and routes them. A non-empty trigger_check_speed
 * value starts a speed check, whichever branch follows. A non-empty invalid_vinfo_request value is
 * sent as one MtaSdkUtils.reportEagleEye event, and any other map, including null, goes to
 * LogUploadManager for upload.
 */
package com.tencent.ktsdk.report;

import android.text.TextUtils;

import com.tencent.ktsdk.common.common.CommonShellAPI;
import com.tencent.ktsdk.common.log.TVCommonLog;
import com.tencent.ktsdk.common.log.utils.LogUploadManager;
import com.tencent.ktsdk.main.TvTencentSdk;
import com.tencent.qqlive.mediaplayer.api.TVK_SDKMgr;

import java.util.Map;

public class TVK_SDKMgrOnLogReportImpl implements TVK_SDKMgr.OnLogReportListener {
    private static final String TAG = "TVK_SDKMgsrOnLogReportImpl";
    private String PLAYERSDK_INVALID_VINFO_REQUEST = "invalid_vinfo_request";
    private String PLAYERSDK_INVALID_VINFO_EXCEPTION = "invalid_vinfo_exception";
    private String PLAYERSDK_TRIGGER_CHECK_SPEED = "trigger_check_speed";
    @Override
    public void onLogReport(Map<String, String> map) {
        TVCommonLog.i(TAG, "onLogReport");
        String invalid_vinfo_request = "";
        if(map!=null && map.containsKey(PLAYERSDK_INVALID_VINFO_REQUEST)){
             invalid_vinfo_request = map.get(PLAYERSDK_INVALID_VINFO_REQUEST);
        }
        if(map != null && map.containsKey(PLAYERSDK_TRIGGER_CHECK_SPEED)
                && !TextUtils.isEmpty(map.get(PLAYERSDK_TRIGGER_CHECK_SPEED))){
            //触发测速
            CommonShellAPI.getmInstance().startCheckSpeed(null);
        }
        //返回json失败 上报eagleeye
        if(!TextUtils.isEmpty(invalid_vinfo_request)){
            TVCommonLog.i(TAG, "onLogReport.do report playersdk json fail.");
            String invalid_vinfo_exception = map.get(PLAYERSDK_INVALID_VINFO_EXCEPTION);
            String strReq = "req=" + invalid_vinfo_request;
            String strException = "";
            // Values longer than 100 characters are cut to their first 99; shorter or null values
            // pass as they are, so the extra can read "req=R,except=null".
            if(invalid_vinfo_exception != null && invalid_vinfo_exception.length() > 100){
                strException = invalid_vinfo_exception.substring(0, 99);
            }else {
                strException = invalid_vinfo_exception;
            }
            String strExtra = "except=" + strException;
            String extra = strReq + "," + strExtra;
            MtaSdkUtils.reportEagleEye(TvTencentSdk.getmInstance().getContext(), 4, "PlayerSDK", 10000, 1, extra, null, null);
       //正常上报
        }else{
            TVCommonLog.i(TAG, "onLogReport.do report.");
            LogUploadManager.getInstance().doUploadLog(TvTencentSdk.getmInstance().getContext(), false, 0, 0, map, true);
        }
    }
}
