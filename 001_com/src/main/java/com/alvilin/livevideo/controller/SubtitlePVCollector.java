/*
 * Builds star-home-show statistic events named by the listener's subtitle. When the listener gives
 * no subtitle, no event is built, and the base collector leaves that position out.
 */
package com.alvilin.livevideo.controller;

import com.alvilin.livevideo.controller.PvSource.PvListener;
import com.alvilin.livevideo.widget.RangeDataSource;
import com.alvilin.plugincenter.misc.statistic.StatisticEvents;
import com.alvilin.plugincenter.misc.statistic.event.StatisticEvent;

public final class SubtitlePVCollector extends AbstractPVCollector {

	public SubtitlePVCollector(PvListener listener, RangeDataSource source) {
		super(listener, source);
	}

	@Override
	protected final StatisticEvent<String, Object> buildStatMap(int i, Object payload) {
		// This runs on the collector's background thread once per position, so the subtitle is
		// fetched again for every item.
		String subtitle = listener.getPvSubtitle();
		if (subtitle != null) {
			StatisticEvent<String, Object> event = StatisticEvents
					.buildStarHomeShow(i, subtitle);
			if (event != null) {
				event.put("name", subtitle);
				if (payload instanceof String) {
					String entranceType = (String) payload;
					event.put("entrance_type", entranceType);
				}
			}
			return event;
		} else {
			return null;
		}
	}
}
