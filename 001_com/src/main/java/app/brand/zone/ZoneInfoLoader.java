package app.brand.zone;

import rx.Observable;
import rx.Subscriber;
import rx.Observer;

import app.zone.model.ProgramInfo;

import java.util.ArrayList;
import java.util.List;

class ZoneInfoLoader implements Observable.OnSubscribe {
    final DrameVoApi repository;
    final List zoneNames;

    ZoneInfoLoader(DrameVoApi repository, List ids) {
        this.repository = repository;
        this.zoneNames = ids;
    }

    @Override
    public void call(Object value) {
        Observer emitter = (Subscriber) value;
        List<ProgramInfo> infos = new ArrayList();
        // Yields one entry per id, in id order, under "sub_zone_info_" plus the id; whatever the
        // cache returns is added as is.
        for (String id : (List<String>) this.zoneNames) {
            infos.add((ProgramInfo) this.repository.cache.read(new StringBuilder(String.valueOf("sub_zone_info_")).append(id).toString(), ProgramInfo.class));
        }
        emitter.onNext(infos);
        emitter.onCompleted();
    }
}
