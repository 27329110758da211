/*
 * Scrolls the main screen back toward its header when D-pad up is about to move focus onto a
 * header item, and cancels that scroll when D-pad down is pressed. dispatchKeyEvent looks ahead
 * with FocusFinder before passing the key on, so the scroll starts on the same press that moves
 * focus. Every key still reaches the ScrollView's own handling. The header height is read on each
 * animation frame, so it reflects the layout at that moment.
 */
package com.alvilin.wawa.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.FocusFinder;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.alvilin.livevideo.R;
import com.alvilin.wawa.widget.tvrecycleview.TVRecyclerView;

public class MainScrollView extends ScrollView {

    private View mHeadView;
    private LinearLayout mRechargeView;
    private TextView mTvHistory, mTvProblem;
    private TVRecyclerView mRecycleView;

    private static final String TAG = "MainScrollView";

    /**
     * Holds the most recent scroll animation; each up press onto the header creates a new one.
     */
    private ValueAnimator mAnimator;

    public MainScrollView(Context context) {
        super(context);
    }

    public MainScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MainScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mHeadView = findViewById(R.id.main_header);
        Log.i(TAG, "头部高度:" + mHeadView.getHeight());
        mRechargeView = (LinearLayout) findViewById(R.id.main_header_recharge_ll);
        mTvHistory = (TextView) findViewById(R.id.main_header_grub_history_tv);
        mTvProblem = (TextView) findViewById(R.id.main_header_question_tv);
        mRecycleView = (TVRecyclerView) findViewById(R.id.recyclerview_linear_list);
    }

    /**
     * 下移的动画
     */
    private void startDownScroll() {
        Log.i(TAG, "开始动画");
        // The animated value from 0 to 100 is never read; the animator acts as a 1000 ms linear
        // frame ticker. Each frame scrolls up by the full header height, and ScrollView clamps its
        // offset, so the steps stop at the top. For example, with a 200 px header and a 600 px
        // offset, the top is reached in three frames.
        mAnimator = ValueAnimator.ofFloat(0, 100);
        mAnimator.setDuration(1000);
        mAnimator.setInterpolator(new LinearInterpolator());
        mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                scrollBy(0, -mHeadView.getHeight());
            }
        });
        mAnimator.start();
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        View nextFocusView = null;
        switch (event.getAction()) {
            case KeyEvent.ACTION_DOWN: {
                switch (event.getKeyCode()) {
                    case KeyEvent.KEYCODE_DPAD_UP:
                        // Looks ahead at the view the upward move would focus, starting from the
                        // current focus.
                        nextFocusView = FocusFinder.getInstance().findNextFocus(this, findFocus(), View
                                .FOCUS_UP);
                        if (nextFocusView != null) {
                            Log.i(TAG, "nextFocusView:" + nextFocusView.toString());
                            // The recharge block, the history label and the question label each
                            // trigger the same scroll; any other target gets only the default
                            // move.
                            if (nextFocusView.getId() == R.id.main_header_recharge_ll) {
                                Log.i(TAG, "next is 充值");
                                startDownScroll();
                                //充值
                            } else if (nextFocusView.getId() == R.id.main_header_grub_history_tv) {
                                //抓中记录
                                Log.i(TAG, "next is 抓中记录");
                                startDownScroll();
                            } else if (nextFocusView.getId() == R.id.main_header_question_tv) {
                                //常见问题
                                Log.i(TAG, "next is 常见问题");
                                startDownScroll();
                            }

                        }
                        // The key still goes to super so that focus actually moves.
                        return super.dispatchKeyEvent(event);
                    case KeyEvent.KEYCODE_DPAD_DOWN:
                        // Cancels a scroll still running so that downward navigation is not pulled
                        // back up; mAnimator stays null until the first up press onto the header.
                        if (mAnimator != null) {
                            mAnimator.cancel();
                        }
                        return super.dispatchKeyEvent(event);
                }
            }
            default:
                break;
        }
        // Other actions and keys pass straight through.
        return super.dispatchKeyEvent(event);
    }

}
