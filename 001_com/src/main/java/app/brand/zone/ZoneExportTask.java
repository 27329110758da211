package app.brand.zone;

import app.account.VideoApi;

import java.io.IOException;
import java.util.List;

class ZoneExportTask implements f.e_2.b_2 {
    final List zoneList;

    ZoneExportTask(DrameVoApi repository, List zoneList) {
        this.zoneList = zoneList;
    }

    @Override
    public void a(Object value) {
        f.f_2 emitter = (f.j) value;
        // Only IOException reaches emitter.a as an error; other exceptions propagate, and c runs
        // only on success.
        try {
            emitter.a(VideoApi.fetchProgramsByIds(this.zoneList));
            emitter.c();
        } catch (IOException e) {
            e.printStackTrace();
            emitter.a(e);
        }
    }
}
