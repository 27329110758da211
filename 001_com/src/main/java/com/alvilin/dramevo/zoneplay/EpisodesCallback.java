/*
 * Observer for one episode's channel request started by ZonePlayPresenter.selectEpisode. On
 * success it shows the loaded Video next to the episode and caches it under the episode's
 * programId, so a later selection of the same episode is served from the presenter's map without
 * another request.
 */
package com.alvilin.dramevo.zoneplay;

import rx.Observer;

import shared.util.text.helper.LogHelper;
import app.zone.model.ItemList;
import com.alvilin.common.api.impl.types.Video;

class EpisodesCallback implements Observer {
    final ZonePlayPresenter presenter;
    final ItemList.Item episode;

    EpisodesCallback(ZonePlayPresenter presenter, ItemList.Item episode) {
        this.presenter = presenter;
        this.episode = episode;
    }

    @Override
    public void onNext(final Object result) {
        Video videoInfo  = (Video) result;
        presenter.view.showEpisodes(episode, videoInfo);
        // Cached after display; selectEpisode checks this key first.
        presenter.episodes.put(episode.programId, videoInfo);
    }

    @Override
    public void onError(final Throwable e) {
        // A null throwable logs an empty message rather than failing.
        LogHelper.appendAndLog(LogHelper.newBuilder("load episodes error "), e == null ? "" : e.getMessage(), "ZonePlayPresenter");
    }

    @Override
    public void onCompleted() {

    }
}
