/*
 * For a zone type, loads its labels, turns them into program ids, looks up those programs through
 * getZoneInfosFromList, and updates the stored subscriptions from the result.
 */
package app.brand.zone;

import rx.functions.Func1;

class ZoneFetcher implements Func1 {
    final DrameVoApi repository;

    ZoneFetcher(DrameVoApi repository) {
        this.repository = repository;
    }

    @Override
    public Object call(Object value) {
        String type = (String) value;
        return this.repository.getZoneLabels(type, 10000).map(new ZoneNamesExtractor(this)).flatMap(new ZoneMapper(this)).map(new ZoneUpdateMapper(this, type));
    }
}
