package app.brand.zone;

import com.alvilin.critical.http.OnRequestListener;
import com.alvilin.critical.http.Request;
import com.alvilin.critical.http.Response;

class ZoneResponseListener implements OnRequestListener {
    final f.j subscriber;

    ZoneResponseListener(ZoneInfosCall call, f.j subscriber) {
        this.subscriber = subscriber;
    }

    @Override
    public void onResponse(Request request, int responseCode, Response response) {
        // A missing request or response, or a result that is not a String, is reported as an
        // exception; returning here keeps c() from also running.
        if (request == null || response == null
                || !(response.getResultData() instanceof String)) {
            subscriber.a(new RuntimeException("Wrong response"));
            return;
        }

        subscriber.a((String) response.getResultData());
        subscriber.c();
    }
}
