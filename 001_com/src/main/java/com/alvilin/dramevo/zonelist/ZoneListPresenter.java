/*
 * Drives the zone list screen. refresh fetches the category's labels, and loadEpisodes fetches the
 * episodes behind one chosen label; both report loading, error, empty or data states to the view.
 * Network work runs on the io scheduler, and results are delivered on the main thread before the
 * view is touched. The selected label and the failure flag persist between calls, so repeating a
 * selection is skipped unless the last load failed. The subscription is kept as a bookmark keyed
 * by category with its kind set to 1 or 0, and playing an episode starts an activity built from
 * the category and the extras of the screen's intent.
 */
package com.alvilin.dramevo.zonelist;

import android.content.Context;
import android.content.Intent;

import com.alvilin.base.util.CollectionUtil;
import com.alvilin.common.api.impl.types.Episode;
import com.alvilin.common.api.impl.types.Video;
import com.alvilin.common.entity.livevideo.Bookmark;
import com.alvilin.common.util.ProgramUtil;
import com.alvilin.livevideo.R;

import java.util.List;

import app.brand.zone.DrameVoApi;
import app.zone.bookmark.BookmarkManager;
import app.zone.model.ItemList;
import app.zone.model.ProgramInfo;

import rx.Observable;
import rx.Observer;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public final class ZoneListPresenter implements ZoneListContract.Presenter {

    final Context context;
    final ZoneListContract.View2 view;

    private final String category;
    /**
     * The intent that opened the screen; playEpisode reads its label and icon string extras to
     * build the play intent.
     */
    private final Intent intent;

    /**
     * The label whose episodes were last requested. It is compared by reference in loadEpisodes,
     * so a distinct but equal item object still triggers a new load.
     */
    private ItemList.Item selectedLabel;
    // 是否上一次加载失败
    private boolean loadFailed;

    /**
     * Only keeps references; nothing loads until refresh or loadEpisodes is called.
     */
    public ZoneListPresenter(Context context, ZoneListContract.View2 view,
            String category, Intent intent) {
        this.context = context;
        this.view = view;
        this.category = category;
        this.intent = intent;
    }

    @Override
    public void loadEpisodes(ItemList.Item selected) {
        // 防止重复加载
        if (selectedLabel != selected || loadFailed) {
            // Stored before the request, so tapping the same label again while it loads is ignored
            // unless the previous load failed.
            this.selectedLabel = selected;

            view.showLoading(3, context.getString(R.string.program_list_load_prompt));

            // The Video returned for the label's url is reduced to its episode list before it
            // reaches the main thread.
            DrameVoApi.getInstance().loadZoneChannels(selected.url)
                    .map(new Func1<Video, List<Episode>>() {
                        @Override
                        public List<Episode> call(Video video) {
                            return video.episodes;
                        }
                    })
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<List<Episode>>() {
                        @Override
                        public void onCompleted() {
                            // Reset only on completion; after an error onCompleted is not called,
                            // so the flag stays true and the same label can be retried.
                            loadFailed = false;
                        }

                        @Override
                        public void onError(Throwable e) {
                            // hideLoading(4) pairs with the showLoading(3) above and is called on
                            // both the error and the data path.
                            view.hideLoading(4);
                            view.showError(0, context
                                    .getString(R.string.conn_failed));
                            loadFailed = true;
                            if (e != null)
                                e.printStackTrace();
                        }

                        @Override
                        public void onNext(List<Episode> items) {
                            view.hideLoading(4);
                            // When CollectionUtil reports the list empty, empty state 6 is shown
                            // instead of an empty episode list.
                            if (CollectionUtil.isEmpty(items)) {
                                view.showEmpty(6);
                            } else {
                                view.showEpisodes(items);
                            }
                        }
                    });
        }
    }

    @Override
    public void playEpisode(Episode episode) {
        // The play intent comes from the category and the label and icon extras of the screen's
        // intent, not from the episode.
        Intent playPageIntent = ProgramUtil.obtainZonePlayActivityIntent(context, category,
                intent.getStringExtra("intent.extra.LABEL"),
                intent.getStringExtra("intent.extra.ICON"));

        // With a null intent nothing opens. Program id and episode number are added only when the
        // episode has its album (the programme).
        if (playPageIntent != null) {
            if (episode.album != null) {
                playPageIntent.putExtra("intent.extra.PROGRAM_ID", episode.album.id);
                playPageIntent.putExtra("intent.extra.EPISODE_NUM", episode.index);
            }
            context.startActivity(playPageIntent);
        }
    }

    @Override
    public void setSubscribed(boolean isChecked) {
        // There is one bookmark per category: category "drama" gives key "zone_his_drama", which
        // is used both to set and to clear the subscription.
        final String key = "zone_his_" + category;
        if (isChecked) {
            // Looks up the stored bookmark first. Only a missing bookmark raises the error that
            // switches to the zone info stream, so an existing record is reused as it is.
            Observable.create(new Observable.OnSubscribe<Bookmark>() {
                @Override
                public void call(Subscriber<? super Bookmark> subscriber) {
                    Bookmark bookmark = BookmarkManager.getInstance().queryBookmark(key);
                    if (bookmark != null) {
                        subscriber.onNext(bookmark);
                        subscriber.onCompleted();
                    } else {
                        subscriber.onError(new RuntimeException("Not Found Bookmark."));
                    }
                }
            }).onErrorResumeNext(DrameVoApi.getInstance().loadZoneInfo(category)
                    .map(new Func1<ProgramInfo, Bookmark>() {
                        @Override
                        public Bookmark call(ProgramInfo zoneInfo) {
                            // A new bookmark under the same key, filled from the zone info that
                            // loadZoneInfo returns, as the zone's play screen fills its history.
                            Bookmark bookmark = new Bookmark();
                            bookmark.key = key;
                            bookmark.image = zoneInfo.getTitle();
                            bookmark.sourceUrl = zoneInfo.getIcon();
                            bookmark.poster = zoneInfo.getPoster();
                            // A fixed video type for bookmarks built here; a bookmark found by the
                            // query keeps its stored value.
                            bookmark.videoType = 256;
                            return bookmark;
                        }
                    })
            ).subscribeOn(Schedulers.io())
                    .subscribe(new Action1<Bookmark>() {
                        @Override
                        public void call(Bookmark bookmark) {
                            // Kind 1 marks the zone as subscribed. The activity checks for it. The
                            // save stamps the record's time, so it comes first among the records.
                            bookmark.kind = 1;
                            BookmarkManager.getInstance().saveBookmark(bookmark);
                        }
                    }, new Action1<Throwable>() {
                        @Override
                        public void call(Throwable e) {
                            if (e != null) {
                                e.printStackTrace();
                            }
                        }
                    });
        } else {
            // Emits nothing when no bookmark exists, so onBookmark is not called. An existing
            // bookmark is kept with kind 0, not removed.
            Observable.create(new Observable.OnSubscribe<Bookmark>() {
                @Override
                public void call(Subscriber<? super Bookmark> subscriber) {
                    Bookmark bookmark = BookmarkManager.getInstance().queryBookmark(key);
                    if (bookmark != null) {
                        subscriber.onNext(bookmark);
                    }
                    // Completes in both cases, so a missing bookmark ends the stream without an
                    // error.
                    subscriber.onCompleted();
                }
            }).subscribeOn(Schedulers.io())
                    .subscribe(new Action1<Bookmark>() {
                        @Override
                        public void call(Bookmark bookmark) {
                            if (bookmark != null) {
                                // Only kind changes; the key and the rest of the record stay as
                                // stored, so subscribing again finds it and skips the zone info
                                // load.
                                bookmark.kind = 0;
                                BookmarkManager.getInstance().saveBookmark(bookmark);
                            }
                        }
                    }, new Action1<Throwable>() {
                        @Override
                        public void call(Throwable e) {
                            if (e != null) {
                                e.printStackTrace();
                            }
                        }
                    });
        }
    }

    @Override
    public void refresh() {
        // Shows two loading states before the request, 1 with no text and 3 with the prompt.
        // Success then hides with 2 and error with 4.
        view.showLoading(1, null);
        view.showLoading(3, context.getString(R.string.program_list_load_prompt));

        // Asks for this category's labels with 1000 as the second argument. refresh leaves
        // selectedLabel and loadFailed untouched.
        DrameVoApi.getInstance().getZoneLabels(category, 1000)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<ItemList>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Unlike the episode load, no failure flag is set here, so an error only
                        // changes what the view shows.
                        view.hideLoading(4);
                        view.showError(0, context.getString(R.string.conn_failed));
                        if (e != null)
                            e.printStackTrace();
                    }

                    @Override
                    public void onNext(ItemList labelList) {
                        view.hideLoading(2);
                        // An empty label list shows empty state 5, distinct from the 6 used for an
                        // empty episode list.
                        if (CollectionUtil.isEmpty(labelList.items)) {
                            view.showEmpty(5);
                        } else {
                            view.showLabels(labelList);
                        }
                    }
                });
    }
}
