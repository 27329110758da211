/*
 * Attaches an easing evaluator to a ValueAnimator or a PropertyValuesHolder. The easing class is
 * chosen at run time and built by reflection from a float factor.
 */
package com.alvilin.common.anim.interpolator;

import com.nineoldandroids.animation.PropertyValuesHolder;
import com.nineoldandroids.animation.ValueAnimator;

import java.lang.reflect.Constructor;

public class Glider {

  public static ValueAnimator glide(Class easingMethod, float factor, ValueAnimator easingTarget) {
    return glide(easingMethod, factor, easingTarget, null);
  }

  /**
   * The listener is attached only when the easing is built; the animator is returned in every
   * case.
   */
  public static ValueAnimator glide(Class easingMethod, float factor, ValueAnimator easingTarget,
      BaseEasingMethod.EasingListener easingListener) {
    BaseEasingMethod easing = null;
    try {
      //noinspection unchecked
      easing = (BaseEasingMethod) easingMethod.getConstructor(float.class).newInstance(factor);
    } catch (Exception e) {
      e.printStackTrace();
    }
    if (easing != null) {
      if (easingListener != null) {
        easing.addEasingListeners(easingListener);
      }
      easingTarget.setEvaluator(easing);
    }

    return easingTarget;
  }

  public static PropertyValuesHolder glide(Class easingMethod, float factor,
      PropertyValuesHolder easingTargetSet) {
    try {
      //noinspection unchecked
      Constructor c = easingMethod.getConstructor(float.class);
      BaseEasingMethod easing = (BaseEasingMethod) c.newInstance(factor);
      easingTargetSet.setEvaluator(easing);
    } catch (Exception e) {
      e.printStackTrace();
    }
    return easingTargetSet;
  }
}
