/*
 * Callback for the app-login report request; it only logs the requested URL and the response
 * state, so the reply has no other effect.
 */
package app.tordevel;

import com.alvilin.base.util.LogUtil;
import com.alvilin.critical.http.OnRequestListener;
import com.alvilin.critical.http.Request;
import com.alvilin.critical.http.Response;

final class AppLoginReportListener implements OnRequestListener {

    @Override
    public void onResponse(Request request, int port, Response response) {
        LogUtil.t("TordeVelUtils", "reportAppLogin onResponse url: " + request.getUrl());
        LogUtil.t("TordeVelUtils", "reportAppLogin onResponse: " + response.getState());
    }
}
