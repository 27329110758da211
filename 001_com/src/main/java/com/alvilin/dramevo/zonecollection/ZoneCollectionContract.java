/*
 * Pairs a view, which displays labels and lists of zones, with a presenter that loads the zones
 * for one label and opens a single zone.
 */
package com.alvilin.dramevo.zonecollection;

import com.alvilin.dramevo.BaseZonePresenter;
import com.alvilin.dramevo.ZoneStateListener;
import com.alvilin.dramevo.model.ZoneInfo;
import com.alvilin.dramevo.model.ZoneLabelData;

import java.util.List;

public interface ZoneCollectionContract {

    /**
     * The view also gets the callbacks declared by ZoneStateListener.
     */
    interface View2 extends ZoneStateListener {

        void showLabels(ZoneLabelData labels);

        void showZones(List<ZoneInfo> programInfos);
    }

    interface Presenter extends BaseZonePresenter {

        void loadZones(final ZoneLabelData.LabelItem label);

        void openZone(ZoneInfo programInfo);
    }
}
