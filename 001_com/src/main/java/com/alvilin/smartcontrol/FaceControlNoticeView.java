/*
 * Shows a notice banner that slides in from the right, stays for about three seconds and slides
 * out again. countDown makes a fresh CancelHandler and starts the slide-in. When that animation
 * starts, onAnimationStart queues a cancel message three seconds out and marks the view as
 * counting. That message, or an earlier direct call, runs cancelCountDown, which starts the
 * slide-out and drops the handler. setNoticeType picks the text and background for a play or stop
 * notice, and it and the animations both need onFinishInflate to have run first.
 */
package com.alvilin.smartcontrol;

import com.alvilin.livevideo.R;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.alvilin.ui.widget.ScaleLayoutParamsRelativeLayout;
import com.alvilin.ui.widget.ScaleTextView;

public class FaceControlNoticeView extends ScaleLayoutParamsRelativeLayout implements Animation.AnimationListener {
    private static final int MSG_CANCLE_VIEW = 291;
    private static final int MSG_SHOW_BOOM = 292;
    private static final int ONE_SECOND = 1000;
    private static final String TAG = "FaceControlNoticeView";
    private static final int THREE_SECOND = 3000;
    public static final int TYPE_NOTICE_PLAY = 1;
    public static final int TYPE_NOTICE_STOP = 2;
    private boolean mIsCounting;
    /**
     * Created on the constructing thread, so its messages run on that thread's Looper. countDown
     * replaces it and cancelCountDown sets it to null.
     */
    private Handler mHandler = new CancelHandler();
    private Animation mRightInAnim;
    private Animation mRightOutAnim;
    private ScaleTextView mScoreText;

    private class CancelHandler extends Handler {
        private CancelHandler() {
        }

        @Override // android.os.Handler
        public void handleMessage(Message msg) {
            // Only the cancel message is handled; any other what value is ignored.
            if (msg.what == FaceControlNoticeView.MSG_CANCLE_VIEW) {
                FaceControlNoticeView.this.cancelCountDown();
            }
        }
    }

    public FaceControlNoticeView(Context context) {
        super(context);
    }

    public FaceControlNoticeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public boolean isCounting() {
        return this.mIsCounting;
    }

    /**
     * Acts only while a handler exists, so a second call after the view is dismissed does nothing.
     * Otherwise the pending cancel message is removed, the slide-out starts, and the handler is
     * dropped until the next countDown.
     */
    public void cancelCountDown() {
        this.mIsCounting = false;
        Handler handler = this.mHandler;
        if (handler != null) {
            handler.removeMessages(MSG_CANCLE_VIEW);
            startAnimation(this.mRightOutAnim);
            this.mHandler = null;
        }
    }

    /**
     * A new handler is needed here because cancelCountDown leaves the field null.
     */
    public void countDown() {
        this.mHandler = new CancelHandler();
        setVisibility(View.VISIBLE);
        startAnimation(this.mRightInAnim);
    }

    @Override // android.view.animation.Animation.AnimationListener
    public void onAnimationStart(Animation animation) {
        // Both animations report to this one listener, so the animation is matched against the two
        // loaded instances. The slide-in schedules the three-second dismissal, while the slide-out
        // hides the view as soon as it begins.
        Animation rightInAnim = this.mRightInAnim;
        if (rightInAnim != null && rightInAnim.equals(animation)) {
            this.mHandler.sendEmptyMessageDelayed(MSG_CANCLE_VIEW, 3000);
            this.mIsCounting = true;
            setVisibility(View.VISIBLE);
            return;
        }
        Animation rightOutAnim = this.mRightOutAnim;
        if (rightOutAnim != null && rightOutAnim.equals(animation)) {
            setVisibility(View.GONE);
        }
    }

    @Override // android.view.animation.Animation.AnimationListener
    public void onAnimationEnd(Animation animation) {
    }

    @Override // android.view.animation.Animation.AnimationListener
    public void onAnimationRepeat(Animation animation) {
    }

    @Override // com.alvilin.ui.widget.ScaleLayoutParamsRelativeLayout, android.view.View
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Runs once the child views exist. The text view and both animations are set here, with
        // this view as the listener for each.
        this.mScoreText = (ScaleTextView) findViewById(R.id.face_control_notice_txt);
        this.mRightInAnim = AnimationUtils.loadAnimation(getContext(), R.anim.face_control_right_slide_in);
        this.mRightOutAnim = AnimationUtils.loadAnimation(getContext(), R.anim.face_control_right_slide_out);
        this.mRightInAnim.setAnimationListener(this);
        this.mRightOutAnim.setAnimationListener(this);
    }

    public void setNoticeType(int type) {
        // Type 1 (TYPE_NOTICE_PLAY) and type 2 (TYPE_NOTICE_STOP) set the matching text and
        // background. Any other value is only logged and leaves the view as it was.
        if (type != 1) {
            if (type != 2) {
                Log.d("dev", "warning notice type.");
                return;
            }
            this.mScoreText.setText(R.string.face_control_notice_stop);
            setBackgroundResource(R.drawable.face_control_notice_stop);
            return;
        }
        this.mScoreText.setText(R.string.face_control_notice_play);
        setBackgroundResource(R.drawable.face_control_notice_play);
    }
}
