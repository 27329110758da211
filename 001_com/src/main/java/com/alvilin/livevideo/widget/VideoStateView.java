/*
 * Draws the status overlay that sits on top of a video: a centre icon and caption for pause or
 * replay, a cover image, a progress bar, a corner badge, a trial label and a bottom notice. A
 * caller drives it by passing a mode to onPlayStateChange, and that mode decides which child views
 * are visible. Focus and click events on the video_cover child come back into onFocusChange and
 * onClick. Both of these check the same mode before they show or hide the bottom notice or forward
 * the click. Child views are bound in onFinishInflate, so most methods need the layout to be
 * inflated first.
 */
package com.alvilin.livevideo.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.alvilin.base.util.LogUtil;
import com.alvilin.livevideo.R;
import com.alvilin.common.imageloader.ImageLoaderManager;
import com.alvilin.launcher.newui.widiget.GradientTextView;
import com.alvilin.common.widget.ScaleLayoutParamsLinearLayout;

public class VideoStateView extends ScaleLayoutParamsLinearLayout implements View.OnFocusChangeListener, View.OnClickListener {
    private static final String TAG = "VideoStateView";

    /**
     * Mode values passed to onPlayStateChange. Modes 4, 7 and 8 make up the wait-to-pay group that
     * isWaitToPay tests.
     */
    public static final int MODEL_FULL_SCREEN = 0;
    public static final int MODEL_PLAYING = 1;
    public static final int MODEL_PAUSED = 2;
    public static final int MODEL_FINISHED = 3;
    public static final int MODEL_BUY_TIP_QEYY = 4;
    public static final int MODEL_BUY_CANCEL = 5;
    public static final int MODEL_HIDE_BOTTOM_NOTICE = 6;

    public static final int MODEL_TVOD_VOUCHER_TIP_QEYY = 7;

    public static final int MODEL_TVOD_PAY_TIP_QEYY = 8;
    
    /**
     * Starts as PLAYING, so focusing the cover can show the notice before any mode is set, as long
     * as the program is ready.
     */
    private int mCurrentMode = MODEL_PLAYING;
    private View mCenterView;
    private ImageView mCenterIcon;
    private TextView mCenterText; // 状态提示语
    private ImageView mRightTopIcon; //右上角角标
    private ImageView mCoverBgView; //封面
    private ProgressBar mProgressBar; //进度条

    Animation mAnimIn, mAnimOut;
    View mBottomNotice; //底部提示view
    /**
     * Holds the last show or hide request even when no task is posted, for example when the
     * program is not ready yet.
     */
    boolean mShow = false;
    TextView mBottomNoticeText;
    private View mVideoCover; //封面
    private View.OnClickListener mCoverViewOnClickListener;
    private GradientTextView mTryText;
    /**
     * Gates showing the notice; set through setProgramReady and cleared by reset.
     */
    private boolean mProgramReady = false; // 节目准备过了

    public VideoStateView(Context context) {
        super(context);
        initAnimation(context);
    }

    public VideoStateView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAnimation(context);
    }

    public VideoStateView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initAnimation(context);
    }

    private void initAnimation(Context context){
        mAnimIn = AnimationUtils.loadAnimation(context, R.anim.notice_anim_in);
        mAnimOut = AnimationUtils.loadAnimation(context, R.anim.notice_anim_out);
    }
    private boolean isWaitToPay() {
        return mCurrentMode == MODEL_BUY_TIP_QEYY
                || mCurrentMode == MODEL_TVOD_VOUCHER_TIP_QEYY
                || mCurrentMode == MODEL_TVOD_PAY_TIP_QEYY;
    }

    /**
     * Posting defers the show or hide until after the current event. A show request with
     * mProgramReady false, or in touch mode, only updates mShow. A hide request posts a task only
     * when the notice is currently VISIBLE.
     */
    private void showBottomNotice(boolean show) {
        mShow = show;
        if (show && mProgramReady && !isInTouchMode()) {
            post(new BottomNoticeTask(this));
        } else if (!show && mBottomNotice.getVisibility() == VISIBLE) {
            post(new BottomNoticeHideTask(this));
        }
    }

    /**
     * Returns -1 before inflation. Before the first layout pass it returns 0.
     */
    public int getVideoCoverHeight() {
        if (mVideoCover != null) {
            return mVideoCover.getHeight();
        }
        return -1;
    }
    public int getVideoCoverWidth() {
        if (mVideoCover != null) {
            return mVideoCover.getWidth();
        }
        return -1;
    }

    public void hideCenterView() {
        mCoverBgView.setVisibility(INVISIBLE); //封面隐藏
        mCenterView.setVisibility(View.INVISIBLE); //播放状态隐藏
    }

    /**
     * Order matters here. BUY_CANCEL swallows the click. The pay-tip modes forward it without
     * touching the notice. Any other mode updates the notice first and then forwards the click.
     * For example, PAUSED calls showBottomNotice(true), while FINISHED calls
     * showBottomNotice(false).
     */
    @Override
    public void onClick(View v) {
        if (mCurrentMode == MODEL_BUY_CANCEL) {
            return;
        }
        if (isWaitToPay()) {
            if (mCoverViewOnClickListener != null) {
                mCoverViewOnClickListener.onClick(v);
            }
            return;
        }
        showBottomNotice(mCurrentMode != MODEL_FINISHED && mCurrentMode != MODEL_HIDE_BOTTOM_NOTICE);
        if (mCoverViewOnClickListener != null) {
            mCoverViewOnClickListener.onClick(v);
        }
    }

    /**
     * The layout must contain video_cover, because its listeners are set without a null check.
     * Those listeners route its focus and click events back into this view.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mCenterView = findViewById(R.id.center_view);
        mCenterIcon = (ImageView) findViewById(R.id.img_center);
        mCenterText = (TextView) findViewById(R.id.tv_center);
        mRightTopIcon = (ImageView) findViewById(R.id.img_right_top);
        mCoverBgView = (ImageView) findViewById(R.id.img_bg);
        mProgressBar = (ProgressBar) findViewById(R.id.progressBar);
        mBottomNotice = findViewById(R.id.rl_bottom_notice);
        mBottomNoticeText = (TextView) findViewById(R.id.tv_bottom_notice);

        mVideoCover = findViewById(R.id.video_cover);
        mTryText = (GradientTextView) findViewById(R.id.tv_try);

        mVideoCover.setOnFocusChangeListener(this);
        mVideoCover.setOnClickListener(this);
    }

    /**
     * Gaining focus shows the notice and losing focus hides it, except in the pay-tip, BUY_CANCEL,
     * FINISHED and HIDE_BOTTOM_NOTICE modes, where focus changes are ignored.
     */
    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (isWaitToPay()) {
            return;
        }
        if (mCurrentMode == MODEL_BUY_CANCEL || mCurrentMode == MODEL_FINISHED || mCurrentMode == MODEL_HIDE_BOTTOM_NOTICE) {
            return;
        }
        showBottomNotice(hasFocus);
    }

    /**
     * The mode is stored before the switch so that later focus and click checks see it. A value
     * outside 0 to 8 is stored but changes no view. bringToFront raises this overlay above its
     * siblings in the parent.
     */
    public void onPlayStateChange(int currentState) {
        Log.v(TAG, "onPlayStateChange() set model: " + currentState);
        mCurrentMode = currentState;
        switch (mCurrentMode) {
            case MODEL_FULL_SCREEN:
                mCenterView.setVisibility(INVISIBLE);
                break;

            case MODEL_PLAYING:
                bringToFront();
                hideCenterView();
                break;

            case MODEL_PAUSED:
                bringToFront();
                showPause();
                break;
            // Shows the default cover with a replay icon and caption, resets and hides the
            // progress bar, and hides the notice.
            case MODEL_FINISHED:
                bringToFront();
                ImageLoaderManager.getInstance().displayResourceImage(getContext(), mCoverBgView, R.drawable.video_piccover_l);//设置封面
                mCoverBgView.setVisibility(VISIBLE); //封面显示
                mCenterIcon.setImageResource(R.drawable.btn_live_refresh);
                mCenterText.setText(getResources().getText(R.string.btn_replay));
                mCenterView.setVisibility(VISIBLE); //播放状态显示
                mProgressBar.setProgress(0);
                mProgressBar.setVisibility(INVISIBLE);
                showBottomNotice(false);
                break;
            // These three pay-tip cases differ only in the cover drawable they show.
            case MODEL_BUY_TIP_QEYY:
                bringToFront();
                mCenterView.setVisibility(INVISIBLE);
                mProgressBar.setVisibility(INVISIBLE); //进度
                mCoverBgView.setImageResource(R.drawable.vipcover2);
                mCoverBgView.setVisibility(VISIBLE); //封面显示
                break;
            case MODEL_TVOD_VOUCHER_TIP_QEYY:
                bringToFront();
                mCenterView.setVisibility(INVISIBLE);
                mProgressBar.setVisibility(INVISIBLE); //进度
                mCoverBgView.setImageResource(R.drawable.user_back);
                mCoverBgView.setVisibility(VISIBLE); //封面显示
                break;
            case MODEL_TVOD_PAY_TIP_QEYY:
                bringToFront();
                mCenterView.setVisibility(INVISIBLE);
                mProgressBar.setVisibility(INVISIBLE); //进度
                mCoverBgView.setImageResource(R.drawable.user_back);
                mCoverBgView.setVisibility(VISIBLE); //封面显示
                break;
            // Only the cover is hidden; the centre view keeps whatever state it had.
            case MODEL_BUY_CANCEL:
                mCoverBgView.setVisibility(INVISIBLE); //封面隐藏
                break;
            case MODEL_HIDE_BOTTOM_NOTICE:
                showBottomNotice(false);
                break;
            default:
        }
    }

    /**
     * Progress is a percentage computed in integer arithmetic. For example, position 30000 with
     * duration 120000 gives 3000000 / 120000 = 30. A negative result is raised to 0. When duration
     * is 0 or less, the bar is hidden instead.
     */
    public void onPositionChanged(int position, int duration) {
        if (duration > 0) {
            int progress = position * 100 / duration;
            if (progress < 0) {
                progress = 0;
            }
            mProgressBar.setProgress(progress);
            mProgressBar.setVisibility(View.VISIBLE);
        } else {
            mProgressBar.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Outside full screen, this reads the focused view of the whole window. When focus sits on an
     * InfoControlBtn, the upgrade icon or the menu bar, it points the cover's right-key target at
     * that control so that pressing right from the cover leads there.
     */
    @Override
    public void requestChildFocus(View child, View focused) {
        View focus = getRootView().findFocus();
        if (focus != null && mCurrentMode != MODEL_FULL_SCREEN) {
            int id = focus.getId();
            // update videocover nextFocusRightId
            if (focus instanceof InfoControlBtn) {
                mVideoCover.setNextFocusRightId(R.id.info_control_view);
            } else if (id == R.id.upgrade_icon || id == R.id.frame_bar_menu) {
                mVideoCover.setNextFocusRightId(id);
            }
        }
        super.requestChildFocus(child, focused);
    }

    /**
     * Switching to HIDE_BOTTOM_NOTICE and clearing mProgramReady stops focus and clicks from
     * showing the notice until a new mode and readiness are set. The whole overlay is then hidden.
     */
    public void reset() {
        mProgramReady = false;
        mCurrentMode = MODEL_HIDE_BOTTOM_NOTICE;
        mProgressBar.setProgress(0);
        mProgressBar.setVisibility(INVISIBLE);
        setVisibility(View.INVISIBLE);
    }

    /**
     * A resId of -1 removes the badge from layout with GONE instead of loading an image.
     */
    public void setCornerRes(int resId) {
        LogUtil.d(TAG, "setCornerRes: " + resId + (resId == R.drawable.program_corner_according_label));
        if (resId == -1) {
            mRightTopIcon.setVisibility(GONE);
        } else {
            mRightTopIcon.setVisibility(VISIBLE);
            mRightTopIcon.setImageResource(resId);
        }
    }

    public void setCoverViewOnClickListener(View.OnClickListener listener) {
        mCoverViewOnClickListener = listener;
    }

    public void setProgramReady(boolean ready) {
        this.mProgramReady = ready;
    }

    public void setTryState(boolean show) {
        mTryText.setVisibility(show ? VISIBLE : GONE);
    }

    /**
     * Only the centre view changes here; the cover and the progress bar keep their current state.
     */
    public void showPause() {
        mCenterIcon.setImageResource(R.drawable.btn_live_telcontrols_pause);
        mCenterText.setText(getResources().getText(R.string.click_to_play));
        mCenterView.setVisibility(View.VISIBLE);
    }

}
