/*
 * Pops a view in from its center. scaleX and scaleY grow from 0.45 to 1 together while alpha rises
 * to 1. The scaling is centered because applyTo sets the pivot to the middle first.
 */
package com.alvilin.common.animation.preset;

import android.view.View;

import com.nineoldandroids.animation.ObjectAnimator;
import com.alvilin.common.animation.BaseViewAnimation;

/**
* 让View从中间位置激活的动画
* 
* <p>内嵌动作
* <ul>
* <li><font color=red>1)</font> 从0.45放大到1, 同时透明度渐变到 1
* </ul>
*/
public class PopInAnimation extends BaseViewAnimation {
  /** {@inheritDoc} */
  @Override
  public final void createAnimators(View target) {
     // Two animators drive alpha at the same time, 0.9→1 and 0.0→1; both end at 1.
     getAnimatorSet().playTogether(
             ObjectAnimator.ofFloat(target, "scaleX", new float[] { 0.45f, 1 }),
             ObjectAnimator.ofFloat(target, "scaleY", new float[] { 0.45f, 1 }),
             ObjectAnimator.ofFloat(target, "alpha", new float[] { 0.9f, 1 }),
             ObjectAnimator.ofFloat(target, "alpha", new float[] { 0.0f, 1 }));
  }
}
