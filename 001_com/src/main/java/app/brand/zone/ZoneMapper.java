/*
 * Flat-map step of ZoneFetcher: replaces a list of program ids with the Observable that
 * getZoneInfosFromList returns for them.
 */
package app.brand.zone;

import rx.functions.Func1;

import java.util.List;

class ZoneMapper implements Func1 {
    final ZoneFetcher fetcher;

    ZoneMapper(ZoneFetcher fetcher) {
        this.fetcher = fetcher;
    }

    @Override
    public Object call(Object value) {
        return this.fetcher.repository.getZoneInfosFromList((List) value);
    }
}
