package com.alvilin.livevideo;

/**
 * Hides the badge in the corner of the small video (-1 means no badge).
 */
class HideVipTagRunnable implements Runnable {

    final ProgramInfoActivity activity;

    HideVipTagRunnable(ProgramInfoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.mStateView.setCornerRes(-1);
    }
}
