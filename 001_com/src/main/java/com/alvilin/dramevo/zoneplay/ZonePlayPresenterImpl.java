/*
 * Presenter for the zone play screen. init sends two independent asynchronous requests: zone info
 * goes straight to the view, and the labels are shown and also kept in zoneLabels. checkUpdates
 * compares each label with the progress stored in ZoneProgressDb to decide where to show an update
 * mark. loadEpisodes serves episode details from the in-memory episodeCache, or fetches and caches
 * them. syncCache(true) depends on zoneLabels being loaded first; it fills episodeCache and writes
 * progress for every cached entry. syncCache(false) prunes stored progress instead.
 */
package com.alvilin.dramevo.zoneplay;

import com.alvilin.base.util.LogUtil;
import com.alvilin.dramevo.cache.ZoneDetailCache;
import com.alvilin.dramevo.model.SubZone;
import com.alvilin.dramevo.model.ZoneLabels;
import com.alvilin.dramevo.model.ZoneLabels.ZoneLabelItem;
import com.alvilin.dramevo.model.ZoneProgress;
import com.alvilin.common.video.model.VideoDetail;
import com.alvilin.base.util.CollectionUtil;
import com.alvilin.critical.dramevo.DrameVoApi;
import com.alvilin.data.db.ZoneProgressDb;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public final class ZonePlayPresenterImpl implements ZonePlayContract.ZonePlayPresenter {

    final ZonePlayContract.ZonePlayView view;
    private final String zoneId;
    /**
     * Entries are added by loadEpisodes under the label's zoneId and by syncCache under each
     * VideoDetail's id. Nothing in this class removes them.
     */
    private final Map<String, VideoDetail> episodeCache = new HashMap<>();
    /**
     * Null until the labels request delivers a result. While it is null, syncCache(true) does
     * nothing.
     */
    ZoneLabels zoneLabels;

    public ZonePlayPresenterImpl(ZonePlayContract.ZonePlayView view, String zoneId) {
        this.view = view;
        this.zoneId = zoneId;
    }

    @Override
    public void init() {
        // load zone info
        DrameVoApi.getInstance().getSubZone(zoneId)
                .b(Schedulers.io())
                .a(AndroidSchedulers.mainThread())
                .a(new Observer<SubZone>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        // Failures are only logged, so the view never receives zone info; a null
                        // throwable is logged with an empty message.
                        LogUtil.d("ZonePlayPresenter", "load zone info " + (e == null ? "" : e.getMessage()));
                    }

                    @Override
                    public void onNext(SubZone subZone) {
                        view.setZoneInfo(subZone);
                    }
                });

        // load zone labels
        DrameVoApi.getInstance()
                .getZoneWithTimeout(zoneId, 1000)
                .b(Schedulers.io())
                .a(AndroidSchedulers.mainThread())
                .a(new Observer<ZoneLabels>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        LogUtil.d("ZonePlayPresenter", "load labels error " + (e == null ? "" : e.getMessage()));
                    }

                    @Override
                    public void onNext(ZoneLabels labels) {
                        view.showLabels(labels);
                        // Kept after display so syncCache(true) can build its id list; if the
                        // request errors, this stays null.
                        zoneLabels = labels;
                    }
                });
    }

    @Override
    public void checkUpdates(List<ZoneLabelItem> labels, boolean startOrPause) {
        // The progress map is keyed by label zone id; labels with no stored progress get null from
        // the lookup below.
        Map<String, ZoneProgress> progressMap = ZoneProgressDb.getInstance().getProgressMap(zoneId);
        for (ZoneLabelItem label : labels) {
            // Examples: with no progress and startOrPause true, the update mark is shown. With no
            // progress and false, nothing is shown. With progress whose status is 1, it is shown
            // whatever startOrPause is. Any other status shows nothing.
            ZoneProgress progress = progressMap.get(label.zoneId);

            // 未看过&&（第一次启动||没拉取成功过）
            if ((progress == null && startOrPause)
                    // 已经看过&&有更新
                    || (progress != null && progress.getStatus() == 1)) {
                view.showUpdate(label.zoneId);
            }
        }
    }

    @Override
    public void loadEpisodes(final ZoneLabelItem label) {
        // A cache hit shows episodes at once without the loading indicator. Only a miss calls
        // showLoading and fetches by the label's detailId.
        if (episodeCache.containsKey(label.zoneId)) {
            VideoDetail v = episodeCache.get(label.zoneId);
            view.showEpisodes(label, v);
        } else {
            view.showLoading(0, null);
            DrameVoApi.getInstance()
                    .getEpisodeDetail(label.detailId)
                    .b(Schedulers.io())
                    .a(AndroidSchedulers.mainThread())
                    .a(new Observer<VideoDetail>() {
                        @Override
                        public void onCompleted() {

                        }

                        @Override
                        public void onError(Throwable e) {
                            // On error, showEpisodes is not called, so the view is left with
                            // whatever showLoading put up.
                            LogUtil.d("ZonePlayPresenter", "load episodes error " + (e == null ? "" : e.getMessage()));
                        }

                        @Override
                        public void onNext(VideoDetail v) {
                            view.showEpisodes(label, v);
                            // Cached only after a successful result, so the next selection of the
                            // same label skips the request.
                            episodeCache.put(label.zoneId, v);
                        }
                    });
        }
    }

    /**
     * 同步缓存信息；
     * 同步本地的缓存进度；
     * @param focus 重点同步还是滞后同步；
     */
    @Override
    public void syncCache(boolean focus) {
        // A true focus refreshes details for the labels now shown and writes their progress. A
        // false focus only removes stale progress entries.
        if(focus) {
            if(zoneLabels != null) {
                // 缓存当前正在呈现的栏目的所有的具体信息
                List<String> cacheIds = new ArrayList<>();
                // Collects every label's zoneId into one batch for a single store lookup.
                for (ZoneLabels.ZoneLabelItem item : zoneLabels.items) {
                    cacheIds.add(item.zoneId);
                }

                DrameVoApi.getInstance().getZoneInfosFromStore(cacheIds).b(Schedulers.io()).a(AndroidSchedulers.mainThread()).a(new Observer<List<VideoDetail>>() {
                    @Override
                    public void onError(Throwable throwable) {
                        LogUtil.d("ZonePlayPresenter", "onError: "+(throwable != null ? throwable.getMessage() : ""));
                    }

                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onNext(List<VideoDetail> videoDetails) {
                        // An empty or null result adds nothing, but the loop below still saves
                        // progress for entries already cached.
                        if(CollectionUtil.isNotEmpty(videoDetails)) {
                            for (VideoDetail detail : videoDetails) {
                                episodeCache.put(detail.id, detail);
                            }
                        }
                        // 更新本地的进度数据，每一个缓存的栏目更新最大集数；
                        for (VideoDetail detail : episodeCache.values()) {
                            ZoneProgressDb.getInstance().saveProgress(
                                    new ZoneProgress(zoneId, detail.id, detail.episodeTotal, 0));
                        }
                    }
                });
            }
        } else {
            // 缓存中已不存在的栏目，移除其本地进度
            Map<String, ZoneProgress> progressMap = ZoneProgressDb.getInstance().getProgressMap(zoneId);
            // A progress id is removed when ZoneDetailCache has no detail for it.
            for(String id: progressMap.keySet()) {
                if(ZoneDetailCache.getInstance().getDetail(id) == null) {
                    ZoneProgressDb.getInstance().removeProgress(id);
                }
            }
        }
    }
}
