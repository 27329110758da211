/*
 * Vertical volume bar that shows and changes the volume through a VolumeHelper, driven by touch,
 * D-pad keys and wheel calls. onFinishInflate finds the icon and the bar, creates the helper and
 * draws the current level; the helper calls back onUpdateUI to redraw. Every handled input calls
 * show, which makes the view visible and restarts a 5 s timer that posts MSG_VOLUME_HIDE to
 * mHandler. A touch drag only moves the bar, and the level goes to the helper when the finger
 * lifts.
 */
package com.alvilin.common.widget;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.alvilin.base.setting.DeviceCompatibilitySetting;
import com.alvilin.livevideo.R;
import com.alvilin.livevideo.widget.VolumeHelper;
import com.alvilin.livevideo.widget.VolumeProgressBar;
import com.alvilin.ui.widget.ScaleLayoutParamsRelativeLayout;

/**
 * <p>类描述：description: 声音条竖直方向</p> 
 */

public class VolumeViewVertical extends ScaleLayoutParamsRelativeLayout implements VolumeHelper.VolumeChangeListener {
    
    /**
     * Milliseconds the bar stays visible after the last show.
     */
    private static final int DELAY_HIDE = 5000;
    
    private static final int MSG_VOLUME_HIDE = 1;
    
    private VolumeProgressBar mVolumeBar;
    
    private VolumeHelper mVolumeHelper;
    
    private ImageView mVolumeIcon;
    
    private boolean mIsUseSystemVolume;
    
    Handler mHandler = new VolumeHideHandler(this);

    public VolumeViewVertical(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
        
    }
    
    public VolumeViewVertical(Context context) {
        super(context, null, 0);
    }
    
    public VolumeViewVertical(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        
        init();
    }

    private void init() {
        mVolumeIcon = (ImageView) findViewById(R.id.volume_icon);
        mVolumeBar = (VolumeProgressBar) findViewById(R.id.volume_progress);
        mVolumeBar.setOrientation(false);
        // refreshVolumeLevel uses mVolumeBar and, through updateProgressBar, mVolumeIcon, so both
        // lookups must come first.
        refreshVolumeLevel();
        mIsUseSystemVolume = DeviceCompatibilitySetting.isUseSystemVolume();
    }

    /**
     * 计算Progress 维护定位器位置
     * 
     * @param y 触摸点的纵坐标
     * @return 对应的音量等级
     */
    private int computeVolumeLevel(float y) {
        // Maps y so that the top of the bar gives max and the bottom gives 0. The arithmetic is
        // done in float because y is a float, then rounded up: with top 100, height 200, max 15
        // and y 150, (200 - 50) * 15 / 200 = 11.25, which gives 12.
        int level = mVolumeBar.getMax();
        if (y <= mVolumeBar.getTop()) {
            level = mVolumeBar.getMax();
        } else if (y >= mVolumeBar.getBottom()) {
            level = 0;
        } else {
            level = (int) Math.ceil(((mVolumeBar.getHeight() - (y - mVolumeBar.getTop()))
                    * mVolumeBar.getMax()) / mVolumeBar.getHeight());
        }

        return level;
    }

    /**
     * 响应触屏touch事件
     * 
     * @param ev 触摸事件
     * @return 是否已处理
     */
    private boolean trackVolumeTouch(MotionEvent ev) {
        switch (ev.getAction()) {
            // Down and move only redraw the bar; the helper's level stays unchanged until the
            // finger lifts.
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                mVolumeBar.setProgress(computeVolumeLevel(ev.getY()));
                return true;

            case MotionEvent.ACTION_UP:
                int i = computeVolumeLevel(ev.getY());
                mVolumeBar.setProgress(i);
                mVolumeHelper.setLevel(i);
                return true;

            // Cancel and other actions return false, so onTouchEvent passes them to the superclass
            // and no level is committed.
            case MotionEvent.ACTION_CANCEL:
                break;

            default:
                break;
        }

        return false;
    }

    /**
     * EN: 滚轮处理音量<br>
     * @param increase 增/减
     * @param reset 重置
     */
    public void changeVolume(boolean increase, boolean reset) {
        // reset mutes rather than restoring a level; every branch ends by showing the bar.
        if (reset) {
            mVolumeHelper.muteVolume();
        } else {
            if (increase) {
                mVolumeHelper.increaseVolume();
            } else {
                mVolumeHelper.decreaseVolume();
            }
        }
        show();
    }

    public void hide() {
        mHandler.removeMessages(MSG_VOLUME_HIDE);
        this.setVisibility(View.GONE);
    }
    
    public boolean isUseSystemVolume() {
        return mIsUseSystemVolume;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // D-pad up and down are rewritten as volume up and volume down key-downs so that the
        // helper treats them as volume keys; other keys reach it unchanged. The bar is shown only
        // when the helper handles the key.
        switch (event.getKeyCode()) {
            case KeyEvent.KEYCODE_DPAD_UP:
                // 音量+
                event = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP);
                break;

            case KeyEvent.KEYCODE_DPAD_DOWN:
                // 音量-
                event = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN);
                break;

            default:
                break;
        }
        boolean handed = mVolumeHelper.handleKey(event);
        if (handed) {
            
            show();
        }
        return handed;

    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        boolean handed = false;
        int code = event.getKeyCode();
        // Key-up never reaches the helper; it reports handled when the key, after the same D-pad
        // remapping, is a volume key, so the matching up event is consumed.
        switch (code) {
            case KeyEvent.KEYCODE_DPAD_UP:
                event = new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_VOLUME_UP);
                handed = VolumeHelper.isVolumeKey(event);
                break;

            case KeyEvent.KEYCODE_DPAD_DOWN:
                event = new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_VOLUME_DOWN);
                handed = VolumeHelper.isVolumeKey(event);
                break;

            default:
                handed = VolumeHelper.isVolumeKey(event);
                break;
        }
        return handed;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (trackVolumeTouch(ev)) {
            show();
            return true;
        }
        return super.onTouchEvent(ev);
    }

    @Override
    public void onUpdateUI() {
        updateProgressBar();
    }

    /**
     * 刷新音量
     */
    public void refreshVolumeLevel() {
        // Builds a new helper on each call, registers this view as its listener, and sets the bar
        // maximum from it before drawing.
        mVolumeHelper = new VolumeHelper(getContext());
        mVolumeHelper.setListener(this);
        mVolumeBar.setMax(mVolumeHelper.getMaxLevel());
        updateProgressBar();
    }

    public void show() {
        // Each call restarts the timer, so the bar hides 5 s after the last interaction.
        mHandler.removeMessages(MSG_VOLUME_HIDE);
        setVisibility(View.VISIBLE);
        mHandler.sendEmptyMessageDelayed(MSG_VOLUME_HIDE,
                DELAY_HIDE);
    }

    /**
     * 更新ui
     */
    public void updateProgressBar() {
        // Refreshes the helper's level before reading it; the icon shows mute whenever the helper
        // reports muted.
        mVolumeHelper.refreshLevel();
        if (null != mVolumeBar) {
            mVolumeBar.setProgress(mVolumeHelper.getCurrentLevel());
        }
        if (mVolumeHelper.isMuted()) {
            mVolumeIcon.setImageResource(R.drawable.volume_mute_icon);
        } else {
            mVolumeIcon.setImageResource(R.drawable.volume_voice_icon);
        }
    }

}
