/*
 * Lays out children as a FrameLayout and draws a moving focus highlight, managed by
 * SmoothFocusHelper, either below or above them. The helper exists only when the layout is
 * inflated with attributes, because initView builds it from the styled drawables, loop count and
 * delay. Attaching to a window registers the helper and detaching unregisters it, and while it
 * animates the layout swallows every key except back. Most forwarding methods tolerate a missing
 * helper; setSelectDrawable and getSelectView do not.
 */
package com.alvilin.common.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.alvilin.livevideo.R;

/**
 * 自定义的一个view, 为需要在最外层load一个能滑动的focus的
 * layout来实现该效果
 */
public class SmoothFocusLayout extends FrameLayout {

    private static final String TAG = "SmoothFocusLayout";

    private SmoothFocusHelper mFocusHelper;

    /**
     * Takes one of the two constants below; it is read from the first styled attribute and
     * defaults to bottom.
     */
    private int mFocusLayer = 1;

    public static final int FOCUS_LAYER_BOTTOM = 1;

    public static final int FOCUS_LAYER_TOP = 0;

    public SmoothFocusLayout(Context context) {
        this(context, null);
    }

    public SmoothFocusLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SmoothFocusLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context, attrs);
    }

    /**
     * 根据FOCUS图层设置决定是底层还是顶层
     */
    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Without a helper, only the children are drawn.
        if(mFocusHelper == null) {
            super.dispatchDraw(canvas);
        } else if (mFocusLayer == FOCUS_LAYER_BOTTOM) {
            mFocusHelper.draw(canvas);
            super.dispatchDraw(canvas);
        } else if (mFocusLayer == FOCUS_LAYER_TOP) {
            super.dispatchDraw(canvas);
            mFocusHelper.draw(canvas);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        registerOrUnregister(true);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        registerOrUnregister(false);
    }

    /**
     * 动画进行时拦截除返回键以外的按键
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Returning true marks the event handled, so both down and up events of other keys are
        // kept from the children until the animation ends, and focus cannot move in the middle of
        // the slide.
        if(isAnimating() && event.getKeyCode() != KeyEvent.KEYCODE_BACK) {
            Log.w(TAG, "View is animation, so ignore key event.");
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right,
            int bottom) {
        super.onLayout(changed, left, top, right, bottom);
    }

    public void setSmoothFocusListener(SmoothFocusHelper.SmoothFocusListener l) {
        if(null != mFocusHelper) {
            mFocusHelper.setSmoothFocusLister(l);
        } else {
            Log.w(TAG, "mFocusHelper is null, do you set attrs in layout file?");
        }
    }

    /**
     * False whenever no helper was created.
     */
    protected boolean isAnimating() {
        boolean isAnimating = mFocusHelper != null && mFocusHelper.isAnimating();
        return isAnimating;
    }

    protected void setSelectedView(View v) {
        if(null != mFocusHelper) {
            mFocusHelper.setSelectedView(v);
        }
    }

    public void registerOrUnregister(boolean register) {
        if (mFocusHelper != null) {
            mFocusHelper.registerOrUnregister(register);
        }
    }

    /**
     * 读取自定义属性，初始化焦点图layer
     * @param context
     * @param attrs
     */
    private void initView(Context context, AttributeSet attrs) {
        // Views built in code with no attributes get no helper.
        if (attrs != null) {
            TypedArray ta = null;
            try {
                ta = context.obtainStyledAttributes(attrs,
                        R.styleable.SmoothFocusLayout);
                // Indices are positions in the R.styleable.SmoothFocusLayout array: 0 layer, 1
                // delay, 2 loop count, 3 moving drawable, 4 focused drawable.
                mFocusLayer = ta.getInt(0, FOCUS_LAYER_BOTTOM);
                Drawable movedLayer = ta
                        .getDrawable(3);
                if (movedLayer == null) {
                    Log.w(TAG, "you must set the focus drawable.");
                }
                Drawable focusedLayer = ta
                        .getDrawable(4);
                int loopCountMax = ta.getInt(2, 3);
                // Invalid values are only logged and are still passed to the helper unchanged.
                if (loopCountMax <= 0) {
                    Log.w(TAG, "loop count max must > 0.");
                }
                int animationDelayTime = ta.getInt(1, 20);
                if (animationDelayTime < 10) {
                    Log.w(TAG, "animation delay time is too short.");
                }
                mFocusHelper = new SmoothFocusHelper(this, movedLayer,
                        focusedLayer, loopCountMax, animationDelayTime);
                // Clears the no-draw flag that a ViewGroup sets by default, so this layout is
                // treated as drawing content of its own.
                setWillNotDraw(false);
            } finally {
                // The TypedArray is recycled even when reading an attribute throws.
                if (ta != null) {
                    ta.recycle();
                }
            }
        }
    }

    /**
     * 设置focused状态下的图片
     */
    public void setSelectDrawable(Drawable focusedDrawable) {
        // Needs a helper created from layout attributes; without one this throws
        // NullPointerException.
        mFocusHelper.setSelectDrawable(focusedDrawable);
    }

    public View getSelectView() {
        // Same requirement as setSelectDrawable: throws NullPointerException when no helper
        // exists.
        return mFocusHelper.getSelectView();
    }
}
