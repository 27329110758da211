/*
 * A top bar that exposes its menu button and plays a slide-in or slide-out animation when its
 * visibility changes.
 */
package com.alvilin.livetv.widget;

import com.alvilin.livetv.R;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.alvilin.ui.widget.ScaleLayoutParamsRelativeLayout;

public class LiveTvTopView extends ScaleLayoutParamsRelativeLayout {

  public LiveTvTopView(Context context) {
    super(context);
  }

  public LiveTvTopView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public LiveTvTopView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
  }

  private void initAnimation() {
    mAnimIn = AnimationUtils.loadAnimation(getContext(), R.anim.livetv_top_view_in);
    mAnimOut = AnimationUtils.loadAnimation(getContext(), R.anim.livetv_top_view_out);
  }

  public View getClickableChild() {
    return mMenuButton;
  }

  @Override
  protected void onFinishInflate() {
    // The animations are loaded during inflation so they exist before any setVisibility call that
    // uses them.
    initAnimation();
    super.onFinishInflate();
    mMenuButton = (ImageView) findViewById(R.id.menu_button);

  }

  /**
   * Works only after inflation has found mMenuButton.
   */
  public void setOnClickListenerForChilds(OnClickListener listener) {
    mMenuButton.setOnClickListener(listener);
  }

  @Override
  public void setVisibility(int visibility) {
    // Hiding plays the out animation only if the view is currently shown, so hiding a view that is
    // already hidden plays nothing; every VISIBLE call plays the in animation, even if the view
    // was already visible.
    if (isShown() && (visibility == GONE || visibility == INVISIBLE)) {
      startAnimation(mAnimOut);
    }
    super.setVisibility(visibility);
    if (visibility == VISIBLE) {
      startAnimation(mAnimIn);
    }
  }

  private Animation mAnimIn;
  private Animation mAnimOut;
  private ImageView mMenuButton;
}
