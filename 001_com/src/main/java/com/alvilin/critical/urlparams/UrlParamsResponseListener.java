/*
 * Passes a result to UrlParamsModel.onGetUrlParams only when errorCode is 1537; any other code is
 * dropped.
 */
package com.alvilin.critical.urlparams;

import com.alvilin.critical.http.OnRequestListener;
import com.alvilin.critical.http.Request;
import com.alvilin.critical.http.Response;

final class UrlParamsResponseListener implements OnRequestListener {
    @Override
    public void onResponse(Request request, int errorCode, Response response) {
        if (errorCode == 1537) {
            UrlParamsModel.onGetUrlParams(request, response);
        }
    }
}
