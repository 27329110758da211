// Stands in for the projection SDK's entry point: startProjection keeps the TV's identity, the
// server URLs and the extra settings (PostProtocolManager) and starts the projection receiver.
package com.tencent.qqlive.projection.manage;

import android.content.Context;

import com.tencent.qqlive.projection.Projection;
import com.tencent.qqlive.projection.http.PostProtocolManager;
import com.tencent.qqlive.projection.videoprojection.TVInfo;

public class ProjectManager {
    private static Context context;

    public static void setContext(Context ctx) {
        context = ctx;
    }

    public static void startProjection(boolean debug, Context ctx, String appId, TVInfo tvInfo, String longPullUrl,
            String cgiUrl, String extraInfo) {
        PostProtocolManager.getInstance().setup(tvInfo, longPullUrl, cgiUrl, extraInfo);
        Projection.getInstance(ctx);
    }
}
