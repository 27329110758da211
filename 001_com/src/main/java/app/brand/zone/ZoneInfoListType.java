/*
 * Captures List<ProgramInfo> as a Gson type; the parser argument is unused.
 */
package app.brand.zone;

import com.google.gson.reflect.TypeToken;

import java.util.List;

import app.zone.model.ProgramInfo;

class ZoneInfoListType extends TypeToken<List<ProgramInfo>> {
    ZoneInfoListType(ZoneInfoJsonParser parser) {

    }
}
