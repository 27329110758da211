// Stands in for the projection SDK's TV bind-code manager. The bind QR code comes from the
// projection server, which is not here: there is no code to send.
package com.tencent.qqlive.projection;

import android.content.Context;

public class ProjectionTVBaseInfoManager {
    private static ProjectionTVBaseInfoManager instance;

    public static synchronized ProjectionTVBaseInfoManager getInstance(Context context) {
        if (instance == null) {
            instance = new ProjectionTVBaseInfoManager();
        }
        return instance;
    }

    public void sendQrcodeMsg() {
        ProjectionLog.i("ProjectionTVBaseInfoManager", "no projection server: no bind code to send");
    }
}
