/*
 * Toggle button that follows the same scaling scheme as the text view in this package: the
 * scale_style attribute picks how ScaleUtil resizes its text and the whole view, and scaleByRatio
 * resizes text, padding and margins from snapshots taken on its first effective call, which reset
 * later restores. Each constructor reads the style before scaling, since both scaling steps branch
 * on it. The unscaled text size is tracked apart from the ratio snapshots so setScaleStyle
 * rescales from it without compounding.
 */
package com.alvilin.ui.widget;

import app.display.scale.ScaleUtil;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.widget.ToggleButton;

import com.bumptech.glide.d.g;
import com.alvilin.base.R;

/**
 * Only the two- and three-argument constructors exist, so an instance cannot be built from a
 * Context alone.
 */
public class ScaleToggleButton extends ToggleButton {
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
     * Any value other than the width or height constant is treated as normal by every scaling
     * branch.
     */
    private int mScaleStyle = SCALE_STYLE_NORMAL; // default scale style
    private float mRatio = 1.0f; // current use ratio

    /**
     * Pixel size captured on the first effective scaleByRatio call, after style scaling; nothing
     * clears it.
     */
    private Float mOriginTextSize; // origin textSize
    private Float mUnscaledTextSize; // last size given to setTextSize(float), before scaling

    /**
     * Both origin arrays are filled once and never refreshed, so reset and later ratios start from
     * that snapshot.
     */
    private int[] mOriginPadding; // origin padding
    private int[] mRatioPadding; // ratio padding

    private int[] mOriginMargin; // origin margin
    private int[] mRatioMargin; // ratio margin

    public ScaleToggleButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // The style is read first because scaleTextSize and scaleDrawable both branch on it.
        readScaleConfig(context, attrs);
        scaleTextSize();
        scaleDrawable();
    }

    public ScaleToggleButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        readScaleConfig(context, attrs);
        scaleTextSize();
        scaleDrawable();
    }

    private void readScaleConfig(Context context, AttributeSet attrs) {
        TypedArray ta = context.obtainStyledAttributes(attrs,
                R.styleable.LayoutParamsConfig);
        mScaleStyle = ta.getInt(R.styleable.LayoutParamsConfig_scale_style,
                SCALE_STYLE_NORMAL);
        ta.recycle();
    }

    private void scaleDrawable() {
        if (mScaleStyle == SCALE_STYLE_BY_HEIGHT) {
            ScaleUtil.scaleViewByHeight(this);
        } else if (mScaleStyle == SCALE_STYLE_BY_WIDTH) {
            ScaleUtil.scaleViewByWidth(this);
        } else {
            ScaleUtil.scaleViewNormal(this);
        }
    }


    /**
     * This passes the current pixel size back through setTextSize(float) until a size has gone
     * through it; after that the unscaled size is scaled again, not an already scaled one.
     */
    private void scaleTextSize() {
        setTextSize(mUnscaledTextSize != null ? mUnscaledTextSize : getTextSize());
    }

    /**
     * reset text size, padding and margin to their original values;
     */
    public void reset() {
        // While the ratio is 1.0 nothing was scaled by ratio, or reset already ran.
        if (mRatio == 1.0f) {
            return;
        }
        mRatio = 1f;
        if (mOriginTextSize != null) { // null until scaled by ratio
            setTextSize(TypedValue.COMPLEX_UNIT_PX, mOriginTextSize);
        }
        if (mOriginPadding != null) {
            setPadding(mOriginPadding[0], mOriginPadding[1], mOriginPadding[2],
                    mOriginPadding[3]);
        }
        if (mOriginMargin != null) {
            ViewGroup.LayoutParams layoutParams = getLayoutParams();
            // Restoring needs params that still carry margins; otherwise the snapshot stays
            // unused.
            if (layoutParams instanceof ViewGroup.MarginLayoutParams) {
                final ViewGroup.MarginLayoutParams marginParams = (ViewGroup.MarginLayoutParams) layoutParams;
                marginParams.leftMargin = mOriginMargin[0];
                marginParams.topMargin = mOriginMargin[1];
                marginParams.rightMargin = mOriginMargin[2];
                marginParams.bottomMargin = mOriginMargin[3];
                setLayoutParams(marginParams);
            }
        }
    }

    public void scaleByRatio(float ratio) {
        // Non-positive ratios are rejected, and an exactly equal float would recompute the same
        // values.
        if (ratio <= 0 || ratio == mRatio) {
            return;
        }

        mRatio = ratio;


        if (mOriginTextSize == null) {
            mOriginTextSize = getTextSize();
        }
        // The two-argument setTextSize is not overridden, so mUnscaledTextSize is untouched and
        // setScaleStyle still rescales from the size before any ratio.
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

        // Computed from the original padding rather than the applied one, so ratios never
        // compound; the int cast truncates fractions.
        mRatioPadding[0] = (int) g.scaleByRatio(ratio, mOriginPadding[0]);
        mRatioPadding[1] = (int) g.scaleByRatio(ratio, mOriginPadding[1]);
        mRatioPadding[2] = (int) g.scaleByRatio(ratio, mOriginPadding[2]);
        mRatioPadding[3] = (int) g.scaleByRatio(ratio, mOriginPadding[3]);

        setPadding(mRatioPadding[0], mRatioPadding[1], mRatioPadding[2],
                mRatioPadding[3]);

        ViewGroup.LayoutParams layoutParams = getLayoutParams();
        // Null params or params without margins skip this step, and the margin snapshot is then
        // taken on a later call.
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


    public void setScaleStyle(int scaleStyle) {
        mScaleStyle = scaleStyle;
        // Only the text is rescaled, replacing any ratio applied to it; padding, margins and the
        // view scaling done at construction keep their earlier values.
        scaleTextSize();
    }

    @Override
    public void setTextSize(float size) {
        // Saved before scaling so a style change rescales this value, not an already scaled size.
        mUnscaledTextSize = size;
        float textSize = 0;
        if (mScaleStyle == SCALE_STYLE_BY_HEIGHT) {
            // Width and height scalers take an int, so e.g. 14.7 is truncated to 14; the normal
            // branch keeps the fraction.
            textSize = ScaleUtil.scaleSizeByHeight((int) size);
        } else if (mScaleStyle == SCALE_STYLE_BY_WIDTH) {
            textSize = ScaleUtil.scaleSizeByWidth((int) size);
        } else {
            textSize = ScaleUtil.scaleTextSizeNormal(size);
        }
        // Pixels avoid a second sp conversion of the already scaled value.
        setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
    }
}
