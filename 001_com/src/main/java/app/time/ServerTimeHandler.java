/*
 * Fetches the server time on a background looper thread and keeps the difference from the local
 * clock, which TimeService adds to System.currentTimeMillis. Each message 0 makes one HTTP
 * request. A usable timestamp sets serverTime and offset. A failure sets serverTime to 0 and
 * schedules another message 0 after TimeSyncer's backoff delay. The retries stop once a positive
 * server time arrives.
 */
package app.time;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.alvilin.base.util.HttpUtil;
import com.alvilin.base.util.LogUtil;
import com.alvilin.common.api.impl.types.TimeInfo;
import com.alvilin.critical.http.HttpRequestUtil;
import com.alvilin.critical.http.Request;
import com.alvilin.critical.http.Response;
import com.alvilin.critical.urlparams.UrlParamsModel;

import org.json.JSONException;
import org.json.JSONObject;

import app.account.parser.JsonParser2;

class ServerTimeHandler extends Handler {
    final TimeService.TimeSyncer timeSyncer;

    ServerTimeHandler(TimeService.TimeSyncer timeSyncer2, Looper looper) {
        super(looper);
        this.timeSyncer = timeSyncer2;
    }

    public void handleMessage(Message message) {
        if (message.what == 0) {
            // The local time is taken before the request, so the offset also includes the
            // request's delay. For example, a server time of 1000500 against a start of 1000000
            // gives an offset of 500.
            long currentTimeMillis = System.currentTimeMillis();
            Request request = new Request(UrlParamsModel.getHttpUrl("time"));
            request.setRetryCount(4);
            request.setHttpHead(HttpUtil.getBaseHttpHeader());
            request.setRefreshServerHostKey(UrlParamsModel.getHttpHostKey("time"));
            Response requestConnection = HttpRequestUtil.requestConnection(request);
            TimeInfo timeInfo = null;
            if (requestConnection != null && requestConnection.getState() == 1) {
                try {
                    JSONObject jSONObject = (JSONObject) JsonParser2.parseJson((String) requestConnection.getResultData());
                    TimeInfo timeInfo2 = new TimeInfo();
                    try {
                        timeInfo2.timestamp = jSONObject.getLong("time");
                        timeInfo = timeInfo2;
                    } catch (JSONException e) {
                        e.printStackTrace();
                        timeInfo = timeInfo2;
                    }
                } catch (Exception e2) {
                    e2.printStackTrace();
                }
            }
            // A failed fetch sets serverTime back to 0, even after an earlier success. The offset
            // is left unchanged, so the last good correction stays in use.
            TimeService.TimeSyncer.serverTime = (timeInfo == null || timeInfo.timestamp <= 0) ? 0 : timeInfo.timestamp;
            if (TimeService.TimeSyncer.serverTime > 0) {
                TimeService.TimeSyncer.offset = TimeService.TimeSyncer.serverTime - currentTimeMillis;
            }
            LogUtil.v("TimeService", "handle ACTION_GET_SERVER_TIME, server time: " + TimeService.TimeSyncer.serverTime + ", time offset: " + TimeService.TimeSyncer.offset);
            if (TimeService.TimeSyncer.serverTime <= 0) {
                // No valid server time yet: schedule another attempt
                long nextRetryDelay = this.timeSyncer.nextRetryDelay();
                // Removing any queued message first means at most one sync request is waiting at a
                // time.
                this.timeSyncer.handler.removeMessages(0);
                this.timeSyncer.handler.sendEmptyMessageDelayed(0, nextRetryDelay);
                LogUtil.d("TimeService", "handleMessage ACTION_GET_SERVER_TIME delay : " + nextRetryDelay);
            }
        }
    }
}
