/*
 * Declares the two roles of the zone list screen: a presenter that refreshes, loads a label's
 * episodes, plays one and sets the subscription, and a view that shows labels, episodes and
 * loading states.
 */
package com.alvilin.dramevo.zonelist;

import com.alvilin.dramevo.LoadingView2;
import com.alvilin.dramevo.Refreshable;
import app.zone.model.ItemList;
import com.alvilin.common.api.impl.types.Episode;

import java.util.List;

public interface ZoneListContract {

    interface View2 extends LoadingView2 {

        void showLabels(ItemList labelList);

        void showEpisodes(List<Episode> episodes);
    }

    interface Presenter extends Refreshable {

        void setSubscribed(boolean isChecked);

        void loadEpisodes(ItemList.Item parseLabelEntry);

        void playEpisode(Episode episode);
    }
}
