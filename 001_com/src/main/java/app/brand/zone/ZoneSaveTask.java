package app.brand.zone;

import app.zone.model.ItemList;

class ZoneSaveTask implements f.e_2.b_2 {
    final DrameVoApi repository;
    final ItemList zoneResponse;

    ZoneSaveTask(DrameVoApi repository, ItemList response) {
        this.repository = repository;
        this.zoneResponse = response;
    }

    @Override
    public void a(Object value) {
        // Hands the stored response and the callback straight to access$4400.
        DrameVoApi.access$4400(this.repository, this.zoneResponse, (f.j) value);
    }
}
