/*
 * Sends a login report request built from the appid and code given to setLoginWxParam, then hands
 * the raw response text to the registered listener. getLoginWxInfo builds the query URL from the
 * SDK license domain, the encoded Q-UA and the guid, attaches the common cookie, and runs the
 * request on the SDK's shared executor so the caller does not block. Both the parameters and the
 * listener are read only when the task runs, so they should be set before getLoginWxInfo is
 * called.
 */
package com.tencent.ktsdk.vipcharge;

import shared.util.text.helper.LogHelper;

import com.tencent.ktsdk.common.common.CommonCookie;
import com.tencent.ktsdk.common.common.CommonURLConnReq;
import com.tencent.ktsdk.common.log.TVCommonLog;
import com.tencent.ktsdk.main.TvTencentSdk;
import com.tencent.ktsdk.main.sdk_interface.VipchargeInterface;

public class LoginWxInfoImpl {
    private static final String TAG = LoginWxInfoImpl.class.getSimpleName();

    private String mAppid;
    private String mCode;


    public void getLoginWxInfo() {
        // The task runs on the shared executor thread. Any exception while building or sending the
        // request is logged and swallowed, and in that case the listener is not called.
        TvTencentSdk.getmInstance().getCommonExecutorService().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    StringBuilder url = new StringBuilder();
                    url.append("https://").append(TvTencentSdk.getmInstance().getLicenseDomain()).append("/i-tvbin/login/loginreport?");
                    url.append("Q-UA=").append(TvTencentSdk.getmInstance().getEncodeQua(TvTencentSdk.getmInstance().getPR()));
                    url.append("&version=2");
                    url.append("&is_skip_push=1");
                    url.append("&tv_login=wx");
                    // An appid or code that was never set is appended as the text "null", because
                    // StringBuilder renders a null String that way.
                    url.append("&appid=").append(mAppid);
                    url.append("&code=").append(mCode);
                    url.append("&tvid=").append(TvTencentSdk.getmInstance().getGuid());
                    TVCommonLog.i(TAG, "### makeRequestUrl: " + url);
                    String cookie = CommonCookie.getCommonCookie();
                    TVCommonLog.i(TAG, "### cookie length: " + (cookie == null ? 0 : cookie.length()));
                    String jsonResult = CommonURLConnReq.connentUrl(url.toString(), cookie);
                    TVCommonLog.i(TAG, "jsonResult length: " + (jsonResult == null ? 0 : jsonResult.length()));

                    // The response is passed through unparsed, and parsing is left to the
                    // listener. The length log above already allows for the result being null.
                    if (mOnGetDataListener != null) {
                        mOnGetDataListener.onResponse(jsonResult);
                    }

                } catch (Exception e) {
                    LogHelper.logError(e, LogHelper.newBuilder("## getLoginWxInfo err Exception:"), TAG);
                }
            }
        });
    }

    private VipchargeInterface.OnGetDataListener mOnGetDataListener;
    public void setOnGetDataListener(VipchargeInterface.OnGetDataListener listener) {
        mOnGetDataListener = listener;
    }

    public void setLoginWxParam(String appid, String code) {
        mAppid = appid;
        mCode = code;
    }
}
