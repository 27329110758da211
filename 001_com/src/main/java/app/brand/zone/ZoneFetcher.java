package app.brand.zone;

class ZoneFetcher implements f.c.e_2 {
    final DrameVoApi repository;

    ZoneFetcher(DrameVoApi repository) {
        this.repository = repository;
    }

    @Override
    public Object a(Object value) {
        String type = (String) value;
        // Chains ZoneNamesExtractor, ZoneMapper and ZoneUpdateMapper, in that order, on the labels
        // for type.
        return this.repository.getZoneLabels(type, 10000).b(new ZoneNamesExtractor(this)).a(new ZoneMapper(this)).b(new ZoneUpdateMapper(this, type));
    }
}
