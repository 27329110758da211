/*
 * Fades and shrinks a view to nothing. With keyframes spread evenly, alpha reaches 0 at the
 * midpoint while the scale is 0.3, and the scale reaches 0 at the end.
 */
package com.alvilin.common.animation.preset;

import android.view.View;

import com.nineoldandroids.animation.ObjectAnimator;
import com.alvilin.common.animation.BaseViewAnimation;

/**
* 向缩小到尽的方向淡化
* <p>内嵌动作
* <ul>
* <li><font color=red>1)</font> 淡 + 缩小 
* </ul>
*/
public class ZoomOutAnimation extends BaseViewAnimation {
  /** {@inheritDoc} */
  @Override
  protected final void createAnimators(View target) {
     // A second alpha animator, 1→0 over the whole duration, also drives alpha; both end at 0.
     getAnimatorSet().playTogether( //
              ObjectAnimator.ofFloat(target, "alpha", new float[] { 1, 0, 0 }), //
              ObjectAnimator.ofFloat(target, "scaleX", new float[] { 1, 0.3f, 0 }),
              ObjectAnimator.ofFloat(target, "scaleY", new float[] { 1, 0.3f, 0 }),
              ObjectAnimator.ofFloat(target, "alpha", new float[] { 1, 0 }));
  }
}
