package com.alvilin.livevideo;

/**
 * Once the recommended programmes show, their row takes the focus.
 */
class RecommendShowRunnable implements Runnable {

    final VoiceSearchResultActivity activity;

    RecommendShowRunnable(VoiceSearchResultActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.mRecommendListView.requestFocus();
    }
}
