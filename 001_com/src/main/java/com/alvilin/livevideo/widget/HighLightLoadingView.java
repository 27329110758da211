/*
 * Draws a centered horizontal track bitmap and, while scrolling is started, a light bitmap that
 * slides across it, fading near the track ends. startScroll decodes both bitmaps and scales them
 * from the screen size, sets the view width to the track width, and posts a message to a
 * main-looper handler. Each message invalidates the view and reposts itself every SCROLL_SPEED ms.
 * The light position advances inside onDraw through calculateLightPosition, so each draw moves it
 * one step. stopScroll ends the loop and recycles both bitmaps, and the next startScroll decodes
 * them again.
 */
package com.alvilin.livevideo.widget;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.alvilin.ui.DisplayConstants;
import com.alvilin.livevideo.R;

import java.lang.ref.WeakReference;

/**
 * 精选中倒计时进度条高光动画控件，使用在计实现功能。
 *
 */
public class HighLightLoadingView extends ImageView {

    /**
     * 高光滚动速度。
     */
    private final static int SCROLL_SPEED = 20;

    /**
     * 分包成多少帧来滚动，用作这么多帧后，再显示默认图片。
     */
    private final static int ALPHA_FRAMES = 6;

    /**
     * Alpha used for the light when it is away from both track edges.
     */
    private final static int DEFAULT_ALPHA = 255;
    /**
     * Scale of the edge fade. Because distance never exceeds one light width, distance / (2 *
     * light width) stays below one half, so a faded alpha stays near or below 62.
     */
    private final static int MAX_ALPHA = 125;

    /**
     * 1920*1080 下的屏幕高度(px)。
     */
    private final static int PX_1080_HEIGHT = 1080;
    /**
     * 1920*1080 下的屏幕宽度(px)。
     */
    private final static int PX_1080_WIDTH = 1920;
    /**
     * 背景图高度。
     */
    private final static int BACK_GEIGHT = 4;
    /**
     * 背景图宽度。
     */
    private final static int BACK_WIDTH = 535;
    /**
     * 高光高度。
     */
    private final static int LIGHT_HEIGHT = 10;
    /**
     * 高光宽度。
     */
    private final static int LIGHT_WIDTH = 105;

    /**
     * 滚动高光消息。
     */
    private final static int MSG_SCROLL_LIGHT = 0x1001;

    private Bitmap mLightBitmap, mBackBitmap;
    private Paint mLightPaint, mBackPaint;
    /**
     * Pixels the light moves per draw: light width / ALPHA_FRAMES, for example 105 / 6 = 17 on a
     * 1920-wide screen.
     */
    private int mStepLength;
    /**
     * X of the light's left edge in view coordinates; it can be negative, so the light starts
     * fully left of the track.
     */
    private int mLeftPosition;
    /**
     * Gates both the drawing of the light and the handler loop; stopScroll clears it first.
     */
    private boolean mStartedScroll = false;

    Handler mHandler;

    /**
     * Span the light travels before it wraps; it stays -1 until the first draw with a non-zero
     * view width computes it.
     */
    private int mTotalWidth = -1;

    public HighLightLoadingView(Context context) {
        super(context);
    }

    public HighLightLoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HighLightLoadingView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * 计算高光图拉位置。
     */
    private int calculateLightPosition() {
        // Before layout the width is 0, and the position is returned unchanged.
        int viewWidth = getWidth();
        if (viewWidth > 0) {
            if (mTotalWidth <= 0) {
                // Example on a 1920-wide screen with a 535 px track and a 105 px light: the total
                // is 2 * 105 + 535 = 745, and if the view is as wide as the track the start is
                // -105 + 0 = -105.
                int bitmapWidth = 2 * mLightBitmap.getWidth() + mBackBitmap.getWidth();
                mTotalWidth = bitmapWidth;

                int offLeft = -mLightBitmap.getWidth();
                offLeft += (viewWidth - mBackBitmap.getWidth()) / 2;
                mLeftPosition = offLeft;
            } else {
                // After that first call, the light steps by mStepLength (17 in that example) until
                // it reaches mTotalWidth, then restarts just left of the track.
                if (mLeftPosition < mTotalWidth) {
                    mLeftPosition += mStepLength;
                } else {
                    int offLeft = -mLightBitmap.getWidth();
                    offLeft += (viewWidth - mBackBitmap.getWidth()) / 2;
                    mLeftPosition = offLeft;
                }
            }
        }

        return mLeftPosition;
    }

    private void createHandler() {
        if (mHandler == null) {
            // Bound to the main looper so invalidate runs on the UI thread; the handler holds the
            // view only weakly.
            mHandler = new ScrollLightHandler(this, Looper.getMainLooper());
        }
    }

    private void drawBackground(Canvas canvas) {
        if (mBackBitmap != null && !mBackBitmap.isRecycled()) {
            // Centers the track both horizontally and vertically in the view.
            int top = (getHeight() - mBackBitmap.getHeight()) / 2;
            int left = (getWidth() - mBackBitmap.getWidth()) / 2;

            canvas.drawBitmap(mBackBitmap, left, top, mBackPaint);
        }
    }

    private void drawLight(Canvas canvas) {
        if (mStartedScroll) {
            if (mLightBitmap != null && !mLightBitmap.isRecycled()) {
                // The position is advanced here, so any redraw, not only a handler tick, moves the
                // light.
                int left = calculateLightPosition();
                int alpha = getPaintAlpha(left);

                mLightPaint.setAlpha(alpha);

                int top = (getHeight() - mLightBitmap.getHeight()) / 2;
                canvas.drawBitmap(mLightBitmap, left, top, mLightPaint);
            }
        }
    }

    /**
     * 获取paint alpha。
     *
     * @return paint alpha
     */
    private int getPaintAlpha(int left) {
        // Example with a 535 px track, a 105 px light and a view as wide as the track: leftOff is
        // 0, so left = -52 falls in the left-edge branch, distance is 53, and alpha is (int)(53 /
        // 210 * 125) = 31.
        int leftToFull = 2 * mLightBitmap.getWidth();
        int leftOff = (getWidth() - mBackBitmap.getWidth()) / 2;
        int alpha = DEFAULT_ALPHA;
        int distance;

        // 高光位于背景图左边缘
        if (mLeftPosition < leftOff && mLeftPosition >= -mLightBitmap.getWidth() + leftOff) {
            distance = mLightBitmap.getWidth() + mLeftPosition;
            alpha = (int) (1.0f * distance / leftToFull * MAX_ALPHA);
        } else if (mLeftPosition + mLightBitmap.getWidth() > mBackBitmap.getWidth()
                && mLeftPosition < mBackBitmap.getWidth()) {
            // 高光越过背景图宽度
            distance = mBackBitmap.getWidth() - mLeftPosition;
            // Right-edge example: left = 480 gives 480 + 105 > 535 and 480 < 535, distance 55 and
            // alpha 32; positions outside both ranges keep DEFAULT_ALPHA 255.
            alpha = (int) (1.0f * distance / leftToFull * MAX_ALPHA);
        }

        return alpha;
    }

    private Bitmap getScaleBackgroundBitmap() {
        Resources res = getResources();
        Bitmap b = BitmapFactory.decodeResource(res, R.drawable.program_timer_back);
        // Sizes scale from a 1920x1080 design to the current screen: at 1280x720 the track becomes
        // 535 * 1280 / 1920 = 356 by 4 * 720 / 1080 = 2 px after truncation.
        int width = (int) (DisplayConstants.screenWidth * (float) BACK_WIDTH / PX_1080_WIDTH);
        int height = (int) (DisplayConstants.screenHeight * (float) BACK_GEIGHT / PX_1080_HEIGHT);

        return Bitmap.createScaledBitmap(b, width, height, false);
    }

    private Bitmap getScaledLightBitmap() {
        Resources res = getResources();
        Bitmap b = BitmapFactory.decodeResource(res, R.drawable.program_timer_light);
        // At 1280x720 the light becomes 70 by 6 px.
        int width = (int) (DisplayConstants.screenWidth * (float) LIGHT_WIDTH / PX_1080_WIDTH);
        int height = (int) (DisplayConstants.screenHeight * (float) LIGHT_HEIGHT / PX_1080_HEIGHT);

        return Bitmap.createScaledBitmap(b, width, height, false);
    }

    private void initParams() {
        // Bitmaps and paints are built only when absent, so repeated startScroll calls reuse them
        // until stopScroll recycles them.
        if (mLightBitmap == null) {
            mLightBitmap = getScaledLightBitmap();

            mLightPaint = new Paint();
            mLightPaint.setAntiAlias(true);

            mStepLength = mLightBitmap.getWidth() / ALPHA_FRAMES;
        }

        if (mBackBitmap == null) {
            mBackBitmap = getScaleBackgroundBitmap();

            mBackPaint = new Paint();
            mBackPaint.setAntiAlias(true);
        }

        // Runs on every start so the view's layout width follows the track bitmap width.
        refreshLayout();
    }

    private void refreshLayout() {
        ViewGroup.LayoutParams lp = getLayoutParams();
        // Without layout params, the width is left as it is.
        if (lp != null) {
            lp.width = mBackBitmap.getWidth();
            setLayoutParams(lp);
        }
    }

    /**
     * The first argument is used as the message code and the second as the delay in ms. Pending
     * messages with that code are removed first, so at most one tick stays queued.
     */
    private void sendScrollMessage(int delayedTime, int delayed) {
        if (mHandler != null) {
            mHandler.removeMessages(delayedTime);
            mHandler.sendEmptyMessageDelayed(delayedTime, delayed);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The track is drawn before the light so the light lies on top.
        super.onDraw(canvas);

        // 背景
        drawBackground(canvas);
        // 高光
        drawLight(canvas);
    }

    public void startScroll() {
        initParams();

        createHandler();
        mStartedScroll = true;
        // A zero delay starts the first redraw right away; later ticks come from the handler.
        sendScrollMessage(MSG_SCROLL_LIGHT, 0);
    }

    public void stopScroll() {
        try {
            mStartedScroll = false;
            if (mHandler != null) {
                // Every pending tick is dropped before the handler is released, so no further
                // invalidate is posted.
                mHandler.removeCallbacksAndMessages(null);
                mHandler = null;
            }

            // Recycled bitmaps are nulled so the next startScroll decodes fresh ones; any
            // Throwable here is printed and swallowed.
            if (mBackBitmap != null && !mBackBitmap.isRecycled()) {
                mBackBitmap.recycle();
                mBackBitmap = null;
                mBackPaint = null;
            }

            if (mLightBitmap != null && !mLightBitmap.isRecycled()) {
                mLightBitmap.recycle();
                mLightBitmap = null;
                mLightPaint = null;
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }

    }

    /**
     * Moves the light one step per message: redraws the view and queues the next step after
     * SCROLL_SPEED ms, until stopScroll clears the handler.
     */
    private static final class ScrollLightHandler extends Handler {
        private final WeakReference<HighLightLoadingView> mView;

        ScrollLightHandler(HighLightLoadingView view, Looper looper) {
            super(looper);
            mView = new WeakReference<HighLightLoadingView>(view);
        }

        @Override
        public void handleMessage(Message msg) {
            HighLightLoadingView view = mView.get();
            // Ticks stop once the view has been collected, since no next message is queued then.
            if (view != null && msg.what == MSG_SCROLL_LIGHT && view.mStartedScroll) {
                view.invalidate();
                view.sendScrollMessage(MSG_SCROLL_LIGHT, SCROLL_SPEED);
            }
        }
    }

}
