/*
 * Handles the HTTP answer to a user-info lookup by open id, parsing a JSON body into a UserInfo2.
 * The result is routed by the request's own type: type 3 goes to the owner's lastUserInfoView, and
 * type 2 goes to its accountListener as a VIP flag. A null response is reported through
 * owner.onUserInfoFailed with owner.lastOpenId and skips the routing. A parse error, a state other
 * than 1 or a non-zero code leaves the parsed info null, which the routing step treats as failure.
 */
package com.alvilin.account;

import com.alvilin.base.util.LogUtil;
import com.alvilin.critical.http.OnRequestListener;
import com.alvilin.critical.http.Request;
import com.alvilin.critical.http.Response;

import org.json.JSONObject;

class UserInfoResponseListener implements OnRequestListener {

    /**
     * The AccountManager whose lastOpenId, lastUserInfoView and accountListener are read when the
     * response arrives.
     */
    final AccountManager owner;

    UserInfoResponseListener(AccountManager owner) {
        this.owner = owner;
    }

    @Override
    public void onResponse(Request request, int type, Response response) {
        if (response == null) {
            LogUtil.d("AlvilinAccount", "RequestUserInfoWithOpenId: Response is null.");
            owner.onUserInfoFailed(owner.lastOpenId);
            return;
        } else {
            int errorCode;
            int state = response.getState();
            LogUtil.d("AlvilinAccount", "RequestUserInfoWithOpenId Response: state code : "+state);
            UserInfo2 responseInfo = null;
            try {
                // State 1 is the only success state here; errorCode -1 is the default handed to
                // optInt so a body with no "code" counts as failure.
                if (state == 1) {
                    errorCode = -1;
                    String jsonString = (String) response.getResultData();
                    LogUtil.d("AlvilinAccount", "RequestUserInfoWithOpenId >>>> " + jsonString);
                    JSONObject jsonObj = new JSONObject(jsonString);
                    // Example: {"code":0,"data":{"nickname":"A","isVip":1}} gives nickName "A" and
                    // globalUserVip 1, with avatar "", loginType 0 and vipEndDate 0 from the
                    // defaults.
                    int resultCode = jsonObj.optInt("code", errorCode);
                    if (resultCode == 0) {
                        JSONObject data = jsonObj.optJSONObject("data");
                        if (data != null) {
                            responseInfo = new UserInfo2();
                            responseInfo.avatar = data.optString("avatar", "");
                            responseInfo.loginType = data.optInt("userType", 0);
                            // A missing nickname is replaced by fixed placeholder text rather than
                            // left empty.
                            responseInfo.nickName = data.optString("nickname", "昵称获取失败");
                            responseInfo.vipEndDate = data.optLong("vipEndDate", 0);
                            responseInfo.globalUserVip = data.optInt("isVip", 0);
                        }
                    } else {
                        LogUtil.e("AlvilinAccount", "onResponse: unknown response code : " + resultCode);
                    }
                } else {
                    LogUtil.e("AlvilinAccount", "RequestUserInfoWithOpenId: stateCode = " + state);
                }
            } catch (Exception e) {
                e.printStackTrace();
                LogUtil.e("AlvilinAccount", "RequestUserInfoWithOpenId: "+e.getMessage());
            }

            LogUtil.d("AlvilinAccount", "RequestUserInfoWithOpenId RequestType: "+request.getRequestType()+" ,type: "+type);
            int requestType = request.getRequestType();
            // Dispatch uses request.getRequestType(), while the default branch logs the callback's
            // type argument instead.
            switch (requestType) {
                // user info request
                case 3: {
                    if (responseInfo != null) {
                        LogUtil.d("AlvilinAccount", "send success msg.");
                        // Needs owner.lastUserInfoView to be set before a type 3 request; a failed
                        // parse asks that view to retry.
                        owner.lastUserInfoView.onUserInfoLoaded(responseInfo);
                    } else {
                        LogUtil.d("AlvilinAccount", "send failed msg.");
                        owner.lastUserInfoView.onRetry();
                    }
                    break;
                }
                // vip state request
                case 2: {
                    if (responseInfo != null) {
                        if (owner.accountListener != null) {
                            LogUtil.d("AlvilinAccount", "send vip success msg.");
                            owner.accountListener.onVipState(responseInfo.globalUserVip);
                        }
                    } else {
                        if (owner.accountListener != null) {
                            LogUtil.d("AlvilinAccount", "send vip failed msg.");
                            // Any failure reports VIP state 0, so an error looks the same as a
                            // non-VIP answer; nothing is sent when no accountListener is set.
                            owner.accountListener.onVipState(0);
                        }
                    }
                    break;
                }
                default:
                    LogUtil.e("AlvilinAccount", "RequestUserInfoWithOpenId error type: "+type);
                    break;
            }
        }
        LogUtil.d("AlvilinAccount", "RequestUserInfoWithOpenId onResponse finish");
    }
}
