/*
 * Loads the program's stored play record from the video database into the activity's mHistoryData.
 * When a record exists, it marks it with video type 256 and resets the record's update flag. A
 * failure is logged and leaves mHistoryData as it was.
 */
package com.alvilin.livevideo;

import android.util.Log;

import com.alvilin.backend.databaseIO.livevideo.VideoDbOperator;
import com.alvilin.base.util.LogUtil;

class HistoryReadTask implements Runnable {
    final ProgramInfoActivity activity;
    HistoryReadTask(ProgramInfoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        LogUtil.processLog("asyncReadHistory");
        try {
            activity.mHistoryData = VideoDbOperator
                    .queryRecord(activity.getProgramId());
            if (activity.mHistoryData != null) {
                activity.mHistoryData.videoType = 256;
                VideoDbOperator.changeUpdateFlagToNormal(activity
                        .getProgramId());
            }
        } catch (Exception e) {
            Log.e("ProgramInfoActivity", "run: " + e.getMessage());
            e.printStackTrace();
        }
    }
}
