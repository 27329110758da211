package app.brand.zone;

class ZoneInfosCall implements f.e_2.b_2 {
    final DrameVoApi api;
    final String zoneId;

    ZoneInfosCall(DrameVoApi api, String zoneId) {
        this.api = api;
        this.zoneId = zoneId;
    }

    @Override
    public void a(Object target) {
        f.j subscriber = (f.j) target;
        // requestZoneInfos returns false for an empty id or a failed send, and the listener then
        // never fires, so the failure is reported here.
        if (!api.requestZoneInfos(zoneId, new ZoneResponseListener(this, subscriber))) {
            subscriber.a(new RuntimeException("Request zoneinfos failed."));
        }
    }
}
