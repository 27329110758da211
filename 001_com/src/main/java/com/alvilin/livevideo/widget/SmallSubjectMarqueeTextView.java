/*
 * Replaces the standard text rendering with its own looping marquee once the text is wider than
 * the content area and the view is selected or focused, and can draw one character range in a
 * highlight colour while scrolling. Selection, text and size changes post a delayed MSG_CHANGE;
 * the main-thread handler then measures the text in init, and checkScroll decides whether to
 * start. A MarqueeThread advances mStep every 20 ms while onDraw keeps invalidating itself and
 * draws two copies of the text at a position derived from mStep, so mIsStarting, mIsDraw and mStep
 * are shared between that thread and the UI thread. Detaching or losing window focus saves and
 * stops the scroll; reattaching or regaining focus resumes it.
 */
package com.alvilin.livevideo.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.alvilin.livevideo.R;
import com.alvilin.ui.widget.ScaleTextView;

public class SmallSubjectMarqueeTextView extends ScaleTextView {

    public static final String TAG = SmallSubjectMarqueeTextView.class.getSimpleName();
    
    private static final int MSG_RESTART = 1;
    private static final int MSG_CHANGE = 2;
    private static final int SPEED_TIME = 20;
    /**
     * Pixels mStep grows per thread tick, so the text moves one pixel every SPEED_TIME
     * milliseconds.
     */
    private static final float SPEED = 1;
    private static final int RESTART_DELAY = 500;
    private static final int CHANGE_DELAY = 300;

    private float mSpacing = 0;
    private float mTextLength = 0;
    private float mViewWidth = 0;
    private float mViewHeight = 0;
    private float mLeftPadding = 0;
    private float mRightPadding = 0;
    private float mStep = 0;
    private float mLocationY = 0;
    private float mTempPlusTextLength = 0;
    private float mTempPlusTwoTextLength = 0;
    private float mHighStartOffset = 0;
    private float mHighEndOffset = 0;

    /**
     * Gravity saved by startScroll, with -1 meaning none is saved; stopScroll puts it back and
     * resets this to -1.
     */
    private int mGravity = -1;
    private int mHighColor;
    /**
     * Character range drawn with mHighPaint, both -1 when there is no highlight; set by
     * setTextHighLight and cleared by every setText.
     */
    private int mHighStart = -1;
    private int mHighEnd = -1;

    private float mMaxLength;
    private float mDrawWidth;
    
    private boolean mIsStarting = false;
    private boolean mIsDraw = false;
    private boolean mIsWait = false;
    private boolean mIsInit = false;
    private boolean mIsRefreshRootView = false;
    
    /**
     * Whether scrolling was running when onSaveState stopped it, so onRestoreState knows to
     * resume.
     */
    private boolean mSaveStateIsScroll = false;
    /**
     * Set while a MarqueeThread is looping, so startScroll and onRestoreState do not start a
     * second one.
     */
    private boolean mIsThreadRun = false;
    
    private Paint mPaint = null;
    private Paint mHighPaint = null;
    private CharSequence mText = "";
    
    public SmallSubjectMarqueeTextView(Context context) {
        super(context);
    }
    
    public SmallSubjectMarqueeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SmallSubjectMarqueeTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void onFinishInflate() {
        super.onFinishInflate();
        mHighColor = getContext().getResources().getColor(R.color.search_highlight_text_color);
        setEllipsize(TextUtils.TruncateAt.MARQUEE);
    }
    
    @Override
    public void setTextSize(float size) {
        float old = getTextSize();
        super.setTextSize(size);
        if (old != size) {
            onTextContentChange();
        }
    }
    
    public void setSelected(boolean pre) {
        super.setSelected(pre);
        if (pre) {
            onTextContentChange();
        } else {
            // Drops a pending re-measure so a deselected view does not start scrolling 300 ms
            // later.
            mHandler.removeMessages(MSG_CHANGE);
            stopScroll();
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        onRestoreState();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        onSaveState();
    }
    
    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);
        if (hasWindowFocus) {
            onRestoreState();
        } else {
            onSaveState();
        }
    }

    @Override
    public void onDraw(final Canvas canvas) {
        if (isScroll() && mIsInit) {
            // Example: width 300, paddings 10 and 10, a 20-character text 500 wide: spacing is 50
            // and mStep starts at 790, so x = 800 - 790 = 10, the left padding; each tick moves
            // the text one pixel left, and the second copy trails 550 to the right.
            float x = mTempPlusTextLength - mStep;
            // Clips to the area between the paddings so the moving copies do not draw over them.
            canvas.clipRect(mLeftPadding, 0, mDrawWidth, mViewHeight);
            onDrawText(canvas, x, mLocationY);
            onDrawText(canvas, x + mTextLength + mSpacing, mLocationY);
            // Lets MarqueeThread begin advancing only after the first scrolling frame has been
            // drawn.
            mIsDraw = true;
            if (mIsRefreshRootView) {
                View view = getRootView();
                if (view != null) {
                    view.invalidate();
                }
            }
            // Self-invalidation keeps frames coming while the thread changes mStep; it stops once
            // isScroll turns false and the default branch draws instead.
            invalidate();
        } else {
            super.onDraw(canvas);
            // Marks that a default frame has been drawn; onTextContentChange clears it, forcing
            // the next frame through this branch.
            mIsInit = true;
        }
    }
    
    public void setIsRefreshRootView(boolean is) {
        mIsRefreshRootView = is;
    }
    
    private void init() {
        mIsWait = false;
        mPaint = getPaint();
        mText = getText();
        mTextLength = mPaint.measureText(mText.toString());
        // Gap between the two copies is twice the average character width, e.g. 500 / 20 * 2 = 50.
        mSpacing = mTextLength / mText.length() * 2;
        mViewWidth = getWidth();
        mViewHeight = getHeight();
        mLeftPadding = getCompoundPaddingLeft();
        mRightPadding = getCompoundPaddingRight();
        mTempPlusTextLength = mViewWidth + mTextLength;
        mTempPlusTwoTextLength = mViewWidth + 2 * mTextLength;
        // Starting step chosen so that x in onDraw equals mLeftPadding.
        mStep = mTempPlusTextLength - mLeftPadding;
        mLocationY = getBaseline();
        // Step at which the second copy reaches the start position: with the example numbers 300 +
        // 1000 + 50 - 10 = 1340 gives x = -540, and the second copy sits at -540 + 550 = 10.
        mMaxLength = mTempPlusTwoTextLength + mSpacing - mLeftPadding;
        mDrawWidth = mViewWidth - mRightPadding;
        initHighText();
    }
    
    private void initHighText() {
        if (mHighStart != -1 && mHighEnd != -1) {
            mHighPaint = new Paint(mPaint);
            mHighPaint.setColor(mHighColor);
            // Offsets use the normal paint up to mHighStart, then add the highlighted run measured
            // with mHighPaint, so onDrawText can place three segments end to end.
            mHighStartOffset = mPaint.measureText(mText, 0, mHighStart);
            mHighEndOffset = mHighStartOffset + mHighPaint.measureText(mText, mHighStart, mHighEnd);
        }
    }
    
    private void onSaveState() {
        mHandler.removeMessages(MSG_CHANGE);
        // Clearing mIsStarting makes isScroll false, which ends the MarqueeThread loop.
        mSaveStateIsScroll = mIsStarting;
        mIsStarting = false;
    }
    
    private void onRestoreState() {
        mIsStarting = mSaveStateIsScroll;
        if (mSaveStateIsScroll) {
            // Cleared so a second restore without a save in between does not restart the scroll.
            mSaveStateIsScroll = false;
            if (!mIsThreadRun) {
                new MarqueeThread().start();
            }
        }
    }
    
    private void checkScroll() {
        //如果文字没超出本控件则不滚动
        if (mTextLength > mViewWidth - mLeftPadding - mRightPadding) {
            startScroll();
        }
    }
    
    private void startScroll() {
        mIsStarting = true;
        mStep = mTempPlusTextLength - mLeftPadding;
        mIsDraw = false;
        // Only the first start saves gravity; a restart while already scrolling keeps the saved
        // value instead of saving LEFT.
        if (mGravity == -1) {
            mGravity = getGravity();
            setGravity(Gravity.LEFT);
        }
        if (!mIsThreadRun) {
            new MarqueeThread().start();
        }
        setHorizontalFadingEdgeEnabled(true);
        invalidate();
    }
    
    /**
     * 停止滚动
     */
    private void stopScroll() {
        mIsStarting = false;
        if (mGravity != -1) {
            setGravity(mGravity);
            mGravity = -1;
        }
        invalidate();
    }

    /**
     * 线程执行移动的方法
     */
    private void onMove() {
        if(!mIsWait) {
            mStep += SPEED;
            // Past the end, the step is pulled back and the thread idles through mIsWait until
            // MSG_RESTART, 500 ms later, resets the position and clears the wait.
            if (mStep > mMaxLength) {
                mIsWait = true;
                mStep -= SPEED;
                mHandler.removeMessages(MSG_RESTART);
                mHandler.sendEmptyMessageDelayed(MSG_RESTART, RESTART_DELAY);
            } else if(mStep > mMaxLength - 2 * SPEED) {
                // The fading edge is switched off within the last two pixels before the end and
                // switched back on by MSG_RESTART.
                if (isHorizontalFadingEdgeEnabled()) {
                    setHorizontalFadingEdgeEnabled(false);
                }
            }
        }
    }
    
    private final class MarqueeThread extends Thread {
        @Override
        public final void run() {
            super.run();
            mIsThreadRun = true;
            while (isScroll()) {
                try {
                    // An interrupt is only logged; the loop goes on and re-checks isScroll.
                    sleep(SPEED_TIME);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                if (mIsDraw) {
                    onMove();
                }
            }
            mIsThreadRun = false;
        }
    }
    
    private boolean isScroll() {
        // Scrolling continues only while started and the view is focused or selected; losing both
        // ends the thread loop and sends onDraw down the default branch.
        return mIsStarting && (isFocused() || isSelected());
    }
    
    private void onTextContentChange() {
        // Field initialisers run after the superclass constructor returns, so during that
        // constructor mHandler is still null and this does nothing.
        if (mHandler != null) {
            mIsInit = false;
            mHandler.removeMessages(MSG_CHANGE);
            // Debounces: a burst of changes within 300 ms leads to a single init and checkScroll.
            mHandler.sendEmptyMessageDelayed(MSG_CHANGE, CHANGE_DELAY);
        }
    }
    
    /**
     * Created on the thread that constructs the view, so both messages are handled on that
     * thread's looper.
     */
    private Handler mHandler = new Handler() {
        public final void handleMessage(Message msg) {
            switch (msg.what) {
            case MSG_RESTART:
                mStep = mTempPlusTextLength - mLeftPadding;
                mIsWait = false;
                setHorizontalFadingEdgeEnabled(true);
                break;
            case MSG_CHANGE:
                init();
                checkScroll();
                break;
            }
        };
    };
    
    @Override
    public void setText(CharSequence text, TextView.BufferType type) {
        super.setText(text, type);
        mHighStart = -1;
        mHighEnd = -1;
        mHighPaint = null;
        // Re-measures only when selected; an unselected view is measured when setSelected(true)
        // arrives.
        if (isSelected()) {
            onTextContentChange();
        }
    }
    
    private void onDrawText(Canvas canvas, float x, float y) {
        // Without a highlight paint, which only init builds, the plain path is used even if a
        // range is set.
        if (mHighStart == -1 || mHighEnd == -1 || mHighPaint == null) {
            canvas.drawText(mText, 0, mText.length(), x, y, mPaint);
        } else {
            canvas.drawText(mText, 0, mHighStart, x, y, mPaint);
            canvas.drawText(mText, mHighStart, mHighEnd, x + mHighStartOffset, y, mHighPaint);
            canvas.drawText(mText, mHighEnd, mText.length(), x + mHighEndOffset, y, mPaint);
        }
    }
    
    public void setTextHighLight(String text, int start, int end) {
        // super.setText routes through the override above, which clears mHighStart and mHighEnd,
        // so they must be assigned after this call.
        super.setText(getHighLightString(text, start, end));
        mHighStart = start;
        mHighEnd = end;
    }
    
    private SpannableString getHighLightString(String text, int start, int end) {
        SpannableString string = new SpannableString(text);
        int color = getContext().getResources().getColor(R.color.search_highlight_text_color);
        string.setSpan(new ForegroundColorSpan(color), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return string;
    }
}
