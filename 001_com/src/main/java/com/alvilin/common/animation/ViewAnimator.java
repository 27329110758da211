/*
 * Starts a preset animation on a view in one chained call. builder() makes a Builder that creates
 * the given BaseViewAnimation subclass by reflection, and the Builder's setters record a duration,
 * an interpolator and listeners. into() copies that state into a ViewAnimator, calls applyTo
 * (which resets the view's transforms and builds the animators), sets the timing, registers the
 * listeners, starts the animation and returns a handle holding the animation and the view.
 * startDelay stays 0, because no Builder method changes it.
 */
package com.alvilin.common.animation;

import android.view.View;
import android.view.animation.Interpolator;

import com.nineoldandroids.animation.Animator;

import java.util.ArrayList;
import java.util.List;

/**
 * 基于AnimatorSet的视觉效果辅助类
 * <ul>如何使用?
 * <li>1) 下面例子中的 {@link com.alvilin.common.animation.preset.PopInAnimation}是一个代表一组动画的类, 他继承自{@link BaseViewAnimation}
 * <li>2) 为了方便链式风格, 使用builder将所有属性都声明好之后再调用into去执行
 * <code>
 *  final ViewAnimatorHandle ani = ViewAnimator
 *      .builder(PopInAnimation.class)
 *      .setDuration(500)
 *      .setInterpolator(new OvershootInterpolator())
 *      .addListener(listener)
 *      .into(tabhost);
 * </code>
 * </ul>
 * <ul>职责说明
 * <li>1) 封装动画的使用
 * <li>2) 在动画前对View做一些预处理操作
 * </ul>
 */
public final class ViewAnimator {
    private BaseViewAnimation animation;

    private long duration;

    private long startDelay;

    private Interpolator interpolator;

    /** 代表动画生命周期的listener */
    private List<Animator.AnimatorListener> listeners;

    /** 被动画的视图 */
    private View view;

    /**
     * 创建一个Animator
     * 
     * @param animationclass
     *            动画class,例如 PopInAnimation
     * @return {@link Builder}
     */
    public static Builder builder(Class animationclass) {
        return new Builder(animationclass);
    }

    /**
     * Builder
     */
    public static final class Builder {
        private BaseViewAnimation animation;

        private long duration;

        private long startDelay;

        private Interpolator interpolator;

        private List<Animator.AnimatorListener> listeners = new ArrayList<Animator.AnimatorListener>();

        private View view;

        /**
         * If newInstance fails, the exception is only printed and animation stays null. That
         * happens when the class has no public no-argument constructor, or is not a
         * BaseViewAnimation. A later into() then fails at applyTo.
         */
        private Builder(Class animationclass) {
            // The 1000 ms default matches the BaseViewAnimation default, so skipping setDuration
            // gives the same timing either way.
            this.duration = 1000;
            this.startDelay = 0;
            try {
                animation = (BaseViewAnimation) animationclass.newInstance();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * 设置动画执行时间
         * 
         * @param ms
         * @return this
         */
        public final Builder setDuration(long ms) {
            this.duration = ms;
            return this;
        }

        /**
         * 设置插值器
         * 
         * @param interpolator
         * @return this
         */
        public final Builder setInterpolator(Interpolator interpolator) {
            // If this is never called the field stays null, and into() still passes it to the
            // animation.
            this.interpolator = interpolator;
            return this;
        }

        /**
         * 添加Animation生命周期的事件处理
         * 
         * @param listener
         * @return this
         */
        public final Builder addListener(Animator.AnimatorListener listener) {
            // Listeners are kept in call order and registered in that order by into(). A listener
            // added twice is registered twice.
            listeners.add(listener);
            return this;
        }

        /**
         * 开启动画执行
         * 
         * @return {@link ViewAnimatorHandle}
         */
        public final ViewAnimatorHandle into(View view) {
            this.view = view;
            ViewAnimator ani = new ViewAnimator(this);
            // applyTo must run first, because it resets the view and fills the AnimatorSet. The
            // duration set here is applied to the set only inside start().
            ani.animation
              .applyTo(ani.view)
              .setDuration(ani.duration)
              .setInterpolator(ani.interpolator)
              .getAnimatorSet()
              .setStartDelay(ani.startDelay);

            // 添加监听
            if (ani.listeners.size() > 0) {
                for (Animator.AnimatorListener li : ani.listeners) {
                    // Every listener goes onto the single AnimatorSet owned by the animation, so
                    // it gets that set's lifecycle events.
                    ani.animation.addListener(li);
                }
            }

            // 启动动画
            ani.animation.start();

            // The handle has no methods here; it only keeps references to the animation and view
            // that into() used.
            return new ViewAnimatorHandle(ani.animation, ani.view);
        }
    }

    /**
     * 用来清理动画状态的句柄
     */
    public final static class ViewAnimatorHandle {
        private BaseViewAnimation animation;

        private View view;

        private ViewAnimatorHandle(BaseViewAnimation animation, View view) {
            this.view = view;
            this.animation = animation;
        }
    }

    private ViewAnimator(Builder builder) {
        this.animation = builder.animation;
        this.duration = builder.duration;
        this.startDelay = builder.startDelay;
        this.interpolator = builder.interpolator;
        // The builder's list is shared, not copied, so the ViewAnimator sees the same listener
        // objects.
        this.listeners = builder.listeners;
        this.view = builder.view;
    }
}
