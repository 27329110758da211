/*
 * Picks one zone's ProgramInfo out of a map keyed by id, falling back to the repository's
 * findZoneInfo when the key has no entry or maps to null; a value that is not a ProgramInfo fails
 * the cast.
 */
package app.brand.zone;

import rx.functions.Func1;

import app.zone.model.ProgramInfo;

import java.util.Map;

class ZoneLookup implements Func1 {
    final DrameVoApi repository;
    final String key;

    ZoneLookup(DrameVoApi repository, String key) {
        this.repository = repository;
        this.key = key;
    }

    @Override
    public Object call(Object value) {
        Object info = (ProgramInfo) ((Map) value).get(String.valueOf(this.key));
        return info == null ? this.repository.findZoneInfo(this.key) : info;
    }
}
