/*
 * Draws the bottom bar of a video player's control layer: a seek bar, position and duration
 * labels, and a play-state icon with a background icon used for cross-fades.
 * initVideoProgressSeekBar sets the seek bar's range in milliseconds, and the key handlers forward
 * all key events to the seek bar after choosing a step size. onVideoPlay, onVideoPause and
 * onVideoSeek record the state and cross-fade the icons by fading mPlayStateBackView in and
 * mPlayStateView out. When the bar is hidden, they first show it and attach the listener to the
 * slide-in animation instead. The setVisibility override plays the in and out animations, and
 * release drops the handler, images and child views.
 */
package com.alvilin.videoplayer.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.support.constraint.ConstraintLayout;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.alvilin.base.R;
import com.alvilin.base.util.DateTimeUtil;
import com.alvilin.common.imageloader.ImageLoaderManager;
import com.alvilin.common.imageloader.ImageRequest;
import com.alvilin.livevideo.util.RateLimiter;
import com.alvilin.ui.widget.ScaleLayoutParamsConstrainLayout;

/**
 * 控制层底部布局文件
 */
@SuppressLint("ClickableViewAccessibility")
public class BottomView extends ScaleLayoutParamsConstrainLayout implements View.OnTouchListener {
    public static final String TAG = "BottomView";
    private static final int MSG_REFRESH_STATE_ICON = 1;
    private static final int STATE_PLAY = 1;
    private static final int STATE_PAUSE = 2;

    private static final int ONE_SECOND = 1000;
    /**
     * Step sizes in milliseconds: LOW_LEVEL is 10 × 1000 = 10000 (10 s) and HIGH_LEVEL is 6 ×
     * 10000 = 60000 (one minute).
     */
    private static final int LOW_LEVEL = 10 * ONE_SECOND;
    private static final int HIGH_LEVEL = 6 * LOW_LEVEL;
    /**
     * API level 24; setBufferingPercentage updates the secondary progress only below this level.
     */
    private static final int VERSION_CODES_N = 24;

    private static final int DURATION_VIEW_HIDE_OFFSET = 20;
    private ProgressSeekBar mProgressSeekBar;

    private TextView mVideoPosition;

    private TextView mVideoDuration;

    private Animation mAnimIn;

    private Animation mAnimOut;

    private Animation mAlphaIn;

    private Animation mAlphaOut;

    private boolean mIsInit = false;

    private ImageView mPlayStateView;

    private long mDuration;

    /**
     * The last value passed to setVideoSeekbarCurrent. Key presses that move the seek bar on their
     * own do not update it.
     */
    private long mCurrentProgress;

    private View.OnClickListener mClickListener;

    Handler mTaskHandler;

    boolean mSeekAnimaStarted = false;

    /**
     * Starts as STATE_PLAY. onVideoPause and onVideoPlay switch it, and refreshStateIcon reads it.
     */
    private int mCurrentState = STATE_PLAY;

    ImageView mPlayStateBackView;
    
    TopView mTopView;
 
    /**
     * Holds the drawable last shown through setCurrentStateDrawable, and -1 before any.
     * onVideoSeek compares it with the seek icon to skip a repeat animation.
     */
    private int mCurrentDrawableId = -1;
    
    private RateLimiter event = null; 

    public BottomView(Context context) {
        super(context);
    }

    public BottomView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    
    /**
     * Lines up the vertical centre of the seek bar with that of the play-state icon by moving the
     * seek bar's bottom margin by the difference. For example, an icon centre of 50 and a seek bar
     * centre of 56 add 6 to bottomMargin. Once the centres match, the difference is 0 and no new
     * params are set, so the layout pass does not request itself again.
     */
    private void adjustProgressBarPosition() {
        try {
            if ((mPlayStateView == null)||(mProgressSeekBar == null)) {
                return;
            }
            
            int playStateMiddleValue = (mPlayStateView.getBottom() + mPlayStateView.getTop()) / 2;
            int progressMiddleValue = (mProgressSeekBar.getBottom() + mProgressSeekBar.getTop()) / 2;

            int adjustValue = progressMiddleValue - playStateMiddleValue;
            if (adjustValue != 0) {
                ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) mProgressSeekBar.getLayoutParams();
                params.bottomMargin += adjustValue;
                mProgressSeekBar.setLayoutParams(params);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The handler uses the main looper, so its messages run on the UI thread whichever thread
     * calls this.
     */
    private void createHandler() {
        if (mTaskHandler == null) {
            mTaskHandler = new BottomViewHandler(BottomView.this, Looper.getMainLooper());
        }
    }

    private void initAnimation() {
        Context context = getContext();
        mAnimIn = AnimationUtils.loadAnimation(context, R.anim.bottom_inwindow);
        mAnimOut = AnimationUtils.loadAnimation(context, R.anim.bottom_outwindow);
        mAlphaIn = AnimationUtils.loadAnimation(context, R.anim.alpha_from_0_to_1);
        mAlphaOut = AnimationUtils.loadAnimation(context, R.anim.alpha_from_1_to_0);
    } 

    /**
     * Chooses the pause or play drawable from mCurrentState. Any other state value leaves the icon
     * unchanged.
     */
    final void refreshStateIcon() {
        if (mCurrentState == STATE_PAUSE) {
            setCurrentStateDrawable(R.drawable.state_pause);
        } else if (mCurrentState == STATE_PLAY) {
            setCurrentStateDrawable(R.drawable.state_play);
        }
    }

    /**
     * Chooses the seek step for the coming key press. When the rate limiter's tryAcquire succeeds
     * the step is HIGH_LEVEL (60000), otherwise LOW_LEVEL (10000). The limiter is created on the
     * first seek key.
     */
    private void seekSpeedLevel() {
        if (event == null) {
            event = new RateLimiter(5, 300);
        }
        int increment = LOW_LEVEL;
        boolean highLevel = event.tryAcquire();
        if (highLevel) {
            increment = HIGH_LEVEL;
        }
        setKeyProgressIncrement(increment);
    }

    /**
     * Removes any pending message with the same code before posting, so repeated calls push the
     * delivery back instead of queueing copies. Nothing is sent after release has cleared the
     * handler.
     */
    private void sendMessage(int code, int delay) {
        if (mTaskHandler != null) {
            mTaskHandler.removeMessages(code);
            mTaskHandler.sendEmptyMessageDelayed(code, delay);
        }
    }

    final void setCurrentStateDrawable(int resId) {
        mCurrentDrawableId = resId;
        ImageRequest.Builder builder = new ImageRequest.Builder();
        builder.setImageResource(resId);
        builder.setScaleMode(1);
        ImageLoaderManager.getInstance().displayImage(getContext(), mPlayStateView, builder.build());
    }

    private void setDefaultIncrement() {
        mProgressSeekBar.setKeyProgressIncrement(LOW_LEVEL);
    }

    private void setSeekbarMax(int max) {
        mProgressSeekBar.setMax(max);
    }

    private void setVideoDurationTime(long duration) {
        mDuration = duration;
        
        // The cast applies to duration before the division, so 125000 ms becomes 125 seconds for
        // the formatter. mDuration is stored even when the formatted text is empty.
        String time = DateTimeUtil.getTimeFormatString((int) duration / (ONE_SECOND));
        if (time == null || "".equals(time)) {
            return;
        }
        mVideoDuration.setText(String.format("/%s", time));
    }

    private void startInAnimation() {
        startAnimation(mAnimIn);
    }

    private void startOutAnimation() {
        startAnimation(mAnimOut);
    }

    final void startPauseAnima() {
        mPlayStateBackView.setImageResource(R.drawable.state_pause);
        mPlayStateBackView.setVisibility(View.VISIBLE);
        mPlayStateBackView.startAnimation(mAlphaIn);
        mPlayStateView.startAnimation(mAlphaOut);
    }

    /**
     * Does nothing while mSeekAnimaStarted is set. This method never sets the flag itself.
     */
    final void startSeekAnima(int resId) {
        if (mSeekAnimaStarted) {
            return;
        }
        mPlayStateBackView.setImageResource(resId);
        mPlayStateBackView.setVisibility(View.VISIBLE);
        mPlayStateBackView.startAnimation(mAlphaIn);
        mPlayStateView.startAnimation(mAlphaOut);
    }

    public int getCurrentProgress() {
        // Gives progress as a whole percentage of the max, for example 30000 of 120000 gives 25.
        // It relies on initVideoProgressSeekBar having set a positive max.
        return mProgressSeekBar.getProgress() * 100 / getSeekbarMax();
    }

    public int getProgress() {
        return (int) mCurrentProgress;
    }

    public int getSeekbarMax() {
        return mProgressSeekBar.getMax();
    }

    /**
     * A start position outside 0..endPosition is reset to 0, so (150000, 120000) starts at 0. A
     * non-positive end gives an empty bar with max 0 and leaves the key step unchanged.
     */
    public void initVideoProgressSeekBar(int currentPosition, int endPosition) {
        if (currentPosition > endPosition ||currentPosition < 0) {
            currentPosition = 0;
        }

        setVideoDurationTime(endPosition);
        if (endPosition > 0) {
            setSeekbarMax(endPosition);
            setVideoSeekbarCurrent(currentPosition);
            setDefaultIncrement();
        } else {
            setSeekbarMax(0);
            setVideoSeekbarCurrent(0);
        } 
        mIsInit = true;
    }

    public boolean isInit() {
        return mIsInit;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        createHandler();
        initAnimation();
        mProgressSeekBar = (ProgressSeekBar) findViewById(R.id.mediacontroller_progress);
        mVideoPosition = (TextView) findViewById(R.id.duration);
        mVideoDuration = (TextView) findViewById(R.id.total_time);
        mPlayStateView = (ImageView) findViewById(R.id.play_state);
        mPlayStateBackView = (ImageView) findViewById(R.id.play_state_background);
        setCurrentStateDrawable(R.drawable.state_play);
        setOnTouchListener(this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT || keyCode == KeyEvent.KEYCODE_DPAD_RIGHT
                || keyCode == KeyEvent.KEYCODE_MEDIA_REWIND
                || keyCode == KeyEvent.KEYCODE_MEDIA_FAST_FORWARD) {
            seekSpeedLevel();
        }
        return mProgressSeekBar.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        return mProgressSeekBar.onKeyUp(keyCode, event);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        adjustProgressBarPosition();
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        if (event == null || mClickListener == null) {
            return false;
        }

        float x = 0;
        float y = 0;
 
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                x = event.getX();
                y = event.getY();

                if (x <= mPlayStateView.getRight() && x >= mPlayStateView.getLeft()
                        && y >= mPlayStateView.getTop()) {
                    mClickListener.onClick(mPlayStateView);
                    return true;
                }
                return false;

            default:
                break;
        }

        return true;
    }

    /**
     * When hidden, the pause listener is attached to the slide-in animation before
     * setVisibility(VISIBLE) starts it. Otherwise the listener is cleared and the cross-fade
     * starts right away. mAlphaIn gets its pause listener in both cases.
     */
    public void onVideoPause() {
        mCurrentState = STATE_PAUSE;
        mAlphaIn.setAnimationListener(new PauseAlphaListener(this));
        if (getVisibility() != View.VISIBLE) {
            mAnimIn.setAnimationListener(new PauseAnimListener(this));
            setVisibility(View.VISIBLE);
            if (mTopView != null) {
                mTopView.setVisibility(View.VISIBLE);
            }
        } else {
            mAnimIn.setAnimationListener(null);
            startPauseAnima();
        }
    }

    /**
     * Fades in the play drawable on the background icon over the current icon. mAnimIn's listener
     * is cleared so a later slide-in does not replay an older pause or seek action.
     */
    public void onVideoPlay() {
        mCurrentState = STATE_PLAY;
        ImageRequest.Builder builder = new ImageRequest.Builder();
        builder.setImageResource(R.drawable.state_play);
        builder.setScaleMode(1);
        ImageLoaderManager.getInstance().displayImage(getContext(), mPlayStateBackView, builder.build());
        mPlayStateBackView.setVisibility(View.VISIBLE);
        mAlphaIn.setAnimationListener(new PlayAlphaListener(this));
        mAnimIn.setAnimationListener(null);
        mPlayStateBackView.startAnimation(mAlphaIn);
        mPlayStateView.startAnimation(mAlphaOut);
    }

    public void onVideoSeek(boolean fastForward) {
        int resId = R.drawable.state_seek_back;
        if (fastForward) {
            resId = R.drawable.state_seek_forward;
        }

        // If the seek icon is already showing, only the delayed refresh message is posted again, 2
        // seconds ahead. Holding a seek key therefore keeps pushing the refresh back.
        if (mCurrentDrawableId == resId) {
            sendMessage(MSG_REFRESH_STATE_ICON, 2 * ONE_SECOND);
            return;
        }
        
        mAlphaIn.setAnimationListener(new SeekAlphaListener(this, resId));

        if (getVisibility() != View.VISIBLE) {
            mAnimIn.setAnimationListener(new SeekAnimationListener(this, resId));
            setVisibility(View.VISIBLE);
            if (mTopView != null) {
                mTopView.setVisibility(View.VISIBLE);
            }
        } else {
            mAnimIn.setAnimationListener(null);
            startSeekAnima(resId);
        }
    }

    /**
     * Clears all pending handler work and child references. After this, methods that touch the
     * seek bar cannot be used, and the handler is not created again.
     */
    public void release() {
        if (mTaskHandler != null) {
            mTaskHandler.removeCallbacksAndMessages(null);
            mTaskHandler = null;
        }
        if (mPlayStateView !=  null) {
            mPlayStateView.setImageDrawable(null);
        }
        if (mPlayStateBackView != null) {
            mPlayStateBackView.setImageDrawable(null);
        }
        if (mTopView != null) {
            mTopView.release();
            mTopView = null;
        }

        if (mProgressSeekBar != null) {
            mProgressSeekBar.release();
            mProgressSeekBar = null;
         }
         
        setBackgroundDrawable(null);
    }

    /**
     * Leaves mDuration as it is, so the position label shows the formatted zero when a duration
     * was set earlier and is blank otherwise.
     */
    public void reset() {
        mIsInit = false;
        setVideoSeekbarCurrent(0);
        setVideoPositionTime(0);
        setBufferingPercentage(0);
    }

    public void setBufferingPercentage(int percent) {
        if (Build.VERSION.SDK_INT < VERSION_CODES_N) {
            // Scales the percent to the seek bar's range, for example 50 percent of 120000 gives
            // 60000.
            mProgressSeekBar.setSecondaryProgress(getSeekbarMax() * percent / 100);
        }
    }
    
    public void setClickListener(View.OnClickListener listener) {
        mPlayStateView.setOnClickListener(listener);
        mClickListener = listener;
    }

    public void setKeyProgressIncrement(int increment) {
        mProgressSeekBar.setKeyProgressIncrement(increment);
    }

    public void setOnSeekBarChangeListener(SeekBar.OnSeekBarChangeListener listener) {
        mProgressSeekBar.setOnSeekBarChangeListener(listener);
    }

    public void setTopView(TopView view) {
        mTopView = view;
    }
    
    /**
     * Milliseconds are divided down to whole seconds, so 65000 becomes 65. A position of 0 or less
     * shows zero only once a duration is known.
     */
    public void setVideoPositionTime(int position) {
        String time;
        if (position > 0) {
            time = DateTimeUtil.getTimeFormatString(position / (ONE_SECOND));
        } else if (mDuration > 0) {
            time = DateTimeUtil.getTimeFormatString(0);
        } else {
            time = "";
        }
        mVideoPosition.setText(time);
    }

    /**
     * Negative values are ignored, so both the cached progress and the seek bar keep their last
     * value.
     */
    public void setVideoSeekbarCurrent(int current) {
        if (current >= 0) {
            mCurrentProgress = current;
            mProgressSeekBar.setProgress(current);
        }
    }

    @Override
    public void setVisibility(int visibility) {
        // The out animation runs only when the bar is actually on screen and is being hidden. The
        // in animation starts after the view becomes visible.
        if (isShown() && (visibility == View.INVISIBLE || visibility == View.GONE)) {
            startOutAnimation();
        }
        super.setVisibility(visibility);
        if (visibility == View.VISIBLE) {
            startInAnimation();
        }
    }

    /**
     * Changes visibility without either animation, and without the listener attached to mAnimIn
     * running.
     */
    public void setVisibilityWithoutAnimation(int visibility) {
        super.setVisibility(visibility);
    }

}
