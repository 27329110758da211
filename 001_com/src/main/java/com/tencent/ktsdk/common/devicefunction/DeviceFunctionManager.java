/*
 * Fetches this device's function settings from the license server on a background thread and
 * stores them for later lookups. loadingCommonCfg builds a GET URL from the SDK singleton's
 * identity values, sends it with the common cookie, and parses the JSON reply. String settings go
 * to CommonShellAPI and the P2P memory cap goes to MtaSdkUtils. Stores happen only when result.ret
 * is 0, and any exception ends the task with a log entry.
 */
package com.tencent.ktsdk.common.devicefunction;

import shared.util.text.helper.LogHelper;

import android.content.Context;
import android.text.TextUtils;

import com.tencent.ktsdk.common.common.CommonCookie;
import com.tencent.ktsdk.common.common.CommonShellAPI;
import com.tencent.ktsdk.common.common.CommonURLConnReq;
import com.tencent.ktsdk.common.log.TVCommonLog;
import com.tencent.ktsdk.main.TvTencentSdk;
import com.tencent.ktsdk.report.MtaSdkUtils;

import org.json.JSONObject;

public class DeviceFunctionManager {
    private static final String TAG = "DeviceFunctionManager";

    /**
     * Returns at once; the request, parsing and storing all run later on the SDK's common
     * executor, so callers must not expect the settings to be stored when this returns.
     */
    public static void loadingCommonCfg(Context context) {
        TvTencentSdk.getmInstance().getCommonExecutorService().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // Host comes from the license domain; the path ends in "?" so the first
                    // parameter below is appended without a separator.
                    String host = "https://" + TvTencentSdk.getmInstance().getLicenseDomain() ;
                    String path = "/i-tvbin/user_info/get_apk_functions?";

                    String url = host + path;
                    StringBuilder sb = new StringBuilder(url);

                    sb.append("Q-UA=");
                    sb.append(TvTencentSdk.getmInstance().getPluginUpgradeQua());

                    sb.append("&guid=");
                    sb.append(TvTencentSdk.getmInstance().getGuid());

                    sb.append("&licence=");
                    sb.append(TvTencentSdk.getmInstance().getLicense());

                    sb.append("&logintype=");
                    sb.append("1");

                    sb.append("&appid=");
                    sb.append(TvTencentSdk.getmInstance().getAppid());
                    sb.append("&openid=");
                    sb.append(TvTencentSdk.getmInstance().getOpenId());
                    sb.append("&access_token=");
                    // Records where the token value starts so the log line can be cut just before
                    // it.
                    int tokenStart = sb.length();
                    sb.append(TvTencentSdk.getmInstance().getAccessToken());

                    // the access token is kept out of the log
                    TVCommonLog.i(TAG, "### makeRequestUrl: " + sb.substring(0, tokenStart) + "***");

                    String cookiecontent = CommonCookie.getCommonCookie();

                    TVCommonLog.i(TAG, "### cookie: " + cookiecontent);

                    // Sends the full URL, token included, with the cookie; the reply string is
                    // parsed as a JSON object straight away.
                    String resultString = CommonURLConnReq.connentUrl(sb.toString(), cookiecontent);
                    TVCommonLog.i(TAG, "### jsonResult:" + resultString);

                    JSONObject jsonObject = new JSONObject(resultString);
                    // getJSONObject and getInt throw when "result" or "ret" is missing; the catch
                    // below logs that and nothing is stored.
                    JSONObject jsonResult = jsonObject.getJSONObject("result");
                    int ret = jsonResult.getInt("ret");

                    if (ret == 0) {
                        JSONObject jsonData = jsonObject.getJSONObject("data");
                        // optString yields an empty string for an absent key, so empty or missing
                        // values leave the previously stored setting untouched.
                        String hookAllSoPath = jsonData.optString("hook_all_sopath");
                        if (!TextUtils.isEmpty(hookAllSoPath)) {
                            CommonShellAPI.setStringForKey("hook_all_sopath", hookAllSoPath);
                        }

                        String h5LayerType = jsonData.optString("h5_layer_type");
                        if (!TextUtils.isEmpty(h5LayerType)) {
                            CommonShellAPI.setStringForKey("h5_layer_type", h5LayerType);
                        }

                        // Falls back to the corp flag unless the main flag is exactly 1; optInt
                        // gives 0 for a missing key. Example: is_support_4k 0 and
                        // is_support_4k_corp 1 stores "1"; both absent stores "0". Unlike the
                        // string settings, this is always written.
                        int support4KType = jsonData.optInt("is_support_4k");
                        if (support4KType != 1) {
                            support4KType = jsonData.optInt("is_support_4k_corp");
                        }
                        CommonShellAPI.setStringForKey("is_support_4k", support4KType + "");
                        TVCommonLog.i(TAG, "### support4KType:" + support4KType);

                        // Always written as a string; an absent key stores "0".
                        int webkeyFlag = jsonData.optInt("webkeyFlag");
                        CommonShellAPI.setStringForKey("webkeyFlag", webkeyFlag + "");
                        TVCommonLog.i(TAG, "### webkeyFlag:" + webkeyFlag);

                        String playExtendParam = jsonData.optString("play_extend_param");
                        if (!TextUtils.isEmpty(playExtendParam)) {
                            CommonShellAPI.setStringForKey("play_extend_param", playExtendParam);
                            TVCommonLog.i(TAG, "### playExtendParam:" + playExtendParam);
                        }

                        String playControlParam = jsonData.optString("play_control_param");
                        if (!TextUtils.isEmpty(playControlParam)) {
                            CommonShellAPI.setStringForKey("play_control_param", playControlParam);
                            TVCommonLog.i(TAG, "### playControlParam:" + playControlParam);
                        }

                        // Stays -1 when the server sends no p2p_sdk_memory, and -1 is then stored.
                        int maxP2pMemory = -1;
                        // The value is itself a JSON object encoded as a string, keyed by device
                        // memory tier.
                        String p2pMemory = jsonData.optString("p2p_sdk_memory");
                        if (!TextUtils.isEmpty(p2pMemory)) {
                            JSONObject p2pMemoryObj = new JSONObject(p2pMemory);
                            // Picks a tier by comparing against 512000, 716800 and 1048576, in the
                            // units getTotalMemory returns. Example: 600000 selects device_768M. A
                            // tier key missing from the object gives 0.
                            int memoryLimit = MtaSdkUtils.getTotalMemory();
                            if (memoryLimit < 500 * 1024){
                                maxP2pMemory = p2pMemoryObj.optInt("device_512M");
                            } else if (memoryLimit < 700 * 1024){
                                maxP2pMemory = p2pMemoryObj.optInt("device_768M");
                            } else if (memoryLimit < 1024 * 1024){
                                maxP2pMemory = p2pMemoryObj.optInt("device_1G");
                            } else {
                                maxP2pMemory = p2pMemoryObj.optInt("device_above_1G");
                            }
                        }
                        // Stored through the SDK's own context, not the context argument.
                        MtaSdkUtils.setIntForKey(TvTencentSdk.getmInstance().getContext(), "p2p_sdk_memory", maxP2pMemory);
                        TVCommonLog.i(TAG, "### maxP2pMemory:" + maxP2pMemory);
                    } else {
                        // On a non-zero ret, "msg" is read for the log; if it is missing,
                        // getString throws into the catch.
                        String msg = jsonResult.getString("msg");
                        TVCommonLog.e(TAG, "## loadingCommonCfg err ret:" + ret + " msg:" + msg);
                    }

                } catch (Exception e) {
                    LogHelper.logException(e, LogHelper.builderOf("## loadingCommonCfg err Exception:"), TAG);
                }
            }
        });
    }
}
