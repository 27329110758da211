package com.alvilin.common.animation.preset;

import android.view.View;

import com.a.a.i;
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
     // Scale X and Y use the same values, 0.45 to 1, so the view grows without changing its aspect
     // ratio.
     getAnimatorSet().a(
             i.a(target, "scaleX", new float[] { 0.45f, 1 }),
             i.a(target, "scaleY", new float[] { 0.45f, 1 }),
             i.a(target, "alpha", new float[] { 0.9f, 1 }),
             i.a(target, "alpha", new float[] { 0.0f, 1 }));
  }
}
