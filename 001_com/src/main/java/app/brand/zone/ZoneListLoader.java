package app.brand.zone;

import java.util.List;

class ZoneListLoader implements f.e_2.b_2 {
    final DrameVoApi repository;
    final List zoneNames;

    ZoneListLoader(DrameVoApi repository, List zoneNames) {
        this.repository = repository;
        this.zoneNames = zoneNames;
    }

    @Override
    public void a(Object value) {
        f.j callback = (f.j) value;
        // When access$7100 returns false, the callback gets an exception instead of a response.
        if (!DrameVoApi.access$7100(this.repository, this.zoneNames, new StringResponseListener(this, callback))) {
            callback.a(new RuntimeException("Wrong request..."));
        }
    }
}
