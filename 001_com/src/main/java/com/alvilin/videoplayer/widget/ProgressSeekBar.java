/*
 * Seek bar whose thumb is a scaled bitmap. Before each draw, it narrows the progress drawable
 * vertically so the track sits centred within the bar. init builds the thumb once at construction,
 * and release recycles that bitmap.
 */
package com.alvilin.videoplayer.widget;

import com.alvilin.livevideo.R;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.SeekBar;

import com.alvilin.ui.DisplayConstants;
import app.display.scale.ScaleUtil;

public class ProgressSeekBar extends SeekBar{
    private static final String TAG = "ProgressSeekBar";
    
    /**
     * One second in milliseconds; nothing in this class reads it.
     */
    public static final int DEFAULT_TOUCH_SEEK_TIME = 1 * 1000;// 默认一次快进时间
    
    private Drawable mThumb;
    private Bitmap mThumbBitmap;
    
    public ProgressSeekBar(Context context) {
        this(context,null);
    }

    public ProgressSeekBar(Context context, AttributeSet attr) {
        this(context,attr,0);
    }
    
    public ProgressSeekBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }
    
    /**
     * The thumb height is the scaled image height times the rounded display scale, and the width
     * keeps the aspect ratio through integer division. A 20×10 image with scaleSize giving 30 and
     * a scale of 1.5 (rounded to 2) becomes 60 tall and 60*10/20 = 30 wide.
     */
    private void init() {
        if (mThumbBitmap == null) {
            Bitmap tmpBmp = BitmapFactory.decodeResource(getResources(),
                    R.drawable.video_playing_progress_tag);
            int height = tmpBmp.getHeight();
            int width = tmpBmp.getWidth();

            int tmpHeight = ScaleUtil.scaleSize(height)
                    * Math.round(DisplayConstants.scale);
            int tmpWidth = tmpHeight * width / height;
            mThumbBitmap = Bitmap.createScaledBitmap(tmpBmp, Math.round(tmpWidth),
                    tmpHeight, false);
        }
        mThumb = new BitmapDrawable(mThumbBitmap);
        setThumb(mThumb);//设置滑动标签
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {//控制滑动条的总高度
        // Half of the thumb's height, which is the height the track is narrowed to.
        int mThumbHeight = mThumb.getIntrinsicHeight() >> 1;

        Rect bounds = getProgressDrawable().getBounds();
        int left = bounds.left;//滑动条最左边
        int top = bounds.top;//滑动条最上边
        int right = bounds.right;//滑动条最右边
        int bottom = bounds.bottom;//滑动条最下边

        int oHeight = bottom - top;

        // The new bounds persist between draws. With a 40 px track and a half-thumb of 10, output
        // is 15 and the track becomes 10 px tall; on the next draw 10 < 10 is false, so it stops
        // shrinking.
        if (mThumbHeight < oHeight) {//滑动条高度小于总高度进行适应计算
            int output = Math.round((oHeight - mThumbHeight) >> 1);//丢掉小数取整
            getProgressDrawable().setBounds(left, top + output, right, bottom - output);
        }
        super.onDraw(canvas);
    }
    
    /**
     * Safe to call more than once; the bitmap is recycled only if it is present and not yet
     * recycled.
     */
    public void release() {
        if (mThumbBitmap != null && !mThumbBitmap.isRecycled()) {
            mThumbBitmap.recycle();
            mThumbBitmap = null;
        }
    }
}
