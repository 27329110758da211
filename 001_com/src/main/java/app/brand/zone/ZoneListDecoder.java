package app.brand.zone;

import com.google.gson.Gson;
import com.alvilin.base.util.StringUtil;

import java.util.List;

class ZoneListDecoder implements f.c.e_2 {
    ZoneListDecoder(DrameVoApi owner) {
    }

    @Override
    public Object a(Object value) {
        String data = (String) value;
        // Null or empty data yields null, not an empty list; Gson errors propagate.
        return StringUtil.isNotEmpty(data) ? (List) new Gson().fromJson(data, new ZoneListTypeToken(this).getType()) : null;
    }
}
