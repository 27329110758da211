package com.alvilin.livevideo;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.alvilin.common.api.impl.types.Video;
import com.alvilin.common.util.ProgramUtil;
import com.alvilin.plugincenter.misc.statistic.event.StatisticEvent;

import java.io.Serializable;

/**
 * Opens the program clicked in the search results, after the page's click statistics. The pause
 * that follows keeps the pending page views (see onPause).
 */
class ProgramItemClickListener implements AdapterView.OnItemClickListener {

    final SearchActivity activity;

    ProgramItemClickListener(SearchActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Object item = parent.getItemAtPosition(position);
        if (!(item instanceof Video)) {
            return;
        }
        Video program = (Video) item;
        activity.mPauseForProgram = true;
        Serializable parentEvents = activity.getIntent().getSerializableExtra("parent_events");
        activity.statisticParentCollectProgramClick(position, program, parentEvents);
        StatisticEvent<String, Object> event =
                activity.statisticSearchProgramCollectClick(position, program, parentEvents);
        activity.statisticsItemClick(position, program);
        Bundle extras = new Bundle();
        if (event != null) {
            extras.putSerializable("parent_events", event.buildEventPath());
        }
        ProgramUtil.openProgramInfoActivity(activity, program, extras, "SearchActivity");
    }
}
