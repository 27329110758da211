package com.alvilin.livevideo;

/**
 * Shows or hides the introduction's down arrow once the text has been laid out.
 */
class IntroduceArrowRunnable implements Runnable {

    final ActorDetailInfoActivity activity;

    IntroduceArrowRunnable(ActorDetailInfoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.refreshIntroduceDownArrowState();
    }
}
