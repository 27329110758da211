package com.alvilin.dramevo.zonelist;

import com.alvilin.dramevo.LoadingView2;
import com.alvilin.dramevo.Refreshable;
import com.alvilin.dramevo.label.LabelList;
import com.alvilin.common.api.impl.types.Episode;

import java.util.List;

/**
 * Contract between the zone list screen and its presenter.
 */
public interface ZoneListContract {

    interface View2 extends LoadingView2 {

        void showLabels(LabelList labelList);

        void showEpisodes(List<Episode> episodes);
    }

    interface Presenter extends Refreshable {

        void setSubscribed(boolean isChecked);

        /**
         * The entry's url is passed to the label programs request.
         */
        void loadEpisodes(LabelList.LabelEntry parseLabelEntry);

        void playEpisode(Episode episode);
    }
}
