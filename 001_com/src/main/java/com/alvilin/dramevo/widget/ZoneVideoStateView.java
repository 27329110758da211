/*
 * Overlay for zone video playback that shows a progress bar, a centered pause notice and a bottom
 * notice prompting program selection. The player calls onPositionChanged, onRatioChange, showPause
 * and showBottomNotice. reset clears readiness and hides the overlay, and setProgramReady gates
 * the bottom notice. Views are found in onFinishInflate while the two zoom animations load in
 * every constructor, so all methods assume inflation has finished.
 */
package com.alvilin.dramevo.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.alvilin.livevideo.R;
import com.alvilin.ui.widget.ScaleLayoutParamsRelativeLayout;

/**
 * 专区视频播放界面提示层
 *
 */

public class ZoneVideoStateView extends ScaleLayoutParamsRelativeLayout{
    private static final String TAG = "ZoneVideoStateView";

    private View mCenterView;
    private ImageView mCenterIcon;
    private TextView mCenterText;
    private ProgressBar mProgressBar;
    private View mBottomNotice;
    private TextView mBottomNoticeText;
    private Animation mAnimIn;
    private Animation mAnimOut;
    /**
     * The bottom notice can be shown only while this is true; reset sets it back to false.
     */
    private boolean mProgramReady = false;
    private boolean mIsFullScreen;

    public ZoneVideoStateView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initAnimation(context);
    }

    public ZoneVideoStateView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAnimation(context);
    }

    public ZoneVideoStateView(Context context) {
        super(context);
        initAnimation(context);
    }

    private void initAnimation(Context context) {
        mAnimIn = AnimationUtils.loadAnimation(context, R.anim.menu_zoom_in);
        mAnimOut = AnimationUtils.loadAnimation(context, R.anim.menu_zoom_out);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        mCenterView = findViewById(R.id.center_notice);
        mCenterIcon = (ImageView) findViewById(R.id.center_notice_icon);
        mCenterText = (TextView) findViewById(R.id.center_notice_text);
        mProgressBar = (ProgressBar) findViewById(R.id.program_progress_bar);
        mBottomNotice = findViewById(R.id.bottom_notice);
        mBottomNoticeText = (TextView) findViewById(R.id.bottom_notice_text);
    }

    public void onPositionChanged(int position, int duration){
        // A position above 0 with a duration at least as large also means the duration is above 0,
        // so the division cannot be by zero. At 30000 of 120000 the bar shows 25. A zero position,
        // or one past the duration, hides the bar. position * 100 must fit in an int.
        if (duration >= position && position > 0) {
            int progress = position * 100 / duration;;

            mProgressBar.setProgress(progress);
            mProgressBar.setVisibility(View.VISIBLE);
        } else {
            mProgressBar.setVisibility(View.INVISIBLE);
        }
    }

    public void onRatioChange(boolean isFullScreen) {
        mIsFullScreen = isFullScreen;
        // Full screen hides the whole overlay on a clear background. Windowed mode shows it on the
        // menu background and hides the center notice.
        if (isFullScreen) {
            setVisibility(View.INVISIBLE);
            setBackgroundResource(android.R.color.transparent);
        } else {
            setVisibility(View.VISIBLE);
            setBackgroundResource(R.drawable.temp_video_menu_bg);
            mCenterView.setVisibility(View.INVISIBLE);
        }
    }

    public void reset() {
        mProgramReady = false;
        mProgressBar.setProgress(0);
        mProgressBar.setVisibility(View.INVISIBLE);
        setVisibility(View.INVISIBLE);
    }

    public void setProgramReady(boolean programReady) {
        mProgramReady = programReady;
    }

    public void showBottomNotice(boolean show) {
        // A show request made before the program is ready takes the hide path. Hiding runs the out
        // animation only while the notice is visible, so repeated hide calls do nothing.
        if (show && mProgramReady) {
            mBottomNoticeText.setText(R.string.switch_to_select_program);
            mBottomNotice.setVisibility(View.VISIBLE);
            mBottomNotice.startAnimation(mAnimIn);
        } else if (mBottomNotice.getVisibility() == View.VISIBLE){
            mBottomNotice.startAnimation(mAnimOut);
            mBottomNotice.setVisibility(View.INVISIBLE);
        }
    }

    public void showPause(boolean pause) {
        // Pausing sets the not-playing icon and pause text before revealing the center notice;
        // resuming only hides it.
        if (pause) {
            mCenterIcon.setImageResource(R.drawable.temp_not_play_icon);
            mCenterText.setText(getResources().getText(R.string.pause_tip));
            mCenterView.setVisibility(View.VISIBLE);
        } else {
            mCenterView.setVisibility(View.INVISIBLE);
        }
    }
}
