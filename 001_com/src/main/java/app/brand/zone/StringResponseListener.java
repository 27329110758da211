/*
 * Emits a request's String body unchanged to one Rx subscriber and completes it; a null request or
 * response, or a body that is not a String, becomes an onError instead, with no parsing done here.
 */
package app.brand.zone;

import rx.Subscriber;

import com.alvilin.critical.http.OnRequestListener;
import com.alvilin.critical.http.Request;
import com.alvilin.critical.http.Response;

class StringResponseListener implements OnRequestListener {
    final Subscriber callback;

    StringResponseListener(ZoneListLoader owner, Subscriber callback) {
        this.callback = callback;
    }

    @Override
    public void onResponse(Request request, int requestId, Response response) {
        if (request == null || response == null || !(response.getResultData() instanceof String)) {
            this.callback.onError(new RuntimeException("Wrong response"));
            return;
        }
        this.callback.onNext((String) response.getResultData());
        this.callback.onCompleted();
    }
}
