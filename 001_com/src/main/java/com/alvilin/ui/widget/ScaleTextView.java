/*
 * Text view that resizes its text through ScaleUtil according to a scale style read from the
 * scale_style attribute, and can also resize text, padding and margins by an explicit ratio.
 * Construction reads the style, passes the inflated pixel text size through the overridden
 * setTextSize(float), and lets ScaleUtil adjust the whole view. Two size states are kept apart:
 * mUnscaledTextSize feeds style rescaling, while the origin text size, padding and margin arrays
 * are captured on the first effective scaleByRatio call and serve both later ratios and reset.
 * Incoming compound drawables are scaled before they are set.
 */
package com.alvilin.ui.widget;

import app.display.scale.ScaleUtil;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bumptech.glide.d.g;
import com.alvilin.base.R;

/**
 * TextView whose text size, drawables, padding and margins are scaled
 * according to the configured scale style.
 */
public class ScaleTextView extends TextView {
    /**
     * no scale.
     */
    public static final int SCALE_STYLE_NORMAL = 0;
    /**
     * scale by width.
     */
    public static final int SCALE_STYLE_BY_WIDTH = 1;
    /**
     * scale by height.
     */
    public static final int SCALE_STYLE_BY_HEIGHT = 2;

    /**
     * Holds one of the three SCALE_STYLE constants; any other value falls through to the normal
     * branch in each scaling method.
     */
    private int mScaleStyle = SCALE_STYLE_NORMAL; // default scale style
    /**
     * Stays 1.0 until scaleByRatio applies another value; reset skips all work while it is 1.0.
     */
    private float mRatio = 1.0f; // current use ratio

    /**
     * Pixel size captured on the first effective scaleByRatio call, after style scaling; nothing
     * clears it, so later ratios and reset start from that snapshot.
     */
    private Float mOriginTextSize; // origin textSize
    private Float mUnscaledTextSize; // last size given to setTextSize(float), before scaling

    private int[] mOriginPadding; // origin padding
    /**
     * Reused buffer for the scaled padding, allocated together with mOriginPadding.
     */
    private int[] mRatioPadding; // ratio padding

    /**
     * Stays null until scaleByRatio runs while the layout params carry margins.
     */
    private int[] mOriginMargin; // origin margin
    private int[] mRatioMargin; // ratio margin

    public ScaleTextView(Context context) {
        this(context, null);
    }

    public ScaleTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ScaleTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        // The style must be known before text and view are scaled, because both branch on it.
        readScaleConfig(context, attrs);
        scaleTextSize();
        scaleDrawable();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            // keep the text from being mirrored in right-to-left layouts
            this.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
        }
    }

    private void readScaleConfig(Context context, AttributeSet attrs) {
        // Only the scale_style entry is read, and the TypedArray is recycled right after, as the
        // platform requires.
        TypedArray ta = context.obtainStyledAttributes(attrs,
                R.styleable.LayoutParamsConfig);
        mScaleStyle = ta.getInt(R.styleable.LayoutParamsConfig_scale_style,
                SCALE_STYLE_NORMAL);
        ta.recycle();
    }

    /**
     * scales the view's drawables according to the scale style;
     */
    private void scaleDrawable() {
        if (mScaleStyle == ScaleTextView.SCALE_STYLE_BY_HEIGHT) {
            ScaleUtil.scaleViewByHeight(this);
        } else if (mScaleStyle == ScaleTextView.SCALE_STYLE_BY_WIDTH) {
            ScaleUtil.scaleViewByWidth(this);
        } else {
            ScaleUtil.scaleViewNormal(this);
        }
    }

    /**
     * getTextSize() is already in pixels and is taken only until a size has gone through
     * setTextSize(float); after that the unscaled size is scaled again, not the current one.
     */
    private void scaleTextSize() {
        // Goes through the overridden one-argument setTextSize, so the chosen value is stored
        // again as the unscaled size.
        setTextSize(mUnscaledTextSize != null ? mUnscaledTextSize : getTextSize());
    }

    /**
     * reset text size, padding and margin to their original values;
     */
    public void reset() {
        // Equal to 1.0 means no ratio was applied or reset already ran, so there is nothing to
        // restore.
        if (mRatio == 1.0f) {
            return;
        }
        mRatio = 1f;
        if (mOriginTextSize != null) { // null until scaled by ratio
            setTextSize(TypedValue.COMPLEX_UNIT_PX, mOriginTextSize);
        }
        // Set whenever mOriginTextSize is, since scaleByRatio fills both on its first effective
        // call.
        if (mOriginPadding != null) {
            setPadding(mOriginPadding[0], mOriginPadding[1], mOriginPadding[2],
                    mOriginPadding[3]);
        }
        if (mOriginMargin != null) {
            ViewGroup.LayoutParams layoutParams = getLayoutParams();
            // Margins are restored only if the current params still carry margins; otherwise the
            // snapshot is kept unused.
            if (layoutParams instanceof ViewGroup.MarginLayoutParams) {
                final ViewGroup.MarginLayoutParams marginParams = (ViewGroup.MarginLayoutParams) layoutParams;
                marginParams.leftMargin = mOriginMargin[0];
                marginParams.topMargin = mOriginMargin[1];
                marginParams.rightMargin = mOriginMargin[2];
                marginParams.bottomMargin = mOriginMargin[3];
                // Setting the params back makes the view request a new layout with the restored
                // margins.
                setLayoutParams(marginParams);
            }
        }
    }

    /**
     * scales text size, padding and margin from their original values by the
     * given ratio;
     *
     * @param ratio
     */
    @Deprecated
    public void scaleByRatio(float ratio) {
        // A non-positive ratio is rejected, and an exactly equal float is skipped because every
        // value would come out the same.
        if (ratio <= 0 || ratio == mRatio) {
            return;
        }

        mRatio = ratio;

        // The pixel size read here already includes style scaling; a size set after this first
        // capture is ignored by later ratios and by reset.
        if (mOriginTextSize == null) {
            mOriginTextSize = getTextSize();
        }
        // The two-argument setTextSize is not overridden, so mUnscaledTextSize keeps its value and
        // a later setScaleStyle rescales from the size before any ratio.
        setTextSize(TypedValue.COMPLEX_UNIT_PX,
                g.scaleByRatio(ratio, mOriginTextSize));

        if (mOriginPadding == null) {
            mOriginPadding = new int[4];
            mOriginPadding[0] = getPaddingLeft();
            mOriginPadding[1] = getPaddingTop();
            mOriginPadding[2] = getPaddingRight();
            mOriginPadding[3] = getPaddingBottom();

            mRatioPadding = new int[4];
        }

        // Each side is computed from the original padding, not the currently applied one, so
        // successive ratios do not compound; the int cast drops any fraction.
        mRatioPadding[0] = (int) g.scaleByRatio(ratio, mOriginPadding[0]);
        mRatioPadding[1] = (int) g.scaleByRatio(ratio, mOriginPadding[1]);
        mRatioPadding[2] = (int) g.scaleByRatio(ratio, mOriginPadding[2]);
        mRatioPadding[3] = (int) g.scaleByRatio(ratio, mOriginPadding[3]);

        setPadding(mRatioPadding[0], mRatioPadding[1], mRatioPadding[2],
                mRatioPadding[3]);

        ViewGroup.LayoutParams layoutParams = getLayoutParams();
        // Layout params may be null or lack margins, in which case margins are skipped and their
        // snapshot is taken on a later call.
        if (layoutParams instanceof ViewGroup.MarginLayoutParams) {
            final ViewGroup.MarginLayoutParams marginParams = (ViewGroup.MarginLayoutParams) layoutParams;
            if (mOriginMargin == null) {
                mOriginMargin = new int[4];
                mOriginMargin[0] = marginParams.leftMargin;
                mOriginMargin[1] = marginParams.topMargin;
                mOriginMargin[2] = marginParams.rightMargin;
                mOriginMargin[3] = marginParams.bottomMargin;

                mRatioMargin = new int[4];
            }

            mRatioMargin[0] = (int) g.scaleByRatio(ratio, mOriginMargin[0]);
            mRatioMargin[1] = (int) g.scaleByRatio(ratio, mOriginMargin[1]);
            mRatioMargin[2] = (int) g.scaleByRatio(ratio, mOriginMargin[2]);
            mRatioMargin[3] = (int) g.scaleByRatio(ratio, mOriginMargin[3]);
            marginParams.leftMargin = mRatioMargin[0];
            marginParams.topMargin = mRatioMargin[1];
            marginParams.rightMargin = mRatioMargin[2];
            marginParams.bottomMargin = mRatioMargin[3];
            setLayoutParams(marginParams);
        }
    }

    /**
     * scales the drawables before setting them.
     *
     * @see TextView#setCompoundDrawablesWithIntrinsicBounds(Drawable,
     * Drawable, Drawable, Drawable)
     */
    @Override
    public void setCompoundDrawablesWithIntrinsicBounds(
            @Nullable Drawable left, @Nullable Drawable top, @Nullable Drawable right, @Nullable Drawable bottom) {
        // Each drawable goes through the normal scaler whatever mScaleStyle is; its bounds are
        // then moved to the origin while keeping the scaled width and height.
        if (left != null) {
            ScaleUtil.scaleDrawableNormal(left);
            left.setBounds(0, 0, left.getBounds().width(), left.getBounds().height());
        }
        if (right != null) {
            ScaleUtil.scaleDrawableNormal(right);
            right.setBounds(0, 0, right.getBounds().width(),
                    right.getBounds().height());
        }
        if (top != null) {
            ScaleUtil.scaleDrawableNormal(top);
            top.setBounds(0, 0, top.getBounds().width(), top.getBounds().height());
        }
        if (bottom != null) {
            ScaleUtil.scaleDrawableNormal(bottom);
            bottom.setBounds(0, 0, bottom.getBounds().width(),
                    bottom.getBounds().height());
        }
        // setCompoundDrawables keeps the bounds set above, whereas the platform version of this
        // method would reset them to the intrinsic size and undo the scaling.
        setCompoundDrawables(left, top, right, bottom);
    }

    /**
     * This rescales the unscaled text size under the new style. Padding and drawables are not
     * rescaled here.
     */
    public void setScaleStyle(int scaleStyle) {
        mScaleStyle = scaleStyle;
        // Any ratio applied to the text is replaced, because scaling restarts from
        // mUnscaledTextSize while mRatio still records the old ratio.
        scaleTextSize();
    }

    @Override
    public void setTextSize(float size) {
        // Stored before scaling so a later style change rescales this value instead of an already
        // scaled one.
        mUnscaledTextSize = size;
        float textSize = 0;
        // The width and height scalers take an int, so the size is truncated first, e.g. 14.7
        // becomes 14, while the normal branch keeps the fraction.
        if (mScaleStyle == SCALE_STYLE_BY_HEIGHT) {
            textSize = ScaleUtil.scaleSizeByHeight((int)size);
        } else if (mScaleStyle == SCALE_STYLE_BY_WIDTH) {
            textSize = ScaleUtil.scaleSizeByWidth((int)size);
        } else {
            textSize = ScaleUtil.scaleTextSizeNormal(size);
        }
        // Pixels are used so the already scaled value is not converted again as sp.
        setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
    }
}
