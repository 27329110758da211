/*
 * Adapts the Tencent SDK's vip info callbacks for a TencentAccount. An error is forwarded to the
 * account's callback as a vip failure, which feeds its retry count, and a response is logged.
 */
package com.alvilin.account;

import com.tencent.ktsdk.main.sdk_interface.VipchargeInterface;
import com.alvilin.base.util.LogUtil;
import com.alvilin.base.util.StringUtil;

class TencentVipInfoListener implements VipchargeInterface.OnGetInfoListener {
    final TencentAccount account;

    TencentVipInfoListener(TencentAccount account) {
        this.account = account;
    }

    public void OnGetInfoErr(int error) {
        LogUtil.v("TencentAccount", "OnVipInfoGetFail: " + error);
        if (this.account.mCallback != null) {
            ((VipInfoResultListener) this.account.mCallback).onVipInfoFailed();
        }
    }

    public void OnGetInfoRsp(String infoJson) {
        LogUtil.v("TencentAccount", "OnVipInfoGetSuccess vip info: " + infoJson);
        if (StringUtil.isEmpty(infoJson)) {}
    }
}
