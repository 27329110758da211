/*
 * Presenter for the zone play screen that loads data through DrameVoApi and pushes results to a
 * ZonePlayView. start fires two parallel requests, for zone info and labels, handled by the
 * callback classes, which write back into the package-visible labels and episodes fields. Episodes
 * are fetched on demand and cached by id. Favorite changes either refresh and store subscription
 * records or prune stored records whose bookmark is gone, and stored positions drive the update
 * markers.
 */
package com.alvilin.dramevo.zoneplay;

import app.zone.bookmark.BookmarkManager;
import app.zone.model.ContentItem;
import app.zone.model.ItemList;
import app.brand.zone.DrameVoApi;
import app.dramevo.DrameVoDb;
import com.alvilin.common.api.impl.types.Video;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class ZonePlayPresenter implements ZonePlayPresenterContract {
    final ZonePlayView view;
    final String zoneId;

    /**
     * Null until LabelsCallback delivers; syncFavorites(true) is skipped while it is null.
     */
    ItemList labels;
    /**
     * Filled by EpisodesCallback and FavoritesSyncCallback; callbacks may write it from different
     * threads.
     */
    final Map<String, Video> episodes = new HashMap<>();

    public ZonePlayPresenter(final ZonePlayView view, final String zoneId) {
        this.view = view;
        this.zoneId = zoneId;
    }

    @Override
    public void start() {
        // Requests run on the io scheduler and results arrive on the main thread, so callbacks may
        // touch the view.
        DrameVoApi.getInstance().loadZoneInfo(zoneId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ZoneInfoCallback(this));

        DrameVoApi.getInstance().getZoneLabels(zoneId, 1000)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new LabelsCallback(this));
    }

    public void markUpdatedEpisodes(final List<ItemList.Item> episodes, final boolean active) {
        final Map<String, ContentItem> subscribes = DrameVoDb.getInstance().getSubscriptionsByZone(zoneId);
        ContentItem md;
        for (ItemList.Item ep : episodes) {
            md = subscribes.get(ep.programId);
            // && binds before ||, so an episode is flagged when it has no stored record and active
            // is true, or when its record's position is 1; a record with position 0 is never
            // flagged.
            if (md == null && active || md != null && md.getPosition() == 1) {
                view.showUpdate(ep.programId);
            }
        }
    }

    public void selectEpisode(final ItemList.Item episode) {
        // A cached episode is shown at once with no loading indicator and no request.
        if (episodes.containsKey(episode.programId)) {
            Video videoInfo = episodes.get(episode.programId);
            view.showEpisodes(episode, videoInfo);
            return;
        }

        // The loading state is shown before the request; EpisodesCallback replaces it with the
        // episodes on success.
        view.showLoading(0, null);
        DrameVoApi.getInstance().loadZoneChannels(episode.url)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new EpisodesCallback(this, episode));
    }

    public void syncFavorites(final boolean active) {
        if (active) {
            if (labels != null) {
                List<String> episodes = new ArrayList<>();
                for (ItemList.Item ep : labels.items) {
                    episodes.add(ep.programId);
                }
                // No observeOn here, so FavoritesSyncCallback runs on an io thread.
                DrameVoApi.getInstance().getZoneInfosFromList(episodes)
                        .subscribeOn(Schedulers.io())
                        .subscribe(new FavoritesSyncCallback(this));
            }
        } else {
            // Drop stored records of episodes that are no longer bookmarked
            final Map<String, ContentItem> subscribes = DrameVoDb.getInstance().getSubscriptionsByZone(zoneId);
            for (String episodeId : subscribes.keySet()) {
                // A stored record is kept only if its episode id still resolves to a bookmark.
                if (BookmarkManager.getInstance().queryBookmark(episodeId) == null) {
                    DrameVoDb.getInstance().deleteByProgramId(episodeId);
                }
            }
        }
    }
}
