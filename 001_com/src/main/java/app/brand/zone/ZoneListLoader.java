/*
 * Starts a sub-zone check request for a list of zone names on each subscribe, with a
 * StringResponseListener that passes the raw String body on to that subscriber.
 */
package app.brand.zone;

import rx.Observable;
import rx.Subscriber;

import java.util.List;

class ZoneListLoader implements Observable.OnSubscribe {
    final DrameVoApi repository;
    final List zoneNames;

    ZoneListLoader(DrameVoApi repository, List zoneNames) {
        this.repository = repository;
        this.zoneNames = zoneNames;
    }

    @Override
    public void call(Object value) {
        Subscriber callback = (Subscriber) value;
        // When requestSubZoneCheck returns false, the callback gets an exception instead of a response.
        if (!this.repository.requestSubZoneCheck(this.zoneNames, new StringResponseListener(this, callback))) {
            callback.onError(new RuntimeException("Wrong request..."));
        }
    }
}
