/*
 * A SeekBar for remote or keyboard seeking. It uses a shared scaled thumb image, remaps rewind and
 * fast-forward keys to left and right, and speeds up while a seek key is held. updateKeyStep sets
 * the base increment from the video duration. Each key-down counts toward a faster increment, and
 * key-up restores the base step. onDraw thins the progress track relative to the thumb.
 */
package com.alvilin.videoplayer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.SeekBar;

import com.alvilin.common.Launcher;
import com.alvilin.common.widget.FocusViewUtil;
import com.alvilin.livevideo.R;

public class ProgressSeekBar extends SeekBar {
    /**
     * Static, so the bitmap is decoded and scaled once and then shared by every instance.
     */
    private static Bitmap thumbBitmap;
    
    // 0为不步进
    private int keyStep = 0;
    
    // 连续按动5次，步进步增加 
    private int keyCounter = 5;
    
    // 记录加速几次
    private int accelLevel = 2;
    
    private Drawable thumb;
    
    public ProgressSeekBar(Context context) {
        this(context, null);
    }
    
    public ProgressSeekBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ProgressSeekBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        if(thumbBitmap == null) {
            Bitmap rawBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.playing_point);
            // 按屏幕比例缩放滑块，宽度随高度等比缩放
            int originHeight = rawBitmap.getHeight();
            int originWidth = rawBitmap.getWidth();
            int height = FocusViewUtil.scaleSize(originHeight) * Math.round(Launcher.scaleFactor);
            
            // The width keeps the original aspect ratio using integer arithmetic. Example: a 20x30
            // image scaled to height 45 gives width 20*45/30 = 30.
            thumbBitmap = Bitmap.createScaledBitmap(rawBitmap, Math.round(originWidth * height / originHeight), height, false);
            
        }
        thumb=new BitmapDrawable(thumbBitmap);
        setThumb(thumb);
    }


    /**
     * Every fifth key-down raises the step to keyStep times accelLevel, which then grows by one up
     * to 5. With keyStep 50 the increments are 100, 150, 200 and 250 at the 5th, 10th, 15th and
     * 20th presses, then stay at 250. With keyStep 0 only the counter cycles.
     */
    private void accelerate() {
        keyCounter--;
        if(keyCounter <= 0) {
            if(accelLevel <= 5 && keyStep != 0) {
                int increment = keyStep * accelLevel;
                setKeyProgressIncrement(increment);
                accelLevel++;
            }
            keyCounter = 5;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean consumed = false;
        switch(keyCode) {
            case KeyEvent.KEYCODE_DPAD_LEFT:       // 向左 21
            case KeyEvent.KEYCODE_MEDIA_REWIND:    // 快退 89
                // Rewind and fast-forward are passed on as left and right so SeekBar's own key
                // handling moves the progress. The key is reported as consumed whatever super
                // returns.
                super.onKeyDown(KeyEvent.KEYCODE_DPAD_LEFT, event);
                consumed = true;
                accelerate();    
                break;
            case KeyEvent.KEYCODE_DPAD_RIGHT:        // 向右 22
            case KeyEvent.KEYCODE_MEDIA_FAST_FORWARD: // 快进 90
                super.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, event);
                consumed = true;
                accelerate();
                break;
            default:
                consumed = super.onKeyDown(keyCode, event);
                break;
        }
        return consumed;
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        boolean consumed = false;
        switch(keyCode) {
            case KeyEvent.KEYCODE_DPAD_LEFT:         // 向左 21
            case KeyEvent.KEYCODE_MEDIA_REWIND:      // 快退 89
            case KeyEvent.KEYCODE_DPAD_RIGHT:        // 向右 22
            case KeyEvent.KEYCODE_MEDIA_FAST_FORWARD: // 快进 90
                consumed = true;
                // Releasing any seek key resets the counter, the level and, when keyStep is
                // set, the step back to keyStep.
                keyCounter = 5;
                accelLevel = 2;
                if(keyStep != 0) {
                    setKeyProgressIncrement(keyStep);
                }
                break;
            default:
                consumed = super.onKeyUp(keyCode, event);
                break;
        }
        return consumed;
    }


    /**
     * 根据视频长度调整进度条按键步进值
     */
    public final void updateKeyStep(long duration) {
        // Durations of 2*60*1000 or less leave keyStep and the increment unchanged. Example:
        // 600000 gives 30,000,000 / 600000 = 50. Above 30,000,000 the division gives 0, so keyStep
        // falls back to 2.
        if(duration > 2 * 60 * 1000) {
            int step = (int) (30 * 1000 * 1000 / duration);
            if(step > 0) {
                keyStep = step;
            } else {
                keyStep = 2;
            }
            setKeyProgressIncrement(keyStep);
        }
    }
    
    @Override
    protected synchronized void onDraw(Canvas canvas) {
        // 进度条比滑块高度的 1/4 更高时，将进度条上下收窄到该高度
        int thumbHeight = thumb.getIntrinsicHeight() / 4;
        Rect bounds = getProgressDrawable().getBounds();
        int progressHeight = bounds.bottom - bounds.top - 0;
        if(thumbHeight < progressHeight) {
            int deltaPadding = (progressHeight - thumbHeight) / 2;
            // The bounds are changed in place, so later draws see the narrowed track and do not
            // shrink it again. Example: a thumb of intrinsic height 40 gives 10; a 30-high track
            // loses 10 at top and bottom, leaving 10.
            getProgressDrawable().setBounds(bounds.left, bounds.top + deltaPadding, bounds.right, bounds.bottom - deltaPadding);
        }
        super.onDraw(canvas);
    }
    
    
}
