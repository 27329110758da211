/*
 * Turns a List of ProgramInfo into a HashMap keyed by category id and logs each id; the DrameVoApi
 * argument is unused.
 */
package app.brand.zone;

import rx.functions.Func1;

import com.alvilin.base.util.LogUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import shared.util.text.helper.LogHelper;
import app.zone.model.ProgramInfo;

class ZoneInfoMapper implements Func1 {
    ZoneInfoMapper(DrameVoApi api) {
    }

    @Override
    public Object call(Object param) {
        List<ProgramInfo> programInfoList = (List<ProgramInfo>) param;
        Map<String, ProgramInfo> result = new HashMap<>();

        // On duplicate ids the later entry wins: two infos with id "7" leave only the second.
        for (ProgramInfo info : programInfoList) {
            LogUtil.d("DrameVoApi", LogHelper.b("info = ").append(info.getCategoryId()).toString());
            result.put(info.getCategoryId(), info);
        }
        return result;
    }
}
