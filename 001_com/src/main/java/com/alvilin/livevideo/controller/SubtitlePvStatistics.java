/*
 * Builds page-view events for a star home page. The subtitle from the collector's listener serves
 * as the actor name: it goes to the star-home-show builder and is also stored under name. A String
 * predata becomes entrance_type.
 */
package com.alvilin.livevideo.controller;

import com.alvilin.livevideo.widget.PageItemSource;
import com.alvilin.plugincenter.misc.statistic.StatisticEventBuilder;
import com.alvilin.plugincenter.misc.statistic.event.StatisticEvent;

public class SubtitlePvStatistics extends AbstractProgramListPvCollector {
    public SubtitlePvStatistics(PreCollectListener listener, PageItemSource pageItemSource) {
        super(listener, pageItemSource);
    }

    @Override
    protected StatisticEvent<String, Object> buildPvParams(int showIndex, Object predata) {
        StatisticEvent<String, Object> stats = null;
        final String actorName = listener.getPvSubtitle();

        // With no subtitle, no event is built and null is returned.
        if (actorName != null) {

            stats = StatisticEventBuilder.buildStarHomeShow(showIndex, actorName);

            stats.put("name", actorName);

            if (predata instanceof String) {
                stats.put("entrance_type", predata);
            }
        }
        return stats;
    }
}
