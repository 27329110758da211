/*
 * Bounce-out easing: t = time / d picks one of four parabolic arcs, so the value rebounds before
 * settling at b + c.
 */
package com.alvilin.common.anim.interpolator;

public class BounceEaseOut extends BaseEasingMethod {

	public BounceEaseOut(float duration) {
		super(duration);
	}

	@Override
	public Float calculate(float time, float b, float c, float d) {
		float t = time / d;
		if (t < (1 / 2.75f)) {
			return c * (7.5625f * t * t) + b;
		} else if (t < (2 / 2.75f)) {
			return c * (7.5625f * (t - (1.5f / 2.75f)) * (t - (1.5f / 2.75f)) + .75f) + b;
		} else if (t < (2.5 / 2.75)) {
			return c * (7.5625f * (t - (2.25f / 2.75f)) * (t - (2.25f / 2.75f)) + .9375f) + b;
		} else {
			// At t = 1: 7.5625 * (1/22)^2 + .984375 = 1, so the result ends at b + c.
			return c * (7.5625f * (t - (2.625f / 2.75f)) * (t - (2.625f / 2.75f)) + .984375f) + b;
		}
	}
}
