package com.alvilin.livevideo.controller;

import com.alvilin.critical.http.OnRequestListener;
import com.alvilin.critical.http.Request;
import com.alvilin.critical.http.Response;

/**
 * Hands the answer of a recommend subject request to its callback: the parsed data with the
 * request type on success (state 1), an error otherwise.
 */
public class RecommendController implements OnRequestListener {

    private Callback callback;

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    @Override
    public void onResponse(Request request, int type, Response response) {
        Callback cb = callback;
        if (cb == null) {
            return;
        }
        if (response != null && response.getState() == 1) {
            cb.onNotifyDatas(type, response.getResultData());
        } else {
            cb.onResponseError();
        }
    }

    public interface Callback {
        void onNotifyDatas(int whatId, Object data);

        void onResponseError();
    }
}
