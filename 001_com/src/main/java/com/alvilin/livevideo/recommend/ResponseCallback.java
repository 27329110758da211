/*
 * OkHttp callback that turns a recommendation response into a list update on the view, or closes
 * the view otherwise. Only an HTTP 200 with a body is parsed. Other codes, a missing body, a
 * network failure or an IOException while reading all lead to finishView. Nothing happens when the
 * API has no listener, and the listener is cast to RecommendFinisher to reach the presenter's
 * view.
 */
package com.alvilin.livevideo.recommend;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;
import okhttp3.ResponseBody;

import com.alvilin.base.util.LogUtil;
import com.alvilin.livevideo.recommend.model.RecommendProgram;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.List;

class ResponseCallback implements Callback {
    final RecommendApi api;

    ResponseCallback(RecommendApi api) {
        this.api = api;
    }

    @Override
    public void onFailure(Call call, IOException e) {
        if (api.listener != null) {
            ((RecommendFinisher) api.listener).finishView();
        }
    }

    @Override
    public void onResponse(Call call, Response response){
        try {
            if (response.code() == HttpURLConnection.HTTP_OK) {
                ResponseBody responseBody = response.body();
                if (responseBody != null) {
                    LogUtil.d("RecommendApi", "Response body not null.");
                    // Reads the whole body as text. An IOException here is caught below and also
                    // closes the view.
                    String data = responseBody.string();
                    if (api.listener != null) {
                        // Parsing runs only when a listener exists, and an empty list is still
                        // passed to update.
                        List<RecommendProgram> programs = api.parsePrograms(data);
                        ((RecommendFinisher) api.listener).presenter.view.update(programs);
                    }
                } else {
                    LogUtil.d("RecommendApi", "Response body is null.");
                    new Exception("Response body is null.");
                    if (api.listener != null) {
                        ((RecommendFinisher) api.listener).finishView();
                    }
                }

            } else {
                String errMsg = "code:" + response.code();
                LogUtil.d("RecommendApi", errMsg);
                new Exception(errMsg);
                if (api.listener != null) {
                    ((RecommendFinisher) api.listener).finishView();
                }
            }

        } catch (IOException e) {
            if (api.listener != null) {
                ((RecommendFinisher) api.listener).finishView();
            }
        }
    }
}
