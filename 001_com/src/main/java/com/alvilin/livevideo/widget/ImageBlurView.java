/*
 * Shows images blurred off the main thread. On an ARM device, a BitmapDrawable passed to
 * setImageDrawable goes to this view's own HandlerThread, which blurs it with ImageUtils.fastBlur
 * and posts the result to a main-looper handler. That handler displays the result and queues the
 * previously shown drawable for recycling on the blur thread. mTempDrawable marks the newest
 * request so stale blurs are dropped, and mIsFinsh, set by release, stops both handlers. Any other
 * drawable is shown directly.
 */
package com.alvilin.livevideo.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;

import com.alvilin.base.util.ImageUtils;
import com.alvilin.common.widget.RecycleSafeImageView;

public class ImageBlurView extends RecycleSafeImageView {
	
	private static final int MSG_BLUR_BITMAP = 1;
	private static final int MSG_RECYCLE_BITMAP = 2;
	
	private static final int ACTION_SET_IMAGE_DRAWABLE = 4097;

	private final String TAG ="ImageBlurView";
	
	private Handler mHandler;
	private Handler mBlurHandler;
	private int mColorBackground = 0xd9000000;
	
	private Drawable mPreviousDrawable;
	
	/**
	 * Matches by substring on either ABI string, so armeabi-v7a counts while arm64-v8a does not.
	 */
	public static boolean checkCpuIsArm() {
    	String cpu1 = android.os.Build.CPU_ABI;
    	String cpu2 = android.os.Build.CPU_ABI2;
        if(cpu1.contains("armeabi") || cpu2.contains("armeabi")) {
        	return true;
        }
        
        return false;
    }
	public static boolean checkIfUseImageBlur() {
    	return checkCpuIsArm();
    }
	
	public void setForDarkBackground(int colorBackground){
		mColorBackground = colorBackground;
	}
	
	public ImageBlurView(Context context) {
		super(context);
		initEnv();

	}

	public ImageBlurView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initEnv();
	}

	public ImageBlurView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle); 
		initEnv();
	}
	
	/**
	 * Each instance starts its own blur HandlerThread, which keeps running until release quits its
	 * looper.
	 */
	private void initEnv(){
		
		setScaleType(ScaleType.CENTER_CROP);
		createUiHandler();
		createTaskHandler();
	}
	
	private void createUiHandler(){
		mHandler = new UiMessageHandler(this, Looper.getMainLooper());
	}
	
	private void createTaskHandler() {
		HandlerThread thread = new HandlerThread("blur_thread");
		thread.start();
		mBlurHandler = new BlurTaskHandler(this, thread.getLooper());
	}
	

	/**
	 * Runs on the blur thread. It recycles the bitmap only of a BitmapDrawable whose bitmap is
	 * present and not yet recycled, and it swallows any Throwable.
	 */
	final void recycleDrawable(Drawable previousDrawable) {
		try {
			if (previousDrawable instanceof BitmapDrawable) {
				final Bitmap bitmap = ((BitmapDrawable) previousDrawable).getBitmap();
				if (null != bitmap && !bitmap.isRecycled()) {
					Log.v(TAG, "recycle bitmap: " + bitmap);
					bitmap.recycle();
				}
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Removing first collapses pending messages of this type, so only the newest queued blur is
	 * kept. After release the handler is null and nothing is sent.
	 */
	private void sendTaskMessage(int messageType, Object pobj) {
		if (mBlurHandler != null) {
			mBlurHandler.removeMessages(messageType);

			final Message message = mBlurHandler.obtainMessage(messageType, pobj);
			mBlurHandler.sendMessage(message);
		}
	}
	
	/**
	 * Called from the blur thread; pending results are collapsed the same way, so only the latest
	 * blurred drawable reaches the main thread.
	 */
	final void sendUiMessage(int messageType, Object pobj) {
		if (mHandler != null) {
			mHandler.removeMessages(messageType);
			final Message message = mHandler.obtainMessage(messageType, pobj);
			mHandler.sendMessage(message);
		}
	}
	
	/**
	 * Newest drawable sent for blurring, or null after a direct set; both handlers compare against
	 * it to drop stale work.
	 */
	Drawable mTempDrawable;
	boolean mIsFinsh;

	// Bitmap drawables on ARM are handed to the blur thread; everything else is set directly.
	@Override
	public void setImageDrawable(Drawable pDrawable) {
		if (pDrawable instanceof BitmapDrawable && checkCpuIsArm()) {
			mPreviousDrawable = getDrawable();
			mTempDrawable = pDrawable;
			sendTaskMessage(MSG_BLUR_BITMAP, pDrawable);
		} else {
			// Clearing it and removing queued results keeps a blur still running from replacing
			// the drawable set here.
			mTempDrawable = null;
			if (mHandler != null) {
				mHandler.removeMessages(ACTION_SET_IMAGE_DRAWABLE);
			}
			super.setImageDrawable(pDrawable);
		}
	}

	final void setDrawable(Drawable pDrawable) {
		if (pDrawable != null) {
			super.setImageDrawable(pDrawable);
			
			// Sent without removing earlier recycle messages, so each replaced drawable is
			// recycled, and only after the blurred one has been set.
			final Message message = mBlurHandler.obtainMessage(MSG_RECYCLE_BITMAP, mPreviousDrawable);
			mBlurHandler.sendMessage(message);
		}
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		
		Drawable drawable = getDrawable();
		
		if (drawable instanceof BitmapDrawable) {
			final Bitmap drawBitmap = ((BitmapDrawable) drawable).getBitmap();
			
			if (drawBitmap != null && !drawBitmap.isRecycled() ) {
				// drawColor fills the whole canvas over the image, so the tint appears only while
				// a live bitmap is displayed.
				canvas.drawColor(mColorBackground);
			}
		}
	}
	public void release() {
		try {
			mIsFinsh = true;
			if (mHandler != null) {
				mHandler.removeCallbacksAndMessages(null);
				mHandler = null;
			}
			if (null != mBlurHandler) {
				// Queued before quitSafely, which still delivers messages already due, so the
				// displayed bitmap is recycled before the thread stops.
				final Message message = mBlurHandler.obtainMessage(MSG_RECYCLE_BITMAP,
						getDrawable());
				mBlurHandler.sendMessage(message);
				mBlurHandler.getLooper().quitSafely();
				mBlurHandler = null;
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	/**
	 * Box radius of the blur run on the blur thread.
	 */
	private static final int BLUR_RADIUS = 5;

	/**
	 * Runs on the blur thread: blurs the newest requested bitmap and hands the result to the UI
	 * handler, and recycles drawables that were replaced. A request that a newer one has replaced,
	 * or that arrives after release, is dropped.
	 */
	private static final class BlurTaskHandler extends Handler {
		private final ImageBlurView view;

		BlurTaskHandler(ImageBlurView view, Looper looper) {
			super(looper);
			this.view = view;
		}

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case MSG_BLUR_BITMAP:
					if (view.mIsFinsh || msg.obj != view.mTempDrawable) {
						return;
					}
					Bitmap source = ((BitmapDrawable) msg.obj).getBitmap();
					// A missing or recycled source yields no result, leaving the current drawable
					// shown.
					if (source == null || source.isRecycled()) {
						return;
					}
					Bitmap blurred = ImageUtils.fastBlur(source, BLUR_RADIUS);
					view.sendUiMessage(ACTION_SET_IMAGE_DRAWABLE,
							new BitmapDrawable(view.getResources(), blurred));
					break;
				case MSG_RECYCLE_BITMAP:
					view.recycleDrawable((Drawable) msg.obj);
					break;
				default:
					break;
			}
		}
	}

	/**
	 * Runs on the main thread: shows a blurred drawable unless the view was released meanwhile.
	 */
	private static final class UiMessageHandler extends Handler {
		private final ImageBlurView view;

		UiMessageHandler(ImageBlurView view, Looper looper) {
			super(looper);
			this.view = view;
		}

		@Override
		public void handleMessage(Message msg) {
			if (msg.what == ACTION_SET_IMAGE_DRAWABLE && !view.mIsFinsh
					&& view.mTempDrawable != null) {
				view.setDrawable((Drawable) msg.obj);
			}
		}
	}
}
