/*
 * Draws one icon and text item that scrolls from right to left over a half-transparent black band.
 * setData replaces the item and starts a 10-second linear Scroller run. onDraw then reads the
 * scroller's current x and calls invalidate after each frame until the run ends. Height is capped
 * at 120 px when the parent offers more.
 */
package com.alvilin.common.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.Scroller;

import com.alvilin.base.setting.ApplicationInfo;
import com.alvilin.livevideo.R;

import java.util.ArrayList;
import java.util.List;

public class MarqueeView extends View{

    public MarqueeView(Context context) {
        super(context);
        init(context);
    }

    public MarqueeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public MarqueeView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }
    
    private float mTextHeight;
    private float mTextWidth;
    private int mWidth;
    private int mHeight;
    private Scroller mMarqueeScroller;
    /**
     * Starts at the screen width, so the item sits just off the right edge until the scroller
     * yields a position.
     */
    private float mCurrentX;
    private Paint mTextPaint;

    private void init(Context context) {
        mMarqueeScroller = new Scroller(context, new LinearInterpolator());
        mCurrentX = ApplicationInfo.sWidthPixels;
        mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mTextPaint.setTextSize(30);
        mTextPaint.setColor(Color.WHITE);
    }
    
    public void setData(String s, String content) {
        // The icon is decoded again on every call.
        Bitmap weixinImg = BitmapFactory.decodeResource(getResources(), R.drawable.ic_weixin_head_img);
        ContentItem item = new ContentItem(weixinImg, content);
        // The list always ends up holding exactly this one item.
        if (contents != null) {
            contents.clear();
        } else {
            contents = new ArrayList<ContentItem>();
        }
        contents.add(item);
        
        mTextWidth = mTextPaint.measureText(content);
        Paint.FontMetrics fm = mTextPaint.getFontMetrics();
        // Full height of a line at text size 30, from the lowest to the highest glyph extent.
        mTextHeight = fm.bottom - fm.top;
        
        int spaceBetweenPhotoAndText = 10;
        // Passed to startScroll as the start y, which onDraw never reads; the scroll speed comes
        // from the distance and the 10000 ms duration.
        int speed = 10;
        // Moves left over 10000 ms by the view width plus the item width, so the item ends just off the left
        // edge. Example: width 1280 px, text 200 px and icon 60 px give dx = -1550 and an end x of -270.
        int startX = getWidth() > 0 ? getWidth() : ApplicationInfo.sWidthPixels;
        mMarqueeScroller.startScroll(startX, speed, (int) (-startX - mTextWidth - weixinImg.getWidth() - spaceBetweenPhotoAndText), 0, 10000);
        invalidate();
    }
    
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Under EXACTLY or AT_MOST, getDefaultSize returns the offered size, so anything over 120
        // px is reduced to 120 while the width is kept.
        if (getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec) > 120) {
            setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), 120);
            Log.d("test", "mMeasuredWidth = " + getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec) + "mMeasuredHeight = " + 120);
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }
    
    @Override
    protected void onDraw(Canvas canvas) {
        // Once both are nonzero the cached size is kept, so later draws use the first laid-out
        // width and height.
        if (mWidth == 0 || mHeight == 0){
            mWidth = getWidth();
            mHeight = getHeight();
            Log.d("test", "mWidth = " + mWidth + "mHeight = " + mHeight);
        }
        
        if (mWidth != 0 && mHeight != 0) {
            // computeScrollOffset advances the scroller to the current time and returns false once
            // the run has ended; mCurrentX then keeps its last value.
            if (mMarqueeScroller.computeScrollOffset()) {
                mCurrentX = mMarqueeScroller.getCurrX();
            }
            
            if (contents != null) {
                int backgroundColor = 0x88000000;
                // ARGB color with alpha 0x88, about 53% opaque black, painted over the whole view
                // each frame.
                canvas.drawColor(backgroundColor);
                for (MarqueeView.ContentItem item : contents) {
                    int dx = (int) mCurrentX;
                    // The terms reduce to half the view height; for example, height 120 and text
                    // height 40 give 40 + 20 = 60 as the text baseline.
                    int dy = (int) ((mHeight-mTextHeight)/2f+mTextHeight/2f);
                    Log.d("test", "Holder   draw  dx = " + dx + "dy = " + dy);
                    if (canvas != null && item.icon != null && !item.icon.isRecycled()) {
                     // draw image
                        item.matrix.setTranslate(dx, 0.0f);
                        canvas.drawBitmap(item.icon, item.matrix, null);
                        canvas.drawText(item.text, dx + item.offsetX, dy, mTextPaint);
                    }
                }         
            }
            
            // Asks for another frame only while the run is active, so drawing stops after the item
            // has left the view.
            if (!mMarqueeScroller.isFinished()) {
                invalidate();
            }
            
        }
    }
    
    private List<ContentItem> contents;
    
    public final class ContentItem {
        Bitmap icon;
        String text;
        int offsetX;
        Matrix matrix;
        public ContentItem(Bitmap icon, String text) { 
            this.icon = icon;
            this.text = text;
            matrix = new Matrix();
            // The 10 px gap matches spaceBetweenPhotoAndText in setData, so the scroll distance
            // covers the icon, the gap and the text.
            offsetX = icon.getWidth() + 10;
        }
    }
}
