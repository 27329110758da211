/*
 * Builds the PV statistics parameters for a program list by overriding buildPvParams, starting
 * from the search-show event for the given logical index.
 */
package com.alvilin.livevideo.controller;

import com.alvilin.livevideo.controller.PvCollectContract.PvCollectHost;
import com.alvilin.livevideo.widget.SubListProvider;
import com.alvilin.plugincenter.misc.statistic.StatisticEventBuilder;
import com.alvilin.plugincenter.misc.statistic.event.EventTrail;

/**
 * 节目列表的PV统计
 */
public final class PlainProgramListPVCollector extends AbstractProgramListPVCollector {
  
  public PlainProgramListPVCollector(PvCollectHost listener,
      SubListProvider programList) {
    super(listener, programList);
  }
  
  @Override
  protected final EventTrail<String, Object> buildPvParams(int logicIndex, Object arg) {
    final EventTrail<String, Object> pvParams = StatisticEventBuilder.buildSearchShow(logicIndex);
    // entrance_type is added only for a String arg; any other arg, null included, leaves the event
    // without it.
    if (arg instanceof String) {
      pvParams.put("entrance_type", arg);
    }
    return pvParams;
  }

}
