/*
 * Static helpers that show and hide views, either at once through visibility or with tween
 * animations loaded from anim resources or built as alpha fades. The in(ctx, ...), rightIn,
 * bottomIn and topIn helpers set the view VISIBLE before starting the animation so it is drawn
 * while it plays. zoomIn and the alpha fades leave visibility as it is. The animated out() hides
 * the view only in its onAnimationEnd callback, so the exit animation stays on screen until it
 * finishes. No state is kept between calls.
 */
package com.alvilin.common.util;

import android.content.Context;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;

import com.alvilin.livevideo.R;

public class AnimationUtil {

	public static void in(final View v){
		v.setVisibility(View.VISIBLE);
	}
	
	public static void out(final View v){
		v.setVisibility(View.GONE);
	}
	
	public static void in(Context ctx,final View v,int animId)
	{
		v.setVisibility(View.VISIBLE);
		Animation a = AnimationUtils.loadAnimation(ctx, animId);
		v.startAnimation(a);
	}
	
	/**
	 * Setting the listener right after startAnimation is enough, since the animation only begins
	 * on the view's next draw.
	 */
	public static void out(Context ctx,final View v,int animId)
	{
		Animation a = AnimationUtils.loadAnimation(ctx, animId);
		v.startAnimation(a);
		a.setAnimationListener(new AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {
				
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
				
			}
			
			@Override
			public void onAnimationEnd(Animation animation) {				
				v.setVisibility(View.GONE);
			}
		});
		
	}

	/**
	 * Unlike rightIn, this leaves visibility unchanged, so a hidden view stays hidden while the
	 * zoom runs.
	 */
	public static void zoomIn(Context ctx,View v)
	{
		Animation a = AnimationUtils.loadAnimation(ctx, R.anim.zoom_in);
		v.startAnimation(a);
	}
	
	public static void launcherZoomOut(Context ctx,View v)
	{
		Animation a = AnimationUtils.loadAnimation(ctx, R.anim.launcher_zoom_out);
		v.startAnimation(a);
	}
	
	/**
	 * Only stops any running animation on the view; it loads no animation and leaves visibility
	 * unchanged.
	 */
	public static void zoomOut(Context ctx,View v)
	{
		v.clearAnimation();
	}

	/**
	 * 渐显动画
	 * 
	 * @param view
	 * @param durationMillis
	 *            动画时间
	 */
	public static void alphaIn(View view, long durationMillis) {
		alphaIn(view, durationMillis, null);
	}
	
	/**
	 * 逐渐显示
	 * 
	 * @param view
	 * @param durationMillis
	 * 时长
	 * @param animationListener
	 *     动画监听器
	 */
	public static void alphaIn(View view, long durationMillis, AnimationListener animationListener) {
		// Fades from fully transparent (0) to opaque (1) over durationMillis without touching
		// visibility, so a GONE or INVISIBLE view must be made visible first for the fade to show.
		AlphaAnimation alphaAnimation = new AlphaAnimation(0, 1);
		alphaAnimation.setAnimationListener(animationListener);
		alphaAnimation.setDuration(durationMillis);
		view.startAnimation(alphaAnimation);
	}

	public static void rightIn(Context ctx,View v)
	{
		v.setVisibility(View.VISIBLE);
		Animation a = AnimationUtils.loadAnimation(ctx, R.anim.right_in);
		v.startAnimation(a);
	}
	
	/**
	 * 逐渐消失
	 * 
	 * @param view
	 * @param durationMillis
	 *            动画时间
	 */
	public static void alphaOut(View view,final long durationMillis) {
		alphaOut(view, durationMillis, null);
	}

	/**
	 * 逐渐消失
	 * 
	 * @param view
	 * @param durationMillis
	 *           时长    
	 * @param animationListener
	 *          动画监听器
	 */
	public static void alphaOut(View view,final long durationMillis, AnimationListener animationListener) {
		// Fades from 1 to 0 with no fill-after set, so the view snaps back to full opacity when
		// the fade ends unless the caller hides it, for example in animationListener.
		AlphaAnimation alphaAnimation = new AlphaAnimation(1, 0);
		alphaAnimation.setAnimationListener(animationListener);
		alphaAnimation.setDuration(durationMillis);
		view.startAnimation(alphaAnimation);
	}
	
	public static void bottomIn(Context ctx,View v)
	{
		v.setVisibility(View.VISIBLE);
		Animation a = AnimationUtils.loadAnimation(ctx, R.anim.bottom_in);
		v.startAnimation(a);
	}
	
	public static void topIn(Context ctx,View v)
	{
		v.setVisibility(View.VISIBLE);
		Animation a = AnimationUtils.loadAnimation(ctx, R.anim.top_in);
		v.startAnimation(a);
	}
}
