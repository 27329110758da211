/*
 * Builds the page-view statistic parameters for the ordinary program list: a list-page-show event
 * from the listener's subtitle and source id, marked as ordinary programs, with the left label
 * added only when it is text.
 */
package com.alvilin.livevideo.controller;

import com.alvilin.livevideo.widget.PageItemSource;
import com.alvilin.plugincenter.misc.statistic.StatisticEventBuilder;
import com.alvilin.plugincenter.misc.statistic.event.StatisticEvent;

/**
 * 普通节目列表的统计控制
 */

public class NormalProgramListController extends AbstractProgramListPvCollector {

	public NormalProgramListController(PreCollectListener listener, PageItemSource dataSource) {
		super(listener, dataSource);
	}
	
	@Override
	protected StatisticEvent<String, Object> buildPvParams(int sourceId, Object label) {
		final StatisticEvent<String, Object> params = 
				StatisticEventBuilder.buildListPageShow(listener.getPvSubtitle(), sourceId);
		params.put("mark", "普通节目");
		// A null or non-String label leaves left_label out of the event entirely.
		if(label instanceof String) {
			params.put("left_label", label);
		}
		return params;
	}

}
