/*
 * Logs the JSON string, then uses Gson with ZoneInfoListType to turn it into a List of
 * ProgramInfo. Input that is not a String fails the cast.
 */
package app.brand.zone;

import rx.functions.Func1;

import com.google.gson.Gson;
import com.alvilin.base.util.LogUtil;

import java.util.List;

import app.zone.model.ProgramInfo;

class ZoneInfoJsonParser implements Func1 {
    ZoneInfoJsonParser(DrameVoApi api) {
    }

    @Override
    public Object call(Object s) {
        String json = (String) s;
        LogUtil.d("DrameVoApi", "s = " + json);
        return new Gson().<List<ProgramInfo>>fromJson(json, new ZoneInfoListType(this).getType());
    }
}
