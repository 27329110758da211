/*
 * Builds and starts a view animation through a fluent chain. AnimUtil.with picks a
 * BaseViewAnimator, either made by reflection or passed in. AnimationComposer then collects
 * duration, delay, interpolator and listeners. playOn copies those settings into a single-use
 * AnimUtil, whose play applies them and starts the animator. The caller gets back an
 * AnimUtilString handle that queries or cancels that same animator instance.
 */
package com.alvilin.common.anim;

import com.nineoldandroids.animation.Animator;

import android.view.View;
import android.view.animation.Interpolator;

import java.util.ArrayList;
import java.util.List;

public class AnimUtil {
    /**
     * Defaults the composer starts from: no start delay and a 1000 ms duration.
     */
    private static final long NO_DELAY = 0;
    private static final long DURATION = 1000;

    private BaseViewAnimator animator;
    private long duration;
    private long delay;
    private Interpolator interpolator;
    private List<Animator.AnimatorListener> callbacks;
    private View target;

    /**
     * Sets the target first, then the timing, interpolator and listeners, and only then starts the
     * animation. It returns the same animator so that playOn can wrap it in a handle.
     */
    private BaseViewAnimator play() {
        animator.setTarget(target);
        animator
                .setDuration(duration)
                .setInterpolator(interpolator)
                .setStartDelay(delay);
        if (callbacks.size() > 0) {
            for (Animator.AnimatorListener listener : callbacks) {
                animator.addAnimatorListener(listener);
            }
        }
        animator.animate();
        return animator;
    }

    /**
     * Creates the animator by reflection, so the class needs a public no-argument constructor.
     * TranslationUpAnimator and TranslationDownAnimator have none and must be passed in as
     * instances. Any failure is only printed.
     */
    public static AnimationComposer with(Class clazz) {
        return new AnimationComposer(clazz);
    }

    /**
     * Copies the composer's settings; the listener list is shared by reference, not copied.
     */
    private AnimUtil(AnimationComposer builder) {
        animator = builder.animator;
        duration = builder.duration;
        delay = builder.delay;
        interpolator = builder.interpolator;
        callbacks = builder.callbacks;
        target = builder.target;
    }

    public static AnimationComposer with(BaseViewAnimator animator) {
        return new AnimationComposer(animator);
    }

    /**
     * Handle over the started animator and the view it runs on.
     */
    public static final class AnimUtilString {
        private BaseViewAnimator animator;
        private View target;

        private AnimUtilString(BaseViewAnimator animator, View target) {
            this.target = target;
            this.animator = animator;
        }

        public boolean isRunning() {
            return animator.isRunning();
        }

        public boolean isStarted() {
            return animator.isStarted();
        }

        /**
         * Cancels first; when reset is true, it also asks the animator to reset the target it was
         * played on.
         */
        public void stop(boolean reset) {
            animator.cancel();
            if (reset) {
                animator.reset(target);
            }
        }
    }

    /**
     * Unset options keep the defaults: 1000 ms duration, no delay and a null interpolator.
     */
    public static final class AnimationComposer {
        private BaseViewAnimator animator;
        private long duration = DURATION;
        private long delay = NO_DELAY;
        private Interpolator interpolator;
        private List<Animator.AnimatorListener> callbacks = new ArrayList<>();
        private View target;

        public AnimationComposer delay(long delay) {
            this.delay = delay;
            return this;
        }

        public AnimationComposer duration(long duration) {
            this.duration = duration;
            return this;
        }

        public AnimationComposer interpolate(Interpolator interpolator) {
            this.interpolator = interpolator;
            return this;
        }

        /**
         * Terminal call: stores the target, runs play once and wraps the running animator together
         * with that same view.
         */
        public AnimUtilString playOn(View target) {
            this.target = target;
            return new AnimUtilString(new AnimUtil(this).play(), this.target);
        }

        public AnimationComposer withListener(Animator.AnimatorListener listener) {
            callbacks.add(listener);
            return this;
        }

        private AnimationComposer(Class clazz) {
            try {
                animator = (BaseViewAnimator) clazz.newInstance();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        private AnimationComposer(BaseViewAnimator animator) {
            this.animator = animator;
        }
    }
}
