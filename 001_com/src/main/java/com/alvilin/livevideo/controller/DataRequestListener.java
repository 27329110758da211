/*
 * Forwards HTTP responses tagged with request code 1 to one callback. A state of 1 with non-null
 * result data goes to onNotifyDatas; any other state goes to onResponseError.
 */
package com.alvilin.livevideo.controller;

import com.alvilin.critical.http.OnRequestListener;
import com.alvilin.critical.http.Request;
import com.alvilin.critical.http.Response;

public final class DataRequestListener implements OnRequestListener {

    private DataRequestCallback listener;

    private final int requestCode = 1;

    public interface DataRequestCallback {
        void onNotifyDatas(int requestCode, Object data);

        void onResponseError();
    }

    public void setListener(DataRequestCallback callback) {
        this.listener = callback;
    }

    @Override
    public void onResponse(Request request, int requestCode, Response response) {
        // Responses for other request codes, or with a null request or response, are dropped
        // without telling the callback.
        if (requestCode != this.requestCode || request == null || response == null) {
            return;
        }
        int state = response.getState();
        Object xml = response.getResultData();
        if (state != 1) {
            if (listener != null) {
                listener.onResponseError();
            }
        } else if (request != null && xml != null) {
            if (listener != null) {
                listener.onNotifyDatas(requestCode, xml);
            }
        }
    }

}
