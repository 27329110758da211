package com.alvilin.livevideo;

/**
 * Posted by AppRecommendActivity.onNothingSelected: the grid redraws without the selection frame.
 */
class NothingSelectedTask implements Runnable {
    final AppRecommendActivity activity;

    NothingSelectedTask(AppRecommendActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.mAppGridView.invalidate();
    }
}
