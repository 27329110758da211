/*
 * Bridges the HTTP callback to one Rx subscriber. A String result is emitted and the stream
 * completes; anything else becomes onError.
 */
package app.brand.zone;

import rx.Subscriber;

import com.alvilin.critical.http.OnRequestListener;
import com.alvilin.critical.http.Request;
import com.alvilin.critical.http.Response;

class ZoneResponseListener implements OnRequestListener {
    final Subscriber subscriber;

    ZoneResponseListener(ZoneInfosCall call, Subscriber subscriber) {
        this.subscriber = subscriber;
    }

    @Override
    public void onResponse(Request request, int responseCode, Response response) {
        if (request == null || response == null
                || !(response.getResultData() instanceof String)) {
            subscriber.onError(new RuntimeException("Wrong response"));
            return;
        }

        subscriber.onNext((String) response.getResultData());
        subscriber.onCompleted();
    }
}
