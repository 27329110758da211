package com.alvilin.livevideo;

/**
 * Shows the current episode's badge (VIP, pay or tick) in the corner of the small video.
 */
class ShowVipTagRunnable implements Runnable {

    final ProgramInfoActivity activity;

    ShowVipTagRunnable(ProgramInfoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.mStateView.setCornerRes(activity.getTagResource());
    }
}
