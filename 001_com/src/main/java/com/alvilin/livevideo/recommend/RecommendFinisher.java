/*
 * Listener that lets the network callback reach the presenter and close its view.
 */
package com.alvilin.livevideo.recommend;

class RecommendFinisher implements RecommendApi.RecommendListener{
    final RecommendPresenterImpl presenter;

    RecommendFinisher(RecommendPresenterImpl presenter) {
        this.presenter = presenter;
    }

    public void finishView(){
        presenter.view.finish();
    }
}
