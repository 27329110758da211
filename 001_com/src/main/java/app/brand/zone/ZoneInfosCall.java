/*
 * Each subscription starts a new requestZoneInfos, and ZoneResponseListener feeds the subscriber.
 * If the request is not sent, including for an empty id, onError follows at once.
 */
package app.brand.zone;

import rx.Observable;
import rx.Subscriber;

class ZoneInfosCall implements Observable.OnSubscribe {
    final DrameVoApi api;
    final String zoneId;

    ZoneInfosCall(DrameVoApi api, String zoneId) {
        this.api = api;
        this.zoneId = zoneId;
    }

    @Override
    public void call(Object target) {
        Subscriber subscriber = (Subscriber) target;
        if (!api.requestZoneInfos(zoneId, new ZoneResponseListener(this, subscriber))) {
            subscriber.onError(new RuntimeException("Request zoneinfos failed."));
        }
    }
}
