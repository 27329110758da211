package com.alvilin.common.anim.animators;

import app.animation.property.j;

import android.view.View;

import com.alvilin.common.anim.BaseViewAnimator;

public class ZoomOutLeftAnimator extends BaseViewAnimator {

    @Override
    protected void prepare(View target) {
        // translationX ends at minus the view's right edge, read when prepare runs, so later
        // layout changes are not followed.
        getAnimatorAgent().a(
                j.a(target, "alpha", 1, 1, 0),
                j.a(target, "scaleX", 1, 0.475f, 0.1f),
                j.a(target, "scaleY", 1, 0.475f,0.1f),
                j.a(target, "translationX", 0, 42, -target.getRight()));
    }
}
