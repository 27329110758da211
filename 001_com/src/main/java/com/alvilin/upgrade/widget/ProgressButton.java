/*
 * A scaled text button that doubles as a progress bar. setProgress clamps the value to 0–100,
 * switches the button into a non-focusable, non-clickable download state and redraws. onDraw then
 * stretches a nine-patch from the left edge to a width proportional to the progress, beneath the
 * text. changeToNormalState makes the button clickable and focused again without clearing the
 * stored progress. release drops the nine-patch and recycles its bitmap, after which no fill is
 * drawn.
 */
package com.alvilin.upgrade.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.NinePatch;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;

import com.alvilin.ui.widget.ScaleTextButton;
import com.alvilin.livevideo.R;

public class ProgressButton extends ScaleTextButton {
    private static final int MAX_PROGRESS = 100;
    private NinePatch mDownloadPatch;
    private boolean mIsDownloadState = false;
    private Paint mPaint;
    private int mProgress;
    private Bitmap mProgressBitmap;
    private Rect mRect ;

    public ProgressButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public ProgressButton(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
        init();
    }

    public ProgressButton(Context context) {
        super(context, null, 0);
        init();
    }

    private void drawProgress(Canvas canvas) {
        // If init failed or release has run, a field here is null and the fill is silently
        // skipped.
        if(mRect != null && mDownloadPatch != null && mProgressBitmap != null) {
            // The fill width is the progress share of the view width. For example, width 300 at
            // progress 45 gives 300*45/100 = 135 pixels; integer division rounds down.
            mRect.right = (getWidth() * mProgress) / MAX_PROGRESS;
            mRect.bottom = getHeight();
            mDownloadPatch.draw(canvas, mRect, mPaint);
        }
    }

    private void init() {
        try {
            mProgressBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.progress_button_bg);
            // The bitmap's nine-patch chunk supplies the stretchable regions, so the fill can take
            // any width without distorting its edges.
            mDownloadPatch = new NinePatch(mProgressBitmap, mProgressBitmap.getNinePatchChunk(), null);
            mRect = new Rect();
            mRect.top = 0;
            mRect.left = 0;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void changeToDownloadState() {
        try {
            mIsDownloadState = true;
            // In the download state the button gives up focus and ignores clicks, so it cannot
            // start a second download.
            setFocusable(false);
            setFocusableInTouchMode(false);
            setClickable(false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    public void changeToNormalState() {
        try {
            mIsDownloadState = false;
            setFocusable(true);
            setFocusableInTouchMode(true);
            setClickable(true);
            forceRequestFocus();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    public void forceRequestFocus() {
        try {
            this.requestFocusFromTouch();
            this.requestFocus();
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mIsDownloadState) {
            // The fill is drawn before super.onDraw, so the button text lands on top of it.
            drawProgress(canvas);
        }
        super.onDraw(canvas);
    }

    public void release() {
        try {
            mDownloadPatch = null;
            if(mProgressBitmap != null && !mProgressBitmap.isRecycled()) {
                mProgressBitmap.recycle();
                mProgressBitmap = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setProgress(int progress) {
        if (progress < 0) {
            mProgress = 0;
        } else if (progress > MAX_PROGRESS) {
            mProgress = MAX_PROGRESS;
        } else {
            mProgress = progress;
        }
        // The first progress update switches into the download state by itself; callers need not
        // call changeToDownloadState first.
        if (!mIsDownloadState) {
            changeToDownloadState();
        }
        invalidate();
    }
}
