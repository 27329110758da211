/*
 * Writes each ProgramInfo in the list to the shared serialized cache under "sub_zone_info_" plus
 * its category id, the key findZoneInfo reads first. The list is then passed on unchanged.
 */
package app.brand.zone;

import rx.functions.Func1;

import java.util.List;

import shared.util.text.helper.LogHelper;
import app.zone.model.ProgramInfo;

class ZoneInfoCacher implements Func1 {
    final DrameVoApi api;

    ZoneInfoCacher(DrameVoApi api) {
        this.api = api;
    }

    @Override
    public Object call(Object lst) {
        List<ProgramInfo> programInfoList = (List) lst;

        for (ProgramInfo programInfo : programInfoList) {
            api.cache.write(LogHelper.b("sub_zone_info_").append(programInfo.getCategoryId()).toString(), programInfo);
        }

        return programInfoList;
    }
}
