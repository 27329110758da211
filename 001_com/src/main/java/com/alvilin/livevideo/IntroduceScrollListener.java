package com.alvilin.livevideo;

import android.view.ViewTreeObserver;

/**
 * Keeps the down arrow of the actor's full introduction in step with its scroll position.
 */
class IntroduceScrollListener implements ViewTreeObserver.OnScrollChangedListener {

    final ActorDetailInfoActivity activity;

    IntroduceScrollListener(ActorDetailInfoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onScrollChanged() {
        activity.refreshIntroduceDownArrowState();
    }
}
