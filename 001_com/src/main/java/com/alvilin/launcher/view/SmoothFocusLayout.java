/*
 * Frame layout that builds a SmoothFocusHelper from its XML attributes and paints the helper's
 * focus drawable before or after its children. Subclasses steer the helper through setFocusView,
 * isAnimating and setAttachedState, and attaching to or detaching from the window forwards to
 * setAttachedState. Without attributes no helper is built; each helper-based method then does
 * nothing or returns false, so the view draws and handles keys like a plain FrameLayout.
 */
package com.alvilin.launcher.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.alvilin.common.widget.SmoothFocusHelper;
import com.alvilin.livevideo.R;

/**
 * FrameLayout that draws a moving focus drawable through SmoothFocusHelper, below or above its children,
 * and drops key events while it animates.
 */
public class SmoothFocusLayout extends FrameLayout {
    // 1: focus drawn below the children, 0: focus drawn above them
    private int focusMode = 1;

    /**
     * null when the view is built without attributes.
     */
    private SmoothFocusHelper focusHelper;

    public SmoothFocusLayout(Context context) {
        this(context, null);
    }

    public SmoothFocusLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SmoothFocusLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        if (attrs == null) {
            return;
        }
        TypedArray a = null;
        try {
            a = context.obtainStyledAttributes(attrs, R.styleable.SmoothFocusLayout);

            // Styleable indexes read here: 0 focus mode (default 1), 1 delay (default 20), 2 loop
            // count max (default 3), 3 drawable. Out-of-range values are only logged, not
            // corrected.
            focusMode = a.getInt(0, 1);

            Drawable focusDrawable = a.getDrawable(3);
            if (focusDrawable == null) {
                Log.w("SmoothFocusLayout", "you must set the focus drawable.");
            }

            int loopCountMax = a.getInt(2, 3);
            if (loopCountMax <= 0) {
                Log.w("SmoothFocusLayout", "loop count max must > 0.");
            }

            int delay = a.getInt(1, 20);
            if (delay < 10) {
                Log.w("SmoothFocusLayout", "animation delay time is too short.");
            }

            focusHelper = new SmoothFocusHelper(this, focusDrawable, null, loopCountMax, delay);

            setWillNotDraw(false);
        } finally {
            a.recycle();
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        if (focusHelper == null) {
            super.dispatchDraw(canvas);
            return;
        }
        // Mode 1 paints the focus frame first so the children cover it; mode 0 paints it on top of
        // them.
        if (focusMode == 1) {
            focusHelper.draw(canvas);
            super.dispatchDraw(canvas);
        } else if (focusMode == 0) {
            super.dispatchDraw(canvas);
            focusHelper.draw(canvas);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        setAttachedState(true);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        setAttachedState(false);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // While the frame animates, every key except BACK is consumed and dropped.
        if (isAnimating() && event.getKeyCode() != KeyEvent.KEYCODE_BACK) {
            Log.w("SmoothFocusLayout", "View is animation, so ignore key event.");
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
    }


    /** Told when the focus frame reaches a view and when it leaves it. */
    public interface StubFocusListener {
        void onStubFocused(View stub);

        void onStubUnfocused(View stub);
    }

    /**
     * The wrapper reports onStubUnfocused for the previous view before onStubFocused for the new
     * one; the same view finishing twice gives two focused calls and no unfocus. A null callback
     * clears the helper's listener.
     */
    public final void setFocusCallback(final StubFocusListener callback) {
        if (focusHelper != null) {
            focusHelper.setSmoothFocusLister(callback == null ? null : new SmoothFocusHelper.SmoothFocusListener() {
                // Last view reported as focused; it starts null, so the first finish sends no
                // unfocus.
                private View focused;

                @Override
                public void onSmoothFocusFinished(View view) {
                    if (focused != null && focused != view) {
                        callback.onStubUnfocused(focused);
                    }
                    focused = view;
                    callback.onStubFocused(view);
                }
            });
        } else {
            Log.w("SmoothFocusLayout",
                    "mFocusHelper is null, do you set attrs in layout file?");
        }
    }

    protected final void setFocusView(View view) {
        if (focusHelper != null) {
            focusHelper.setSelectedView(view);
        }
    }
    
    protected final boolean isAnimating() {
        return focusHelper != null && focusHelper.isAnimating();
    }

    /**
     * The helper's registration follows window attachment.
     */
    protected final void setAttachedState(boolean attached) {
        if (focusHelper != null) {
            focusHelper.registerOrUnregister(attached);
        }
    }
}
