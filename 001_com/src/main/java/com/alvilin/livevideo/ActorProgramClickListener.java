package com.alvilin.livevideo;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.alvilin.common.api.impl.types.Video;
import com.alvilin.common.util.ProgramUtil;
import com.alvilin.datacenter.statistic.custom.ActorInfoStatistic;
import com.alvilin.plugincenter.misc.statistic.event.StatisticEvent;

/**
 * Opens the program clicked in an actor's program grid, after recording the play and the click
 * for the actor. The pause that follows keeps the pending page views (see onPause).
 */
class ActorProgramClickListener implements AdapterView.OnItemClickListener {

    final ActorDetailInfoActivity activity;

    ActorProgramClickListener(ActorDetailInfoActivity activity) {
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
        ActorInfoStatistic.onSessionPlay(activity.mActorName);
        StatisticEvent<String, Object> event = ActorInfoStatistic.onCollectProgramClick(
                activity.mActorName, position, program, activity.mParentType, null);
        Bundle extras = new Bundle();
        if (event != null) {
            extras.putSerializable("parent_events", event.buildEventPath());
        }
        ProgramUtil.openProgramInfoActivity(activity, program, extras, "ActorDetailInfoActivity");
    }
}
