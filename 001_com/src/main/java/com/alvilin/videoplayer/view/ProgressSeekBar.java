/*
 * Seek bar whose key stepping speeds up while a seek key is held and returns to normal on release.
 * The base step comes from updateKeyIncrement, sized from the media duration; left, right and key
 * codes 89 and 90 all step the bar and feed the acceleration.
 */
package com.alvilin.videoplayer.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.SeekBar;

public class ProgressSeekBar extends SeekBar{
    /**
     * Key-downs left until the next speed-up; every fifth one raises the step.
     */
    private int repeatCounter = 5;
    private int increment = 0;
    private int accelLevel = 2;
    
    public ProgressSeekBar(Context context) {
        super(context);
    }
    
    public ProgressSeekBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
    
    public ProgressSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * With a base step of 6, the step becomes 12 after five key-downs, then 18, 24 and 30, and
     * stays at 30 once the level passes 5. Without a base step nothing changes.
     */
    private void accelerate() {
        repeatCounter--;
        if (repeatCounter <= 0) {
            if (accelLevel <= 5 && increment != 0) {
                setKeyProgressIncrement(accelLevel * increment);
                accelLevel++;
            }
            repeatCounter = 5;
        }
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = true;
        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_LEFT:{
                  super.onKeyDown(KeyEvent.KEYCODE_DPAD_LEFT, event);
                  accelerate();
                  Log.d("live video", "rewind");
            }break;
            case KeyEvent.KEYCODE_DPAD_RIGHT:{
                  super.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, event);
                  accelerate();
                  Log.d("live video", "fastforward");
            }break;
            case 89:
                super.onKeyDown(KeyEvent.KEYCODE_DPAD_LEFT, event);
                accelerate();
                Log.d("live video", "rewind");
                break;
            case 90:
                super.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, event);
                accelerate();
                Log.d("live video", "fastforward");
                break;
            default:
                result = super.onKeyDown(keyCode, event);
        }
        return result;
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        boolean result = true;
        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_LEFT:
            case KeyEvent.KEYCODE_DPAD_RIGHT:
            case 89:
            case 90:
                // Releasing any seek key restores the base step and restarts the acceleration.
                repeatCounter = 5;
                accelLevel = 2;
                if (increment != 0) {
                    setKeyProgressIncrement(increment);
                }
                break;
            default:
                result = super.onKeyUp(keyCode, event);
        }
        return result;
    }
    
    public final void updateKeyIncrement(long duration) {
        // Only media longer than two minutes get a computed step: 25,000,000 divided by the
        // duration, on the 1000-step scale BottomView sets, which is about 25 seconds of playback;
        // e.g. one hour gives 6, or 21.6 seconds. Beyond about 6.9 hours the quotient is 0 and a
        // step of 2 is used. Shorter media keep the previous step.
        if (duration > (2 * 60 * 1000)) {
            increment = (int) ((50 * 500 * 1000) / duration);
            if (increment <= 0) {
                increment = 2;
            }
            setKeyProgressIncrement(increment);
        }
    }
}
