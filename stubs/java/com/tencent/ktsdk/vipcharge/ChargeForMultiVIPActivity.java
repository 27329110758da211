// Stands in for the Tencent TV SDK's VIP payment page. This app has no payment service: the page
// answers "not paid" (OnChargeFail with CHARGE_FAIL_NO_PAYMENT) to the charge listener and closes
// at once, so nothing is ever bought or unlocked.
package com.tencent.ktsdk.vipcharge;

import android.app.Activity;
import android.os.Bundle;

import com.tencent.ktsdk.main.sdk_interface.VipchargeInterface;

public class ChargeForMultiVIPActivity extends Activity {
    /** The failure code given for every payment. */
    public static final int CHARGE_FAIL_NO_PAYMENT = 114;

    private static VipchargeInterface.OnChargeStatusListener sChargeListener;
    private static VipchargeInterface.OnVipChargeListener sVipChargeListener;
    private static VipchargeInterface.OnWebActivityListener sWebActivityListener;

    public static void setChargeStatusListener(VipchargeInterface.OnChargeStatusListener listener) {
        sChargeListener = listener;
    }

    public static void setVipChargeListener(VipchargeInterface.OnVipChargeListener listener) {
        sVipChargeListener = listener;
    }

    public static void setWebActivityListener(VipchargeInterface.OnWebActivityListener listener) {
        sWebActivityListener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        VipchargeInterface.OnChargeStatusListener listener = sChargeListener;
        sChargeListener = null;
        sVipChargeListener = null;
        sWebActivityListener = null;
        if (listener != null) {
            listener.OnChargeFail(CHARGE_FAIL_NO_PAYMENT);
        }
        finish();
    }
}
