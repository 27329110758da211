package com.alvilin.weixin.weixinphoto.widget;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * Runs on the given looper, so layout state is changed only on that thread.
 */
class PhotoLayoutHandler extends Handler{
	final PhotoLayout layout;
	PhotoLayoutHandler(PhotoLayout layout, Looper looper) {
		super(looper);
		this.layout = layout;
	}
	
	@Override
	public void handleMessage(Message msg) {
		switch(msg.what) {
		case 16:
			// result of rotating an image
			Boolean obj = (Boolean)msg.obj;
			// Rotation state is cleared and the temp bitmap recycled whether or not a listener is set.
			// arg1 is the position and obj is the Boolean result.
			layout.rotateDegrees = 0;
			layout.rotatePosition = -1;
			if(layout.tempCurrentRotate != null) {
				layout.tempCurrentRotate.recycle();
				layout.tempCurrentRotate = null;
				layout.tempRotateView.reset();
			}
			if(layout.listener != null)
				layout.listener.onRotateImageResult(msg.arg1, obj);
			if(layout.mPhotoSaveToSDListener != null)
				layout.mPhotoSaveToSDListener.onSaveFinished(msg.arg1, obj);
			break;
			
		case 9:
			// advance the slideshow to the next item
			if(layout.isPlaying) {
				layout.mCurrentPlayImagePosition ++;
				// Past the last item, REPEAT wraps to 0. Any other mode stops and returns before
				// super.handleMessage. A null data list skips this check.
				if(layout.data != null && layout.mCurrentPlayImagePosition >= layout.data.size()) {
					if(layout.playMode == PhotoLayout.PlayMode.REPEAT){
						layout.mCurrentPlayImagePosition = 0;
					} else {
						layout.stopPlayImage();
						return;
					}
				}
				layout.startPlayImage();
			}
			break;
			
		case 17:
			if(layout.mPhotoSaveToSDListener != null)
				layout.mPhotoSaveToSDListener.onSaveStarted(msg.arg1);
			break;
			
		default :
			
			break;
		}
		super.handleMessage(msg);
	}
}
