/*
 * Builds PV statistics parameters for a program list shown under a category subtitle, taking the
 * subtitle from the host's getPvSubtitle and recording it in a star-home-show event.
 */
package com.alvilin.livevideo.controller;

import com.alvilin.livevideo.controller.PvCollectContract.PvCollectHost;
import com.alvilin.livevideo.widget.SubListProvider;
import com.alvilin.plugincenter.misc.statistic.StatisticEventBuilder;
import com.alvilin.plugincenter.misc.statistic.event.EventTrail;

/**
 * 节目列表的PV统计
 */
public final class SubtitleProgramListPVCollector extends AbstractProgramListPVCollector {
  
  public SubtitleProgramListPVCollector(PvCollectHost listener, 
      SubListProvider programList) {
    super(listener, programList);
  }
  
  @Override
  protected final EventTrail<String, Object> buildPvParams(int logicIndex, Object arg) {
    EventTrail<String, Object> pvParams = null;
    final String pvSubtitle = listener.getPvSubtitle();
    // With no subtitle no event is built and null is returned; null is also returned when the
    // builder itself gives null.
    if (pvSubtitle != null) {
      pvParams = StatisticEventBuilder.buildStarHomeShow(logicIndex, pvSubtitle);
      if (pvParams != null) {
        pvParams.put("name", pvSubtitle);
        // As in the plain collector, entrance_type is set only when arg is a String.
        if (arg instanceof String) {
          pvParams.put("entrance_type", arg);
        }
      }
    }
    return pvParams;
  }
}
