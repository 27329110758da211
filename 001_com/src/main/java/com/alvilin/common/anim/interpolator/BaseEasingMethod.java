package com.alvilin.common.anim.interpolator;

import com.nineoldandroids.animation.TypeEvaluator;

import java.util.ArrayList;

/**
 * An easing curve used as an animator's evaluator: the fraction is turned into elapsed time over
 * the given duration and the subclass computes the value from (time, start, change, duration).
 * Listeners see every computed value.
 */
public abstract class BaseEasingMethod implements TypeEvaluator<Number> {

    /** Told of each value the curve computes. */
    public interface EasingListener {
        void on(float time, float value, float start, float change, float duration);
    }

    protected float mDuration;
    private final ArrayList<EasingListener> mListeners = new ArrayList<EasingListener>();

    public BaseEasingMethod(float duration) {
        mDuration = duration;
    }

    public void setDuration(float duration) {
        mDuration = duration;
    }

    public void addEasingListeners(EasingListener... listeners) {
        for (EasingListener l : listeners) {
            mListeners.add(l);
        }
    }

    public void clearEasingListeners() {
        mListeners.clear();
    }

    @Override
    public final Float evaluate(float fraction, Number startValue, Number endValue) {
        float t = mDuration * fraction;
        float b = startValue.floatValue();
        float c = endValue.floatValue() - b;
        float result = calculate(t, b, c, mDuration);
        for (EasingListener l : mListeners) {
            l.on(t, result, b, c, mDuration);
        }
        return result;
    }

    public abstract Float calculate(float t, float b, float c, float d);
}
