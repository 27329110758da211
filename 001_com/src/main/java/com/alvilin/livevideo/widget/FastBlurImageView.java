/*
 * Shows a blurred copy of any bitmap drawable set on it, doing the blur on a background thread.
 * setImageDrawable sends each bitmap drawable to the blur handler, which blurs the newest one and
 * posts the result to the main-thread handler. That handler installs the result through the
 * superclass setter and queues the previously shown drawable for recycling on the blur thread.
 * Other drawables are shown at once and cancel any pending result. mIsFinsh, set by release, makes
 * both handlers drop further work.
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

import shared.util.text.helper.LogHelper;

/**
 * 图片背景虚化
 */
public class FastBlurImageView extends RecycleSafeImageView {

    private static final String TAG = "ImageBlurView";

    private static final int MSG_BLUR_BITMAP = 1;
    private static final int MSG_RECYCLE_BITMAP = 2;
    private static final int ACTION_SET_IMAGE_DRAWABLE = 0x1001;
    private Handler mHandler;
    private Handler mBlurHandler;
    private Drawable mPreviousDrawable;
    /**
     * ARGB colour painted over the image on each draw, replaceable through setForDarkBackground.
     */
    private int mColorBackground = 0xd9000000;
    /**
     * Read on the blur thread when a blur runs, so a change applies to the next request.
     */
    int mRadius = 5;
    
    /**
     * The newest bitmap drawable requested, and blur requests for any other drawable are dropped.
     * It is set to null when a non-bitmap drawable arrives, which stops a finished blur from being
     * shown.
     */
    Drawable mTempDrawable;
    
    boolean mIsFinsh;

    public FastBlurImageView(Context context) {
        super(context);
        initEnv();
    }

    public FastBlurImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initEnv();
    }

    public FastBlurImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initEnv();
    }
    
    private void createTaskHandler() {
        HandlerThread handlerThread = LogHelper.newHandlerThread("blur_thread");
        mBlurHandler = new BlurMessageHandler(this, handlerThread.getLooper());
    }

    private void createUiHandler() {
        mHandler = new UiMessageHandler(this, Looper.getMainLooper());
    }
    
    private void initEnv() {
        setScaleType(ScaleType.CENTER_CROP);
        createUiHandler();
        createTaskHandler();
    }

    /**
     * Recycles the bitmap of a BitmapDrawable unless it is null or already recycled. Any other
     * drawable, including null, is ignored, and anything thrown is only printed.
     */
    final void recycleDrawable(Drawable drawable) {
        try {
            if (drawable instanceof BitmapDrawable) {
                Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
                if (bitmap == null || bitmap.isRecycled()) {
                    return;
                }
                Log.v(TAG, "recycle bitmap: " + bitmap);
                bitmap.recycle();
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Removing queued messages of the same kind first means only the latest request waits, so
     * three quick image changes during a blur leave one pending. Does nothing while the handler is
     * null, before initEnv or after release.
     */
    private void sendTaskMessage(int what, Object obj) {
        if (mBlurHandler != null) {
            mBlurHandler.removeMessages(what);
            Message msg = mBlurHandler.obtainMessage(what, obj);
            mBlurHandler.sendMessage(msg);
        }
    }

    final void sendUiMessage(int what, Object obj) {
        if (mHandler != null) {
            mHandler.removeMessages(what);
            Message msg = mHandler.obtainMessage(what, obj);
            mHandler.sendMessage(msg);
        }
    }

    /**
     * Goes through the superclass setter so the blurred result does not re-enter the blur path.
     * Then it asks the blur thread to recycle the drawable that was shown when the request was
     * made.
     */
    final void setDrawable(Drawable drawable) {
        if (drawable != null) {
            super.setImageDrawable(drawable);
            Message msg = mBlurHandler.obtainMessage(MSG_RECYCLE_BITMAP,
                    mPreviousDrawable);
            mBlurHandler.sendMessage(msg);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Drawable drawable = getDrawable();
        // The overlay is drawn only while a live bitmap is shown.
        if (drawable instanceof BitmapDrawable) {
            Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
            if (bitmap != null && !bitmap.isRecycled()) {
                canvas.drawColor(mColorBackground);
            }
        }
    }
    
    /**
     * Sets the flag first so in-flight handlers drop their work, and clears pending UI messages.
     * It queues recycling of the current drawable before quitSafely, which still delivers messages
     * already due, so that recycle runs before the thread stops.
     */
    public void release() {
        try {
            mIsFinsh = true;
            if (mHandler != null) {
                mHandler.removeCallbacksAndMessages(null);
                mHandler = null;
            }
            if (mBlurHandler != null) {
                Message msg = mBlurHandler.obtainMessage(MSG_RECYCLE_BITMAP,
                        getDrawable());
                mBlurHandler.sendMessage(msg);
                mBlurHandler.getLooper().quitSafely();
                mBlurHandler = null;
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public void setForDarkBackground(int color) {
        mColorBackground = color;
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        if (drawable instanceof BitmapDrawable) {
            // Remembered now, so this is the drawable recycled once the blurred result replaces
            // it.
            mPreviousDrawable = getDrawable();
            mTempDrawable = drawable;
            sendTaskMessage(MSG_BLUR_BITMAP, drawable);
        } else {
            mTempDrawable = null;
            if (mHandler != null) {
                mHandler.removeMessages(ACTION_SET_IMAGE_DRAWABLE);
            }
            super.setImageDrawable(drawable);
        }
    }

    public void setRadius(int radius) {
        mRadius = radius;
    }

    /**
     * Runs on the blur thread: blurs the newest requested bitmap and hands the result to the UI
     * handler, and recycles drawables that were replaced. A request that a newer one has replaced,
     * or that arrives after release, is dropped.
     */
    private static final class BlurMessageHandler extends Handler {
        private final FastBlurImageView view;

        BlurMessageHandler(FastBlurImageView view, Looper looper) {
            super(looper);
            this.view = view;
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_BLUR_BITMAP:
                    // An identity check, since a message whose drawable is not the newest request
                    // is stale.
                    if (view.mIsFinsh || msg.obj != view.mTempDrawable) {
                        return;
                    }
                    Bitmap source = ((BitmapDrawable) msg.obj).getBitmap();
                    if (source == null || source.isRecycled()) {
                        return;
                    }
                    Bitmap blurred = ImageUtils.fastBlur(source, view.mRadius);
                    // Wrapped with the view's resources so the drawable takes the display density
                    // from them.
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
        private final FastBlurImageView view;

        UiMessageHandler(FastBlurImageView view, Looper looper) {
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
