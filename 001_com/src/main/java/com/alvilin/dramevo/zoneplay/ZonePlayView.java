/*
 * View side of the zone play screen, driven by ZonePlayPresenter and its callbacks on the main
 * thread, plus the loading methods inherited from LoadingCallback.
 */
package com.alvilin.dramevo.zoneplay;

import app.zone.callback.LoadingCallback;
import app.zone.model.ItemList;
import app.zone.model.ProgramInfo;
import com.alvilin.common.api.impl.types.Video;

public interface ZonePlayView extends LoadingCallback {
    void setZoneInfo(final ProgramInfo zoneInfo);
    void showLabels(final ItemList labels);
    void showEpisodes(final ItemList.Item episode, final Video videoInfo);
    void showUpdate(final String episodeId);
}
