/*
 * Bridges the repository's episode request for one zone into an Rx subscription: each subscribe
 * starts a request whose EpisodeResponseListener delivers the parsed result or an error to that
 * subscriber.
 */
package app.brand.zone;

import rx.Observable;
import rx.Subscriber;

class EpisodeRequestTask implements Observable.OnSubscribe {
    final DrameVoApi repository;
    final String zoneId;

    EpisodeRequestTask(DrameVoApi repository, String zoneId) {
        this.repository = repository;
        this.zoneId = zoneId;
    }

    @Override
    public void call(Object value) {
        Subscriber callback = (Subscriber) value;
        // When requestZoneEpisodes returns false, the callback gets an exception instead of a response.
        if (!this.repository.requestZoneEpisodes(this.zoneId, new EpisodeResponseListener(this, callback))) {
            callback.onError(new RuntimeException("request episodes failed"));
        }
    }
}
