package com.alvilin.rebuild.news;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.alvilin.common.api.DataApi;
import com.alvilin.critical.urlparams.UrlParamsModel;
import com.alvilin.rebuild.news.model.NewsEntity;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Fetches the news clips (the URL parameter "news_list") and plays them one after another, from
 * the clip the screen was opened on (its vid) or the first; a failed request tells the screen.
 */
public class NewsPresenterImpl implements NewsPresenter {
    private final NewsView mView;
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private final List<NewsEntity> mNews = new ArrayList<NewsEntity>();
    private String mVid;
    private int mIndex = -1;

    public NewsPresenterImpl(Context context, NewsView view) {
        mView = view;
    }

    public void setVid(String vid) {
        mVid = vid;
    }

    @Override
    public void start() {
        mView.setPresenter(this);
        new Thread(new Runnable() {
            @Override
            public void run() {
                final List<NewsEntity> news = load();
                mMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (news == null || news.isEmpty()) {
                            mView.onError();
                            return;
                        }
                        mNews.addAll(news);
                        mView.updateData(news);
                        int first = 0;
                        for (int i = 0; i < news.size(); i++) {
                            if (news.get(i).vid.equals(mVid)) {
                                first = i;
                            }
                        }
                        play(first);
                    }
                });
            }
        }, "news-load").start();
    }

    private static List<NewsEntity> load() {
        String url = UrlParamsModel.getHttpUrl("news_list");
        JSONObject json = url == null ? null : DataApi.get(url);
        JSONArray items = json == null ? null : json.optJSONArray("items");
        if (items == null) {
            return null;
        }
        List<NewsEntity> news = new ArrayList<NewsEntity>();
        for (int i = 0; i < items.length(); i++) {
            JSONObject item = items.optJSONObject(i);
            NewsEntity entity = new NewsEntity();
            entity.vid = item.optString("vid");
            entity.title = item.optString("title");
            entity.image = item.optString("image");
            entity.url = item.optString("url");
            entity.duration = item.optLong("duration");
            news.add(entity);
        }
        return news;
    }

    /** Plays the clip at index (half a second later, so that quick moves play only the last). */
    public void play(int index) {
        if (index < 0 || index >= mNews.size()) {
            return;
        }
        mIndex = index;
        mView.playNewsDelay(mNews.get(index), index, 500);
        mView.scrollNews(mNews.get(index), index);
    }

    /** The next clip, as the list moves up. */
    public void moveUp() {
        play(mIndex + 1);
    }

    /** The clip before. */
    public void moveDown() {
        play(mIndex - 1);
    }

    /** Back on the network: a clip that was loading starts again. */
    public void onNetworkChanged(boolean isLoading, int index) {
        if (isLoading) {
            play(index);
        }
    }
}
