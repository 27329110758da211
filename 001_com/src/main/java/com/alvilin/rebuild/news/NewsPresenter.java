package com.alvilin.rebuild.news;

/** Loads the news and chooses the clip that plays. */
public interface NewsPresenter {
    void start();
}
