package app.brand.zone;

import java.util.List;

class ZoneMapper implements f.c.e_2 {
    final ZoneFetcher fetcher;

    ZoneMapper(ZoneFetcher fetcher) {
        this.fetcher = fetcher;
    }

    /**
     * Passes the id list straight to getZoneInfosFromList.
     */
    @Override
    public Object a(Object value) {
        return this.fetcher.repository.getZoneInfosFromList((List) value);
    }
}
