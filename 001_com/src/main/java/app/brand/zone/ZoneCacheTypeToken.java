/*
 * Gson type token whose subclass keeps List<ProgramInfo> available at runtime for typed
 * deserialisation.
 */
package app.brand.zone;

import app.zone.model.ProgramInfo;

import com.google.gson.reflect.TypeToken;

import java.util.List;

class ZoneCacheTypeToken extends TypeToken<List<ProgramInfo>> {
    ZoneCacheTypeToken(DrameVoApi owner) {
    }
}
