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
        // Yields the cached entry of each id, in id order, under "sub_zone_info_" plus the id; an id
        // with no entry is left out, so ZoneLookup falls back to findZoneInfo.
        for (String id : (List<String>) this.zoneNames) {
            ProgramInfo info = this.repository.cache.read(new StringBuilder(String.valueOf("sub_zone_info_")).append(id).toString(), ProgramInfo.class);
            if (info != null) {
                infos.add(info);
            }
        }
        emitter.onNext(infos);
        emitter.onCompleted();
    }
}
