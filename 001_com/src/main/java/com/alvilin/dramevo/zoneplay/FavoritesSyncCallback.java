/*
 * Observer for the batch video-details request made by ZonePlayPresenter.syncFavorites when a
 * favorite is switched on. It merges the returned videos into the presenter's episode cache and
 * then writes one subscription record per cached video into the local database for the zone.
 */
package com.alvilin.dramevo.zoneplay;

import rx.Observer;

import shared.util.text.helper.LogHelper;
import app.zone.model.ContentItem;
import app.dramevo.DrameVoDb;
import com.alvilin.base.util.CollectionUtil;
import com.alvilin.common.api.impl.types.Video;

import java.util.List;

class FavoritesSyncCallback implements Observer {
    final ZonePlayPresenter presenter;

    FavoritesSyncCallback(ZonePlayPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void onNext(final Object result) {
        // syncFavorites subscribes without observeOn, so this runs on an io scheduler thread, not
        // the main thread.
        List<Video> videos = (List<Video>) result;
        if (CollectionUtil.isNotEmpty(videos)) {
            for (Video video : videos) {
                presenter.episodes.put(video.cid, video);
            }
        }

        // Saves every cached video, including ones cached earlier by episode selection, not only
        // those just returned.
        for (Video video : presenter.episodes.values()) {
            // Position is written as 0, so markUpdatedEpisodes will not flag these episodes as
            // updated until something sets it to 1.
            DrameVoDb.getInstance().saveSubscription(new ContentItem(presenter.zoneId, video.id,
                    video.curEpisode, 0));
        }
    }

    @Override
    public void onError(final Throwable e) {
        LogHelper.appendAndLog(LogHelper.newBuilder("onError: "), e != null ? e.getMessage() : "", "ZonePlayPresenter");
    }

    @Override
    public void onCompleted() {

    }
}
