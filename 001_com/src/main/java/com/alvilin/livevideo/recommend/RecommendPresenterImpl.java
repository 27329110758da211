/*
 * Presenter that registers itself with its view on construction and forwards requests to
 * RecommendApi, wiring a RecommendFinisher back to itself.
 */
package com.alvilin.livevideo.recommend;

import android.content.Context;

public class RecommendPresenterImpl implements RecommendPresenter{

    private Context         context;

    private RecommendApi    api;

    /**
     * Package-visible so RecommendFinisher and ResponseCallback can call update and finish on it.
     */
    RecommendView        view;
    
    public RecommendPresenterImpl(Context context, RecommendView view) {
        this.context = context.getApplicationContext();
        this.view = view;
        this.view.setPresenter(this);
        api = new RecommendApi(this.context);
        api.setListener(new RecommendFinisher(this));
    }
    
    public void requestCompleteRecommend(String categoryId, String programId) {
       api.requestCompleteRecommend(categoryId, programId);
    }
    
    @Override
    public void start() {
    }

    public void requestBackRecommend(String categoryId, String programId) {
        api.requestBackRecommend(categoryId, programId);
    }

}
