/*
 * Decodes a JSON array string into a List<ProgramInfo> with Gson; null or empty input yields null
 * rather than an empty list.
 */
package app.brand.zone;

import rx.functions.Func1;

import com.google.gson.Gson;
import com.alvilin.base.util.StringUtil;

import java.util.List;

class ZoneListDecoder implements Func1 {
    ZoneListDecoder(DrameVoApi owner) {
    }

    @Override
    public Object call(Object value) {
        String data = (String) value;
        return StringUtil.isNotEmpty(data) ? (List) new Gson().fromJson(data, new ZoneListTypeToken(this).getType()) : null;
    }
}
