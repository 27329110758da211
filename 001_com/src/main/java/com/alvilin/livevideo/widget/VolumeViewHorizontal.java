/*
 * A horizontal volume panel that shows an icon and a VolumeProgressBar and keeps both in step with
 * a VolumeHelper. Setup waits for onFinishInflate. There the helper is created, the view registers
 * as its listener, and the bar's maximum is set to the helper's level count. Touch drags move the
 * bar, and only lifting the finger writes the level through the helper. Left and right D-pad keys
 * are turned into volume down and up key events, and other keys go to the helper. The helper's
 * onUpdateUI callback and updateProgressBar both re-read the level and redraw the bar and icon.
 */
package com.alvilin.livevideo.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.alvilin.livetv.widget.VolumePopupController;
import com.alvilin.livevideo.R;
import com.alvilin.ui.widget.ScaleLayoutParamsRelativeLayout;

public class VolumeViewHorizontal extends ScaleLayoutParamsRelativeLayout implements
        VolumeHelper.VolumeChangeListener {

    private ImageView mVolumeIcon;

    private VolumeProgressBar mVolumeBar;

    private VolumeHelper mVolumeHelper;

    private TouchCallback mCallback;

    public interface TouchCallback {

    }

    public VolumeViewHorizontal(Context context) {
        super(context, null, 0);
    }

    public VolumeViewHorizontal(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
    }

    public VolumeViewHorizontal(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // init looks up the child icon and bar by id, which only exist after inflation, so it
        // cannot run from the constructors.
        init();
    }

    private void init() {
        mVolumeHelper = new VolumeHelper(getContext());
        mVolumeHelper.setListener(this);

        mVolumeIcon = (ImageView) findViewById(R.id.volume_icon);
        mVolumeBar = (VolumeProgressBar) findViewById(R.id.volume_bar);
        // True selects height narrowing, so the bar's drawable is centred vertically in this
        // horizontal layout.
        mVolumeBar.setOrientation(true);
        mVolumeBar.setMax(mVolumeHelper.getMaxLevel());

        updateProgressBar();
    }

    /**
     * 追踪大型音量调节条上的触摸事件
     * 
     * @param ev
     * @return 是否由这里处理
     */
    private boolean trackVolumeTouch(MotionEvent ev) {
        int volume;
        // DOWN and MOVE only move the bar as a preview. UP also sets the helper's level. Any other
        // action returns false, so onTouchEvent passes it to the superclass.
        switch (ev.getAction()) {
            // volume drag
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_DOWN:
                volume = computeVolumeLevel(ev.getX());
                mVolumeBar.setProgress(volume);
                break;
            case MotionEvent.ACTION_UP:
                volume = computeVolumeLevel(ev.getX());
                mVolumeBar.setProgress(volume);
                mVolumeHelper.setLevel(volume);
                return true;
            default:
                return false;
        }
        return true;
    }

    private int computeVolumeLevel(float posx) {

        int level;
        if (posx <= mVolumeBar.getLeft()) {
            level = 0;
        } else if (posx >= mVolumeBar.getRight()) {
            level = mVolumeBar.getMax();
        } else {
            // The touch x is mapped linearly across the bar and rounded up. With the bar's left at
            // 100, width 200 and max 15, x = 150 gives 50 × 15 / 200 = 3.75, which becomes level
            // 4.
            level = (int) Math.ceil((posx - mVolumeBar.getLeft()) * mVolumeBar.getMax()
                    / mVolumeBar.getWidth());
        }
        return level;
    }

    public void changeVolume(boolean increase, boolean mute) {
        if (mute) {
            mVolumeHelper.muteVolume();
        } else if (increase) {
            // volume +
            mVolumeHelper.increaseVolume();
        } else {
            // volume -
            mVolumeHelper.decreaseVolume();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Each D-pad case builds a new volume key event and calls this method again. That event
        // misses both cases and reaches mVolumeHelper.handleKey, so left lowers and right raises
        // the volume.
        switch (event.getKeyCode()) {
        // volume -
            case KeyEvent.KEYCODE_DPAD_LEFT: {
                KeyEvent downEvent = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN);
                return onKeyDown(downEvent.getKeyCode(), downEvent);
            }

            // volume +
            case KeyEvent.KEYCODE_DPAD_RIGHT: {
                KeyEvent downEvent = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP);
                return onKeyDown(downEvent.getKeyCode(), downEvent);
            }

        }
        return mVolumeHelper.handleKey(event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        switch (event.getKeyCode()) {
        // volume -
            case KeyEvent.KEYCODE_DPAD_LEFT: {
                KeyEvent downEvent = new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_VOLUME_DOWN);
                return onKeyUp(downEvent.getKeyCode(), downEvent);
            }
            // volume +
            case KeyEvent.KEYCODE_DPAD_RIGHT: {
                KeyEvent downEvent = new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_VOLUME_UP);
                return onKeyUp(downEvent.getKeyCode(), downEvent);
            }
        }
        // Key-up events are never passed to the helper; the method only reports whether the event
        // is a volume key.
        return VolumeHelper.isVolumeKey(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A handled touch shows the popup through the registered callback, which is cast to
        // VolumePopupController and so must be one.
        if (trackVolumeTouch(event)) {
            // 在这里处理
            if (mCallback != null) {
                ((VolumePopupController)mCallback).show();
            }
            return true;
        }
        return super.onTouchEvent(event);
    }

    public void updateProgressBar() {
        // The helper's level is refreshed before it is read, so the bar and icon reflect the
        // current volume and not a cached value.
        mVolumeHelper.refreshLevel();
        if (mVolumeBar != null) {
            mVolumeBar.setProgress(mVolumeHelper.getCurrentLevel());
        }

        if (mVolumeHelper.isMuted()) {
            mVolumeIcon.setImageResource(R.drawable.ic_volume_mute);
        } else {
            mVolumeIcon.setImageResource(R.drawable.ic_volume);
        }
    }

    @Override
    public void onUpdateUI() {
        updateProgressBar();
    }

    public void setOnTouchCallback(TouchCallback listener) {
        mCallback = listener;
    }
}
