/*
 * Wraps the program label request for a zone as an Rx source: on subscribe it asks the repository
 * for remote labels through a LabelResponseListener, and keeps the zone's earlier ItemList for the
 * local fallback that both it and the listener use.
 */
package app.brand.zone;

import rx.Observable;
import rx.Subscriber;

import app.zone.model.ItemList;

class LabelRequestTask implements Observable.OnSubscribe {
    final DrameVoApi repository;
    final String zoneName;
    final ItemList zoneResponse;

    LabelRequestTask(DrameVoApi repository, String zone, ItemList response) {
        this.repository = repository;
        this.zoneName = zone;
        this.zoneResponse = response;
    }

    @Override
    public void call(Object value) {
        Subscriber callback = (Subscriber) value;
        if (!this.repository.requestProgramsLabel(this.zoneName, new LabelResponseListener(this, callback))) {
            // When requestProgramsLabel returns false, the stored response goes to emitLocalLabels
            // instead.
            this.repository.emitLocalLabels(this.zoneResponse, callback);
        }
    }
}
