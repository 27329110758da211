/*
 * Supplies search-show statistic events to the base collector and adds the entrance type when the
 * payload is a String.
 */
package com.alvilin.livevideo.controller;

import com.alvilin.livevideo.controller.PvSource.PvListener;
import com.alvilin.livevideo.widget.RangeDataSource;
import com.alvilin.plugincenter.misc.statistic.StatisticEvents;
import com.alvilin.plugincenter.misc.statistic.event.StatisticEvent;

public final class DefaultPVCollector extends AbstractPVCollector {

	public DefaultPVCollector(PvListener listener, RangeDataSource source) {
		super(listener, source);
	}

	@Override
	protected final StatisticEvent<String, Object> buildStatMap(int i, Object payload) {
		// The event is built for the absolute list position; a null or non-String payload leaves
		// entrance_type unset.
		StatisticEvent<String, Object> event = StatisticEvents.buildSearchShow(i);
		if (payload instanceof String) {
			String entranceType = (String) payload;
			event.put("entrance_type", entranceType);
		}
		return event;
	}
}
