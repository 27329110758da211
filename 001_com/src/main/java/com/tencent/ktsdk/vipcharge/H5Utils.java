/*
 * Builds the JSON reply string returned to H5 pages, in the form
 * {"ret":code,"msg":text,"data":{...}}, and holds constants shared with the bridge, such as the JS
 * API version and the preferences file name.
 */
package com.tencent.ktsdk.vipcharge;

import shared.util.text.helper.LogHelper;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class H5Utils {
    private static final String TAG = "H5Utils";
    public static final String JSAPI_VERSION = "1.0";
    public static final String INFO_FILE_NAME = "h5_info_record";

    /**
     * Example: (0, "ok", null) gives {"ret":0,"msg":"ok","data":{}}; an empty map also gives an
     * empty data object. If a JSONException is thrown, the result is "" instead.
     */
    public static String getJSAPIReturnMsg(int i, String str, HashMap<String, Object> hashMap) {
        JSONObject jSONObject = new JSONObject();
        String str2 = "";
        try {
            jSONObject.putOpt("ret", i);
            if (str == null) {
                str = str2;
            }
            jSONObject.putOpt("msg", str);
            JSONObject jSONObject2 = new JSONObject();
            if (hashMap != null && !hashMap.isEmpty()) {
                for (Map.Entry<String, Object> entry : hashMap.entrySet()) {
                    // putOpt leaves out entries whose key or value is null, so those entries never
                    // appear in data.
                    jSONObject2.putOpt(entry.getKey(), entry.getValue());
                }
            }
            jSONObject.putOpt("data", jSONObject2);
            str2 = jSONObject.toString();
        } catch (JSONException e) {
            LogHelper.logError(e, LogHelper.newBuilder("getJSAPIReturnMsg error:"), TAG);
        }
        // The data part may carry tokens and sessions, so only the message is logged
        LogHelper.logWithPrefix("getJSAPIReturnMsg,msg:", str, TAG);
        return str2;
    }

    /**
     * The argument is ignored; the reply carries only JSAPI_VERSION.
     */
    public static String getJsApiInfo(String str) {
        HashMap<String, Object> hashMap = new HashMap<>();
        hashMap.put("version", JSAPI_VERSION);
        return getJSAPIReturnMsg(0, "getJsApiInfo call", hashMap);
    }

}
