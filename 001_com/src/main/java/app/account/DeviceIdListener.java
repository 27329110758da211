/*
 * Receives the server reply for a device id. It stores the parsed deviceId in AccountApi.uuid and
 * posts message 2, or posts message 3 when the body is not valid JSON or carries no data. Failures
 * are also reported through UmengUtil with a reason.
 */
package app.account;

import com.alvilin.base.util.LogUtil;
import com.alvilin.base.util.StringUtil;
import com.alvilin.common.util.UmengUtil;
import com.alvilin.critical.http.OnRequestListener;
import com.alvilin.critical.http.Request;
import com.alvilin.critical.http.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取uuid返回结果监听类
 */
final class DeviceIdListener implements OnRequestListener {

    @Override
    public void onResponse(Request request, int requestCode, Response response) {
        // Cleared on every reply, success or not, before any parsing.
        AccountApi.uuidRequesting = false;
        String resultData = null;
        if (response != null && response.getState() == 1) {
            resultData = (String) response.getResultData();
            LogUtil.t("AccountApi weixin", "getUuidFromServer response:" + resultData);
        } else {
            if (response == null) {
                UmengUtil.reportWithCommonParameter("ev_empty_device_id", "reason", "response is null");
            } else {
                UmengUtil.reportWithCommonParameter("ev_empty_device_id", "reason", "response code = " + response.getState());
            }
        }
        if (!StringUtil.isEmpty(resultData)) {
            try {
                JSONObject json = new JSONObject(resultData);
                // {"deviceId":"xxx"}
                AccountApi.uuid = json.optString("deviceId");
                AccountApi.handler.sendEmptyMessage(2);
            } catch (JSONException e) {
                AccountApi.handler.sendEmptyMessage(3);
            }
        } else {
            // A null response was already reported above and posts no message at all.
            if (response != null) {
                String exception = response.getExceptionMsg();
                if (!StringUtil.isEmpty(exception)) {
                    UmengUtil.reportWithCommonParameter("ev_empty_device_id", "reason", exception);
                }
                AccountApi.handler.sendEmptyMessage(3);
            }
        }
    }
}
