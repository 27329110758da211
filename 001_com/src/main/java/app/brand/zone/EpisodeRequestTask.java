package app.brand.zone;

class EpisodeRequestTask implements f.e_2.b_2 {
    final DrameVoApi repository;
    final String zoneId;

    EpisodeRequestTask(DrameVoApi repository, String zoneId) {
        this.repository = repository;
        this.zoneId = zoneId;
    }

    @Override
    public void a(Object value) {
        f.j callback = (f.j) value;
        // When access$5900 returns false, the callback gets an exception instead of a response.
        if (!DrameVoApi.access$5900(this.repository, this.zoneId, new EpisodeResponseListener(this, callback))) {
            callback.a(new RuntimeException("request episodes failed"));
        }
    }
}
