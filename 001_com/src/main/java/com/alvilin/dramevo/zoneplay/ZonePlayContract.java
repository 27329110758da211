/*
 * Pairs a zone presenter, which refreshes labels, marks updates and loads the episodes of a label,
 * with the view that shows labels, updates and episodes.
 */
package com.alvilin.dramevo.zoneplay;

import com.alvilin.dramevo.BaseZonePresenter;
import com.alvilin.dramevo.ZoneStateListener;
import com.alvilin.dramevo.model.ZoneInfo;
import com.alvilin.dramevo.model.ZoneLabelData;
import com.alvilin.common.api.impl.types.VideoInfo;

import java.util.List;

public interface ZonePlayContract {
    interface ZonePresenter extends BaseZonePresenter {
        void refreshLabels(boolean sub);
        void markUpdates(List<ZoneLabelData.LabelItem> items, boolean refresh);
        void loadEpisodes(ZoneLabelData.LabelItem label);
    }

    /**
     * Also a ZoneStateListener, so the view receives zone state callbacks.
     */
    interface ZonePlayView extends ZoneStateListener {
        void setZoneInfo(ZoneInfo info);
        void showLabels(ZoneLabelData labels);
        void showUpdate(String programId);
        void showEpisodes(ZoneLabelData.LabelItem label, VideoInfo info);
    }
}
