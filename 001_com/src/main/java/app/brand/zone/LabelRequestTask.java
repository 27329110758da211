package app.brand.zone;

import app.zone.model.ItemList;

class LabelRequestTask implements f.e_2.b_2 {
    final DrameVoApi repository;
    final String zoneName;
    final ItemList zoneResponse;

    LabelRequestTask(DrameVoApi repository, String zone, ItemList response) {
        this.repository = repository;
        this.zoneName = zone;
        this.zoneResponse = response;
    }

    @Override
    public void a(Object value) {
        f.j callback = (f.j) value;
        if (!this.repository.requestProgramsLabel(this.zoneName, new LabelResponseListener(this, callback))) {
            // When requestProgramsLabel returns false, the stored response goes to access$4400
            // instead.
            DrameVoApi.access$4400(this.repository, this.zoneResponse, callback);
        }
    }
}
