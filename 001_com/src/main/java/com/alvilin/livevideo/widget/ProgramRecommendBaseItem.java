/*
 * Base card for program recommendations. It binds the poster view through ButterKnife, draws
 * children and then a subclass border hook, and scales itself with an inflated animator on each
 * focus change. It installs one internal focus listener on the view itself, and redirects outside
 * focus listeners into that listener's list. Outside listeners are called after the animation
 * starts. The internal listener is created in onFinishInflate, so setOnFocusChangeListener and
 * setOnAnimatorEndListener need inflation to have finished, because mFocusScaleListener is null
 * until then.
 */
package com.alvilin.livevideo.widget;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import butterknife.ButterKnife;

import com.alvilin.livevideo.R;
import com.alvilin.ui.widget.ScaleLayoutParamsConstrainLayout;

import java.util.ArrayList;
import java.util.List;

import app.display.scale.ScaleUtil;

public class ProgramRecommendBaseItem extends ScaleLayoutParamsConstrainLayout {

    /**
     * 白色边框宽度
     */
    protected static int WHITE_BORDER_WIDTH = 1;
    /**
     * 黑色边框宽度
     */
    protected static float FOCUS_BLACK_BORDER_WIDTH = ScaleUtil.dp(2.7f);
    /**
     * 绿色边框宽度
     */
    protected static float FOCUS_GREEN_BORDER_WIDTH = ScaleUtil.dp(2.7f);

    protected final Paint mPaint = new Paint();
    private FocusScaleListener mFocusScaleListener;
    protected ImageView mPoster;

    public ProgramRecommendBaseItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setAntiAlias(true);
    }

    @Override
    public void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        // Runs after super.dispatchDraw, so whatever a subclass draws lands above the poster and
        // the other children.
        drawBorder(canvas);
    }

    protected void drawBorder(Canvas canvas) {

    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Fills mPoster through the generated binding. This must happen before any drawBorder
        // override reads mPoster.
        ButterKnife.bind(this);
        mFocusScaleListener = new FocusScaleListener(getContext());
        // Calls super because this class's own setOnFocusChangeListener only appends to the list
        // and would never register the view's real listener.
        super.setOnFocusChangeListener(mFocusScaleListener);
    }

    public void setOnAnimatorEndListener(AnimatorListenerAdapter listener) {
        // Replaces any earlier animator listener. The new one is attached to each animator created
        // on later focus changes.
        mFocusScaleListener.setAnimatorListener(listener);
    }

    @Override
    public void setOnFocusChangeListener(OnFocusChangeListener listener) {
        // Adds to the list instead of replacing it. Every listener added this way is called on
        // each focus change, duplicates included.
        mFocusScaleListener.addFocusListener(listener);
    }

    private static class FocusScaleListener implements OnFocusChangeListener {

        private AnimatorListenerAdapter animatorListener;
        private final List<OnFocusChangeListener> listeners = new ArrayList<>();
        private final Context context;

        FocusScaleListener(Context context) {
            this.context = context;
        }

        void addFocusListener(OnFocusChangeListener listener) {
            // Null listeners are dropped silently.
            if (listener != null) {
                listeners.add(listener);
            }
        }

        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            // A fresh animator is inflated on every focus change, and the 100 ms duration set
            // below overrides whatever the resource declares.
            int animId = hasFocus ? R.animator.focus_enter_animation : R.animator.focus_exit_animation;
            Animator animator = AnimatorInflater.loadAnimator(context, animId);
            animator.setTarget(v);
            animator.setDuration(100);
            if( animatorListener != null ) {
                animator.addListener(animatorListener);
            }
            animator.start();
            // A throw from one listener is printed and swallowed, so the focus change still
            // completes, but the listeners after it in the list are skipped for that event.
            try {
                if (!listeners.isEmpty()) {
                    for (OnFocusChangeListener listener : listeners) {
                        listener.onFocusChange(v, hasFocus);
                    }
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }

        }

        void setAnimatorListener( AnimatorListenerAdapter listener ){
            this.animatorListener = listener;
        }
    }
}
