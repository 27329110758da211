/*
 * Runnable that reopens ProgramInfoActivity for a given program. It puts the category id, program
 * id, current index and a creation flag into an intent, stops the activity's video fragment,
 * clears every pending callback and message on the activity's handler, and only then starts the
 * new activity.
 */
package com.alvilin.livevideo;

import android.content.Intent;
import android.util.Log;

import shared.util.text.helper.LogHelper;
import com.alvilin.base.util.SystemUtil;

class JdPushPlayTask implements Runnable {

    final String programId;
    final ProgramInfoActivity activity;
    final int categoryId;
    final int currentIndex;

    /**
     * The callback argument is not stored; only the program, the activity and the two positions
     * are kept for run.
     */
    JdPushPlayTask(ProgramInfoActivity.BackendCallback callback,
                          String programId, ProgramInfoActivity activity, int categoryId, int currentIndex) {
        super();
        this.programId = programId;
        this.activity = activity;
        this.categoryId = categoryId;
        this.currentIndex = currentIndex;
    }

    @Override
    public void run() {
        Log.d("ProgramInfoActivity", LogHelper.newBuilder("playJDPush:").append(programId).toString());
        Intent intent = new Intent(activity, ProgramInfoActivity.class);
        intent.putExtra("intent.extra.CATEGORY_ID", categoryId);
        intent.putExtra("intent.extra.PROGRAM_ID", programId);
        intent.putExtra("intent.extra.CURRENT", currentIndex);
        intent.putExtra("alvilin_create_flag", 1);
        // Playback is stopped and the activity's handler queue emptied before the start, so
        // nothing queued for the old screen runs afterwards.
        activity.mVideoPlayFragment.onStop();
        activity.mHandler.removeCallbacksAndMessages(null);
        SystemUtil.startActivity(activity, intent);
    }
}
