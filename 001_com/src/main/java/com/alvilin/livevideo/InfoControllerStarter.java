/*
 * Creates and starts the activity's VideoInfoController, but only while the activity is resumed
 * and has no controller yet. It passes the loaded history's play count, or -1 without history, and
 * pushes the history's favourite flag to the info fragment.
 */
package com.alvilin.livevideo;

import com.alvilin.base.util.LogUtil;
import com.alvilin.livevideo.controller.VideoInfoController;

class InfoControllerStarter implements Runnable {
    final ProgramInfoActivity activity;
    InfoControllerStarter(ProgramInfoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        if (activity.mInfoController == null && activity.mResumed) {
            int playCount = -1;
            if (activity.mHistoryData != null) {
                playCount = activity.mHistoryData.playCount;
            }
            LogUtil.processLog("asyncReadHistory");
            if (activity.mHistoryData != null) {
                activity.mInfoFragment.setFaved(activity.mHistoryData.isFavorite());
            }
            activity.mInfoController = new VideoInfoController(activity.getProgramId(),
                    activity.getCategoryId(), playCount, activity);
            activity.mInfoController.start();
        }
    }
}
