/*
 * Overrides the collector's buildStatMap hook to produce list-show statistic events for ordinary
 * programs, built from the listener's subtitle and the tab id.
 */
package com.alvilin.livevideo.controller;

import com.alvilin.livevideo.controller.PvController.PvListener;
import com.alvilin.livevideo.widget.RangeDataSource;
import com.alvilin.plugincenter.misc.statistic.StatisticEvents;
import com.alvilin.plugincenter.misc.statistic.event.StatisticEvent;

public final class ProgramStatsController extends AbstractPVCollector {

    public ProgramStatsController(PvListener listener, RangeDataSource dataSource) {
        super(listener, dataSource);
    }

    @Override
    protected final StatisticEvent<String, Object> buildStatMap(int tabId, Object leftLabel) {
        StatisticEvent<String, Object> statMap = StatisticEvents.buildListShow(listener.getPvSubtitle(), tabId);
        // buildListShow may yield null; then nothing is added and null is returned.
        if (statMap != null) {
            statMap.put("mark", "普通节目");
            // A null or non-String left label is left out of the event.
            if (leftLabel instanceof String) {
                statMap.put("left_label", leftLabel);
            }
        }
        return statMap;
    }
}
