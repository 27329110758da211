/*
 * Fetches actor detail data over HTTP and reports it to an ActorInfoListener on the activity's UI
 * thread. loadActorInfo builds a POST request with this controller as its callback and hands it to
 * HttpConnectManager. onResponse parses the result with ActorPrograms.parse and posts one of three
 * runnables, which call back through the package-visible listener field. pendingRequests holds
 * each request that doPost accepted until its response arrives.
 */
package com.alvilin.livevideo.controller;

import android.app.Activity;

import com.alvilin.base.util.HttpUtil;
import com.alvilin.base.util.LogUtil;
import com.alvilin.base.util.StringUtil;
import com.alvilin.critical.http.HttpConnectManager;
import com.alvilin.critical.http.OnRequestListener;
import com.alvilin.critical.http.Request;
import com.alvilin.critical.http.Response;
import com.alvilin.critical.urlparams.UrlParamsModel;
import com.alvilin.livevideo.program.model.ActorPrograms;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class ActorInfoController implements OnRequestListener {
    private final Activity activity;
    final ActorInfoListener listener;
    private ArrayList<Request> pendingRequests = new ArrayList<Request>();

    public ActorInfoController(Activity activity, ActorInfoListener listener) {
        this.activity = activity;
        this.listener = listener;
    }

    @Override
    public void onResponse(Request request, int responseCode, Response response) {
        // A missing request or response reports an error. The empty-result case below ends in the
        // same onLoadActorError callback, so the listener cannot tell the two apart.
        if (response == null || request == null) {
            activity.runOnUiThread(new ActorErrorRunnable(this));
        } else {
            try {
                pendingRequests.remove(request);
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                // The result is cast to String. If the cast or the parse throws, the exception is
                // only printed and the listener gets no callback.
                String dataStr = (String) response.getResultData();
                ActorPrograms actorPrograms = ActorPrograms.parse(dataStr);
                if (actorPrograms == null) {
                    activity.runOnUiThread(
                            new ActorEmptyResultRunnable(this));
                } else {
                    activity.runOnUiThread(new ActorDetailRunnable(this, actorPrograms));
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void loadActorInfo(String actorId, String nameId) {
        // An empty actorId returns at once, with no request, no log line and no listener callback.
        if (StringUtil.isEmpty(actorId)) {
            return;
        }
        try {
            LogUtil.i("ActorInfoController", "loadActorInfo >>> " + actorId);
            Request request = new Request();
            request.setUrl(UrlParamsModel.getHttpUrl("actor_detail_info"));
            request.setRequestType(1);
            request.setOnRequestListener(this);
            List<NameValuePair> httpHead = HttpUtil.getBaseHttpHeader();
            httpHead.add(new BasicNameValuePair("Content-Type", "application/json"));
            request.setHttpHead(httpHead);
            Map<String, Object> params = new HashMap<String, Object>();
            params.put("actors", actorId);
            // name_id is sent only when present. Both values travel as URI parameters built from
            // the map.
            if (!StringUtil.isEmpty(nameId))
                params.put("name_id", nameId);
            List<NameValuePair> uriParam = HttpUtil.transitionParamMaps(params);
            request.setUriParam(uriParam);
            // Only requests that doPost accepts are tracked. A refused request or any exception
            // falls through to the error log, again with no listener callback.
            if (HttpConnectManager.getInstance().doPost(request)) {
                if (pendingRequests != null) {
                    pendingRequests.add(request);
                }
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        LogUtil.e("ActorInfoController", "loadActorInfo error abort");
    }

    public interface ActorInfoListener {

        void onLoadActorError();

        void onLoadActorDetailInfo(ActorPrograms actorPrograms);
    }
}
