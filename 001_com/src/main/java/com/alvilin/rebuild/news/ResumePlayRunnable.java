package com.alvilin.rebuild.news;

/** Back on the screen: the loading check and the progress run again. */
final class ResumePlayRunnable implements Runnable {
    private final NewsActivity mActivity;

    ResumePlayRunnable(NewsActivity activity) {
        mActivity = activity;
    }

    @Override
    public void run() {
        mActivity.checkLoading();
        mActivity.updateProgressBar();
    }
}
