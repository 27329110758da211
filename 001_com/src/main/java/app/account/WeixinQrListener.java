/*
 * Handles the reply for a QR code request. A body with err 0 and non-empty data stores the data in
 * AccountApi.qrCodeUrl and posts message 5. A failed response, an empty body or unparsable JSON
 * posts message 6.
 */
package app.account;

import com.alvilin.base.util.LogUtil;
import com.alvilin.base.util.StringUtil;
import com.alvilin.critical.http.OnRequestListener;
import com.alvilin.critical.http.Request;
import com.alvilin.critical.http.Response;

import org.json.JSONException;
import org.json.JSONObject;

final class WeixinQrListener implements OnRequestListener {

    @Override
    public void onResponse(Request request, int requestCodeSelf, Response response) {
        String resultData = null;
        if (response != null && response.getState() == 1) {
            resultData = (String) response.getResultData();
        }
        LogUtil.t("AccountApi weixin", "getOnlineWeixinQR result = " + resultData);
        if (!StringUtil.isEmpty(resultData)) {
            try {
                JSONObject jsonObj = new JSONObject(resultData);
                int err = jsonObj.optInt("err");
                // A nonzero err or empty data posts no message at all; optInt reads a missing err
                // as 0.
                if (err == 0) {
                    String data = jsonObj.optString("data");
                    if (!StringUtil.isEmpty(data)) {
                        AccountApi.qrCodeUrl = data;
                        AccountApi.handler.sendEmptyMessage(5);
                    }
                }
            } catch (JSONException e) {
                AccountApi.handler.sendEmptyMessage(6);
                e.printStackTrace();
            }
        } else {
            AccountApi.handler.sendEmptyMessage(6);
        }
    }

}
