/*
 * Shows the view only while an animation runs: it becomes visible at start and invisible again at
 * end or on cancel, so it keeps its layout space; repeats change nothing.
 */
package com.alvilin.launcher;

import android.animation.Animator;
import android.view.View;

final class VisibilityAnimatorListener implements Animator.AnimatorListener {

    final View view;

    VisibilityAnimatorListener(View _view) {
        super();
        view = _view;
    }

    @Override
    public void onAnimationStart(Animator _animation) {
        view.setVisibility(View.VISIBLE);
    }

    @Override
    public void onAnimationEnd(Animator _animation) {
        view.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onAnimationCancel(Animator _animation) {
        view.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onAnimationRepeat(Animator _animation) { }
}
