/*
 * Finishes a photo switch in PhotoLayout once the animation it listens to ends. It hides one photo
 * view, brings the chosen view to the front and loads the held media data into it. It then reports
 * the current play position to the layout's listener and starts an entry animation built from
 * hostClass. The start, repeat and cancel callbacks do nothing.
 */
package com.alvilin.weixin.weixinphoto.widget;

import android.view.View;
import android.widget.ImageView;

import com.nineoldandroids.animation.Animator;

import com.alvilin.common.anim.AnimUtil;
import com.alvilin.weixin.weixinphoto.data.WeixinMediaData;

class PhotoSwitchAnimListener implements Animator.AnimatorListener {
    final PhotoLayout layout;
	final WeixinMediaData data;
	final Class hostClass;
	PhotoSwitchAnimListener(PhotoLayout layout, WeixinMediaData data, Class hostClass) {
		this.layout = layout;
		this.data = data;
		this.hostClass = hostClass;
	}
    @Override
	public void onAnimationStart(Animator animation) {
	}
	
	@Override
	public void onAnimationRepeat(Animator animation) {

	}
	
	@Override
	public void onAnimationEnd(Animator animation) {
		int visibility = layout.mCurrentPhotoView.getVisibility();
		// Both picks depend only on the current view's visibility: GONE hides the next view and
		// shows the current one, INVISIBLE picks the next view for both, and VISIBLE picks the
		// current view for both, which is then set GONE and straight back to VISIBLE.
		ImageView hideView = visibility == View.VISIBLE ? layout.mCurrentPhotoView : layout.mNextPhotoView;
		ImageView realShowView;
		if(visibility == View.INVISIBLE) {
			realShowView = layout.mNextPhotoView;
		} else {
			realShowView = layout.mCurrentPhotoView;
		}
		hideView.setVisibility(View.GONE);
		realShowView.bringToFront();
		realShowView.setVisibility(View.VISIBLE);
		// The image is loaded only after the view is in front and visible.
		layout.mControler.loadImage(data, realShowView);
		if(layout.listener != null) {
			layout.listener.onPhotoItemSelected(layout.mCurrentPlayImagePosition);
		}
		
		// The entry animation runs on the view just shown, for PhotoLayout.ANIM_IN_DURATION.
		AnimUtil.with(hostClass)
		.duration(PhotoLayout.ANIM_IN_DURATION)
		.playOn(realShowView);
	}

	@Override
	public void onAnimationCancel(Animator animation) {

	}

}
