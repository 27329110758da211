/*
 * Fetches programs for a list of ids through VideoApi on the subscribing thread and emits the
 * result once before completing; an IOException is logged and passed to onError.
 */
package app.brand.zone;

import rx.Observable;
import rx.Subscriber;
import rx.Observer;

import app.account.VideoApi;

import java.io.IOException;
import java.util.List;

class ZoneExportTask implements Observable.OnSubscribe {
    final List zoneList;

    ZoneExportTask(DrameVoApi repository, List zoneList) {
        this.zoneList = zoneList;
    }

    @Override
    public void call(Object value) {
        Observer emitter = (Subscriber) value;
        try {
            emitter.onNext(VideoApi.fetchProgramsByIds(this.zoneList));
            emitter.onCompleted();
        } catch (IOException e) {
            e.printStackTrace();
            emitter.onError(e);
        }
    }
}
