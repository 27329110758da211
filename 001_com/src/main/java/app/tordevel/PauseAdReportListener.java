/*
 * Callback for the pause-ad report request that logs the URL and response state, and skips logging
 * when either the request or the response is null.
 */
package app.tordevel;

import com.alvilin.base.util.LogUtil;
import com.alvilin.critical.http.OnRequestListener;
import com.alvilin.critical.http.Request;
import com.alvilin.critical.http.Response;

final class PauseAdReportListener implements OnRequestListener {

    @Override
    public void onResponse(Request request, int port, Response response) {
        if(request != null && response != null) {
            LogUtil.t("TordeVelUtils", "reportShowPauseAd onResponse url: " + request.getUrl());
            LogUtil.t("TordeVelUtils", "reportShowPauseAd onResponse state : " + response.getState());
        }
    }
}
