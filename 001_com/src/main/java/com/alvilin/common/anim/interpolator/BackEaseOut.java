/*
 * Back ease-out curve: the value overshoots the target and settles back, with overshoot setting
 * how far.
 */
package com.alvilin.common.anim.interpolator;

public class BackEaseOut extends BaseEasingMethod {

    private float overshoot = 1.70158f;

    public BackEaseOut(float duration) {
        super(duration);
    }

    public BackEaseOut(float duration, float overshootValue) {
        super(duration);
        overshoot = overshootValue;
    }

    @Override
    public Float calculate(float t, float b, float c, float d) {
        // sTime runs from -1 at t = 0, giving b, to 0 at t = d, giving b + c.
        float sTime = t / d - 1f;
        return c * ((sTime * sTime * ((overshoot + 1) * sTime + overshoot) + 1f)) + b;
    }

}
