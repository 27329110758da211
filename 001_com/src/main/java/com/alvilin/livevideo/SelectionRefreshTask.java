package com.alvilin.livevideo;

import android.view.View;

import com.alvilin.livevideo.widget.AppRecommendItemView;

/**
 * Posted by AppRecommendActivity.onItemSelected: the grid's selected tile zooms in and becomes the
 * last selection, whose zoom the next selection undoes.
 */
class SelectionRefreshTask implements Runnable {
    final AppRecommendActivity activity;

    SelectionRefreshTask(AppRecommendActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        View selected = activity.mAppGridView.getSelectedView();
        if (selected instanceof AppRecommendItemView) {
            activity.lastSelection = (AppRecommendItemView) selected;
            activity.lastSelection.onSelected(true);
        }
    }
}
