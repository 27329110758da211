// Stands in for the VIP SDK's device identity: the TV id is the saved guid, the Q-UA names the
// platform (PT) that the SDK was set up with.
package com.tencent.ktcp.vipsdk;

import android.content.Context;
import android.net.Uri;

class QuaProvider {
    static String getTvId(Context context) {
        return VipSdkUtil.getGuid(context);
    }

    static String getQua(Context context, boolean encoded) {
        String qua = "PT=" + UrlConstants.getPt();
        return encoded ? Uri.encode(qua) : qua;
    }
}
