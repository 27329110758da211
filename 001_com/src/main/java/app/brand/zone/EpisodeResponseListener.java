/*
 * Turns the raw HTTP answer to an episode request into a single Rx event: a String body is parsed
 * into a Video and emitted, then completion follows, and every other outcome ends in onError.
 */
package app.brand.zone;

import rx.Subscriber;

import app.account.parser.JsonParser2;
import app.account.parser.VideoInfoParser;

import com.alvilin.common.api.impl.types.Video;
import com.alvilin.critical.http.OnRequestListener;
import com.alvilin.critical.http.Request;
import com.alvilin.critical.http.Response;

class EpisodeResponseListener implements OnRequestListener {
    final Subscriber callback;

    EpisodeResponseListener(EpisodeRequestTask owner, Subscriber callback) {
        this.callback = callback;
    }

    @Override
    public void onResponse(Request request, int requestId, Response response) {
        if (request == null || response == null || !(response.getResultData() instanceof String)) {
            this.callback.onError(new RuntimeException("wrong response..."));
            return;
        }
        String responseData = (String) response.getResultData();
        Video result = null;
        VideoInfoParser parser = new VideoInfoParser();
        // Parse exceptions reach the subscriber before the stack trace is printed, and the return
        // keeps onNext from running afterwards.
        try {
            result = parser.parse(JsonParser2.parseJson(responseData));
        } catch (Exception e) {
            this.callback.onError(e);
            e.printStackTrace();
            return;
        }
        // A Video without an episode list counts as a failure, so subscribers can rely on
        // result.episodes being non-null.
        if (result == null || result.episodes == null) {
            this.callback.onError(new RuntimeException("parse failed..."));
        } else {
            this.callback.onNext(result);
            this.callback.onCompleted();
        }
    }
}
