/*
 * Reads the charge interface flag from the "flag" field of the JSON object stored in the local
 * common config entry "charge_inf_flg".
 */
package com.tencent.ktsdk.vipcharge;

import shared.util.text.helper.LogHelper;

import android.text.TextUtils;

import com.tencent.ktsdk.report.AllLocalConfigMng;

import org.json.JSONException;
import org.json.JSONObject;

public class VipChargeInfConfig {
    private static final String TAG = "VipChargeInfConfig";

    public static final String CHARGE_INF_FLAG_NEWINF_ONLY = "0";
    public static final String CHARGE_INF_FLAG_COMPATIBLE_INF = "1";

    /**
     * A missing entry, malformed JSON, a missing key or an empty value all fall back to
     * CHARGE_INF_FLAG_NEWINF_ONLY ("0"), so the result is never empty. For example, {"flag":"1"}
     * yields "1", while {} yields "0" because optString returns an empty string for a missing key.
     */
    public static String getVipChargeInfFlag() {
        String flag = "";
        String chargeInfoFlag = AllLocalConfigMng.getCommonCfg("charge_inf_flg");
        if (!TextUtils.isEmpty(chargeInfoFlag)) {
            try {
                JSONObject jsonObject = new JSONObject(chargeInfoFlag);
                flag = jsonObject.optString("flag");
            } catch (JSONException e) {
                LogHelper.logErrorMessage(e, LogHelper.newBuilder("getVipChargeInfFlag error, err msg= "), TAG);
            }
        }

        if (TextUtils.isEmpty(flag)) {
            flag = CHARGE_INF_FLAG_NEWINF_ONLY;
        }

        LogHelper.logInfo("### get getVipChargeInfFlag return flag:", flag, TAG);
        return flag;
    }
}
