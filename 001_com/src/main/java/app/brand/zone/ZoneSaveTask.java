/*
 * Rx source that, on each subscribe, serves the ItemList captured at construction through
 * emitLocalLabels without any network request, the same local path LabelRequestTask falls back to.
 */
package app.brand.zone;

import rx.Observable;
import rx.Subscriber;

import app.zone.model.ItemList;

class ZoneSaveTask implements Observable.OnSubscribe {
    final DrameVoApi repository;
    final ItemList zoneResponse;

    ZoneSaveTask(DrameVoApi repository, ItemList response) {
        this.repository = repository;
        this.zoneResponse = response;
    }

    @Override
    public void call(Object value) {
        // Hands the stored response and the callback straight to emitLocalLabels.
        this.repository.emitLocalLabels(this.zoneResponse, (Subscriber) value);
    }
}
