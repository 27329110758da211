/*
 * Handles the reply of a device id check. A success body with code 0 posts message 7 to
 * AccountApi.handler. Any other code posts message 1 and raises the shared
 * AccountApi.pendingCount, until that count passes 3. A failed or empty response, or a body that
 * cannot be parsed, posts nothing.
 */
package app.account;

import android.util.Log;

import com.alvilin.base.util.LogUtil;
import com.alvilin.base.util.StringUtil;
import com.alvilin.common.util.UmengUtil;
import com.alvilin.critical.http.OnRequestListener;
import com.alvilin.critical.http.Request;
import com.alvilin.critical.http.Response;

import org.json.JSONObject;

/**
 * checkUuid 返回结果监听类
 */
final class CheckUuidListener implements OnRequestListener {

    @Override
    public void onResponse(Request request, int requestCodeSelf, Response response) {
        String resultData = null;
        if (response != null && response.getState() == 1) {
            resultData = (String) response.getResultData();
        }
        if (!StringUtil.isEmpty(resultData)) {
            try {
                JSONObject checkUuid = new JSONObject(resultData);
                int code = checkUuid.getInt("code");
                String msg = checkUuid.getString("description");
                if (code == 0) {
                    Log.v("AccountApi weixin", "checkUuid result: " + msg);
                    AccountApi.handler.sendEmptyMessage(7);
                } else {
                    // The check runs before the increment. At pendingCount 3 it becomes 4 and
                    // message 1 is still sent; the next failure sees 4 and only logs.
                    if (AccountApi.pendingCount <= 3) {
                        AccountApi.pendingCount++;
                        UmengUtil.reportWithCommonParameter("ev_empty_device_id", "reason", "invalid id, " + msg + ", index = " + AccountApi.pendingCount);
                        Log.w("AccountApi weixin", "checkUuid invalid, msg: " + msg + ", code = " + code + ", index = " + AccountApi.pendingCount);
                        AccountApi.handler.sendEmptyMessage(1);
                        return;
                    }
                    LogUtil.e("AccountApi weixin", "checkUuid invalid, retry MAX = " + AccountApi.pendingCount);
                }
            } catch (Exception e) {
                // Missing code or description keys end up here, so no message is posted.
                e.printStackTrace();
            }
        }
    }

}
