package com.alvilin.common.animation;

import android.view.View;
import android.view.animation.Interpolator;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.view.ViewHelper;

/**
 * ANimation的基类
 * 
 * <p>
 * <ul>
 * 如何使用?
 * <li>1) 扩展BaseViewAnimation实现, 例如:
 * 
 * <pre>
 * public class FadeInAnimation extends BaseViewAnimation {
 *     public final void createAnimators(View target) {
 *         getAnimatorSet().playTogether(
 *         ObjectAnimator.ofFloat(target, &quot;alpha&quot;, new float[]{0.4F, 1}));
 *     }
 * }
 * </pre>
 * 
 * <li>2) 实例化并执行动作
 * 
 * <pre>
 * final FadeInAnimation ani = new FadeInAnimation();
 * ani.setDuration(1000).applyTo(target);
 * ani.start();
 * </pre>
 * 
 */
public abstract class BaseViewAnimation {
    /**
     * Created once per instance in the constructor. getAnimatorSet() hands out this same object.
     */
    private AnimatorSet animator;

    /**
     * Kept here and applied only in start(). A setDuration after start() takes effect on the next
     * start().
     */
    private long duration;

    /**
     * The constructor.
     */
    public BaseViewAnimation() {
        this.duration = 1000;
        this.animator = new AnimatorSet();
    }

    /**
     * 目标对象设置动画
     * 
     * @param view
     *            动画对象
     * @return this
     */
    public final BaseViewAnimation applyTo(View view) {
        ViewHelper.setAlpha(view, 1);
        ViewHelper.setScaleX(view, 1);
        ViewHelper.setScaleY(view, 1);
        ViewHelper.setTranslationX(view, 0);
        ViewHelper.setTranslationY(view, 0);
        ViewHelper.setRotation(view, 0);
        ViewHelper.setRotationY(view, 0);
        ViewHelper.setRotationX(view, 0);
        // These two calls get half the measured width and height. A 200x100 view passes 100 and
        // 50; a view that has not been measured passes 0 for both.
        ViewHelper.setPivotX(view, view.getMeasuredWidth() / 2.0F);
        ViewHelper.setPivotY(view, view.getMeasuredHeight() / 2.0F);
        // Subclasses build their animators only after all the calls on the view above have run.
        createAnimators(view);
        return this;
    }

    /**
     * 创建一组动画
     * 
     * @param view
     *            被执行动画的对象
     */
    protected abstract void createAnimators(View view);

    /**
     * 执行动画
     */
    public final void start() {
        // The duration is pushed right before starting, so the latest setDuration value is the one
        // used.
        this.animator.setDuration(duration);
        this.animator.start();
    }

    /**
     * 添加监听器
     * 
     * @param listener
     *            会被通知的监听器
     * @return this
     */
    public final BaseViewAnimation addListener(Animator.AnimatorListener listener) {
        this.animator.addListener(listener);
        return this;
    }

    /**
     * 设置动画时间, 默认1000
     * 
     * @param ms
     * @return this
     */
    public final BaseViewAnimation setDuration(long ms) {
        this.duration = ms;
        return this;
    }

    /**
     * 设置插值器
     * 
     * @param interpolator
     * @return this
     */
    public final BaseViewAnimation setInterpolator(Interpolator interpolator) {
        this.animator.setInterpolator(interpolator);
        return this;
    }

    /**
     * 获得AnimatorSet, 利用该实例可以设置播放顺序等属性
     */
    public final AnimatorSet getAnimatorSet() {
        return this.animator;
    }
}
