/*
 * Builds the page-view event for a shown program list. buildPvParams creates a search-show event
 * for the shown index and, when predata is a String, stores it as entrance_type.
 */
package com.alvilin.livevideo.controller;

import com.alvilin.livevideo.widget.PageItemSource;
import com.alvilin.plugincenter.misc.statistic.StatisticEventBuilder;
import com.alvilin.plugincenter.misc.statistic.event.StatisticEvent;

public class PagePvStatistics extends AbstractProgramListPvCollector {
    public PagePvStatistics(PreCollectListener listener, PageItemSource pageItemSource) {
        super(listener, pageItemSource);
    }

    @Override
    protected StatisticEvent<String, Object> buildPvParams(int showIndex, Object predata) {
        StatisticEvent<String, Object> stats = StatisticEventBuilder.buildSearchShow(showIndex);
        if (predata instanceof String) {
            stats.put("entrance_type", predata);
        }
        return stats;
    }

}
