/*
 * Draws a vertical volume meter of ten nine-patch bars, widest at the top, lit from the bottom up
 * to the volume reported by a VolumeController, with a logo or mute icon under the bars. DPAD up
 * and down are rewritten as volume-up and volume-down key events and sent back through onKeyDown
 * or onKeyUp. Both of these hand every other key to the controller. A touch sets the volume from
 * the bar row under the finger. The controller calls back onVolumeChanged, which redraws the view.
 */
package com.alvilin.livevideo.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.NinePatch;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.alvilin.livevideo.R;

public class VolumeViewVertical extends View implements VolumeController.VolumeListener {
    private final int barCount = 10;
    private final int barGap = 6;
    /**
     * Each bar is this many pixels wider than the bar below it. Bar i has width barWidth + (10 -
     * i) * 6, so the top bar is 60 px wider than the bitmap and the bottom bar 6 px wider.
     */
    private final int barStepWidth = 6;
    //bar at or below the current volume
    private Bitmap activeBitmap;
    //bar above the current volume
    private Bitmap inactiveBitmap;
    //bar at or below the current volume
    private NinePatch activeBar;
    //bar above the current volume
    private NinePatch inactiveBar;
    //logo
    private Bitmap logoBitmap;
    //mute icon
    private Bitmap muteIcon;
    //icon position
    private PointF iconPosition;
    /**
     * Taken from the inactive bitmap, and used for the active bars too.
     */
    private int barWidth, barHeight; //bar-line's size
    private int viewWidth;
    private VolumeController volumeController;
    private Paint paint;

    public VolumeViewVertical(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        volumeController = new VolumeController(context, (byte) 0);
        volumeController.setVolumeListener(this);
        paint = new Paint();
        paint.setAntiAlias(true);
        activeBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.volume_h);
        inactiveBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.volume);
        activeBar = new NinePatch(activeBitmap, activeBitmap.getNinePatchChunk(), null);
        inactiveBar = new NinePatch(inactiveBitmap, inactiveBitmap.getNinePatchChunk(), null);
        muteIcon = BitmapFactory.decodeResource(getResources(), R.drawable.voiceicon_mute);
        logoBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.volume_logo);
        barWidth = inactiveBitmap.getWidth();
        barHeight = inactiveBitmap.getHeight();
        viewWidth = (int) getResources().getDimension(R.dimen.layout_volume_width);
        // The x value centres the logo. The y value (6 + barHeight) * 10 places it in the slot
        // just below the tenth bar. The mute icon uses the same point.
        iconPosition = new PointF((viewWidth - logoBitmap.getWidth()) / 2, (int) (barGap + barHeight) * barCount);
    }

    /**
     * constructor.
     */
    public VolumeViewVertical(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    protected void onDraw(Canvas canvas) {
        int i = 0;
        while (i < barCount) {
            int width = barWidth + (barCount - i) * barStepWidth;
            Rect rect = new Rect();
            rect.left = (viewWidth - width) / 2;
            rect.right = rect.left + width;
            rect.top = (int)(barGap + barHeight) * i;
            rect.bottom = rect.top + barHeight;
            // Bar i is lit when volume >= 10 - i. Example: volume 3 lights i = 7, 8, 9, the bottom
            // three; volume 0 lights none and volume 10 lights all.
            if (volumeController.getVolume() < barCount - i) {
                inactiveBar.draw(canvas, rect);
            } else {
                activeBar.draw(canvas, rect);
            }
            i++;
        }
        if (volumeController.isMuted()) {
            canvas.drawBitmap(muteIcon, iconPosition.x, iconPosition.y, paint);
        } else {
            canvas.drawBitmap(logoBitmap, iconPosition.x, iconPosition.y, paint);
        }
        super.onDraw(canvas);
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean ret = true;
        switch (event.getKeyCode()) {
        case KeyEvent.KEYCODE_DPAD_UP:
            KeyEvent keyEvent1 = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP);
            // The new key code is VOLUME_UP, so this recursive call falls to the default branch
            // and reaches the controller.
            ret = onKeyDown(keyEvent1.getKeyCode(), keyEvent1);
            break;
        case KeyEvent.KEYCODE_DPAD_DOWN:
            KeyEvent keyEvent2 = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN);
            ret = onKeyDown(keyEvent2.getKeyCode(), keyEvent2);
            break;
        default:
            // Switches on event.getKeyCode() rather than the keyCode argument, so the rewritten
            // events above take this path.
            ret = volumeController.handleKeyDown(event); 
            break;
        }
        return ret;
    }

    public boolean onKeyUp(int keyCode, KeyEvent event) {
        boolean ret = true;
        switch (event.getKeyCode()) {
        case KeyEvent.KEYCODE_DPAD_UP:
            KeyEvent keyEvent1 = new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_VOLUME_UP);
            ret = onKeyUp(keyEvent1.getKeyCode(), keyEvent1);
            break;
        case KeyEvent.KEYCODE_DPAD_DOWN:
            KeyEvent keyEvent2 = new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_VOLUME_DOWN);
            ret = onKeyUp(keyEvent2.getKeyCode(), keyEvent2);
            break;
        default:
            // Called on the VolumeController class itself rather than on the instance used for key
            // down.
            ret = VolumeController.handleKeyUp(event);
            break;
        }
        return ret;
    }

    public boolean onTouchEvent(MotionEvent motionEvent) {
        if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
            // The y value is cast to int before the division. Example: barHeight 20 gives a row
            // step of 26; y 60 gives 60 / 26 = 2, so the level is 8. A touch at y 260 or more
            // gives 0 or less, and that value is passed on unchanged.
            int level = barCount - (int)motionEvent.getY() / (barGap + barHeight);
            volumeController.setVolume(level);
            // Redrawn at once rather than waiting for the controller's callback.
            invalidate();
        }
        // Returns true for every event, so the view keeps getting the rest of each touch gesture,
        // but only ACTION_DOWN changes the volume.
        return true;
    }

    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
    }

    @Override
    public final void onVolumeChanged() {
        // Called by the controller whenever the volume or mute state changes, so the bars are
        // drawn again.
        invalidate();
    }
}
