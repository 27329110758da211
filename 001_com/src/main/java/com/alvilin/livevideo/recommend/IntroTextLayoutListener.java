package com.alvilin.livevideo.recommend;

import com.alvilin.livevideo.recommend.model.RecommendProgram;

import java.util.List;

/**
 * Runs on the UI thread with the programs a request returned: hands them to the screen's adapter
 * and redraws the list.
 */
class IntroTextLayoutListener implements Runnable {
    final RecommendActivity activity;
    final List<RecommendProgram> programs;

    IntroTextLayoutListener(RecommendActivity activity, List<RecommendProgram> programs) {
        this.activity = activity;
        this.programs = programs;
    }

    @Override
    public void run() {
        activity.mRecommendAdapter.setPrograms(programs);
        activity.mRecommendAdapter.notifyDataSetChanged();
    }
}
