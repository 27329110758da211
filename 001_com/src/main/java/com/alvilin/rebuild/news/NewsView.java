package com.alvilin.rebuild.news;

import com.alvilin.rebuild.news.model.NewsEntity;

import java.util.List;

/** The news screen as its presenter drives it. */
public interface NewsView {
    void setPresenter(NewsPresenter presenter);

    void updateData(List<NewsEntity> newsList);

    void playNewsDelay(NewsEntity newsEntity, int index, int time);

    void scrollNews(NewsEntity newsEntity, int position);

    void onError();
}
