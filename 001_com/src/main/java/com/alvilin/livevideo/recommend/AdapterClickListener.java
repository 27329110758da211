/*
 * Handles a tapped recommendation by opening that program's info screen, closing the recommend
 * activity, and then reporting the click with its category.
 */
package com.alvilin.livevideo.recommend;

import com.alvilin.livevideo.recommend.model.RecommendProgram;

class AdapterClickListener implements RecommendAdapter.OnItemClickListener{
    final RecommendActivity activity;

    AdapterClickListener(RecommendActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(RecommendProgram program) {
        ProgramInfoLauncher.openProgramInfo(activity, program);
        activity.finish();
        activity.reportClick(program);
    }
}
