package com.alvilin.livevideo;

/**
 * In program-only mode the actor's program grid is all there is, so it takes the focus.
 */
class ShowProgramRunnable implements Runnable {

    final ActorDetailInfoActivity activity;

    ShowProgramRunnable(ActorDetailInfoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.mProgramList.requestFocus();
    }
}
