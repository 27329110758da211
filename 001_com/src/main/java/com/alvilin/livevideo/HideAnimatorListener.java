package com.alvilin.livevideo;

/**
 * Fades the background image out; the animator runs from 1 to 0.
 */
class HideAnimatorListener extends ShowAnimatorListener {
    HideAnimatorListener(NewRecommendListActivity activity) {
        super(activity);
    }
}
