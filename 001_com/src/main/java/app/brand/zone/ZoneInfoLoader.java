package app.brand.zone;

import app.zone.model.ProgramInfo;

import java.util.ArrayList;
import java.util.List;

class ZoneInfoLoader implements f.e_2.b_2 {
    final DrameVoApi repository;
    final List zoneNames;

    ZoneInfoLoader(DrameVoApi repository, List ids) {
        this.repository = repository;
        this.zoneNames = ids;
    }

    @Override
    public void a(Object value) {
        f.f_2 emitter = (f.j) value;
        List<ProgramInfo> infos = new ArrayList();
        // Yields one entry per id, in id order, under "sub_zone_info_" plus the id; whatever the
        // cache returns is added as is.
        for (String id : (List<String>) this.zoneNames) {
            infos.add((ProgramInfo) this.repository.cache.read(new StringBuilder(String.valueOf("sub_zone_info_")).append(id).toString(), ProgramInfo.class));
        }
        emitter.a(infos);
        emitter.c();
    }
}
