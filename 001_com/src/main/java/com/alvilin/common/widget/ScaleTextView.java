/*
 * Scales a TextView's text and drawables by one of three styles read from XML attributes, and
 * separately rescales its text size, padding and margins by a runtime ratio that can be undone.
 * The constructor reads the style first, then feeds the current text size back through the
 * overridden setTextSize(float) and applies the matching drawable call. The ratio path records the
 * original text size, padding and margins on first use and always scales from those values, so
 * repeated ratios do not compound. reset puts the recorded values back.
 */
package com.alvilin.common.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alvilin.livevideo.R;
import com.alvilin.videoplayer.widget.c;

public class ScaleTextView extends TextView {

    /**
     * Values of mScaleStyle; any value other than 1 or 2 falls into the normal branches below.
     */
    public final static int SCALE_STYLE_NORMAL = 0;
    public final static int SCALE_STYLE_BY_WIDTH = 1;
    public final static int SCALE_STYLE_BY_HEIGHT = 2;

    private int mScaleStyle = SCALE_STYLE_NORMAL;
    private float mRatio = 1.0f;
    /**
     * Text size recorded by the first effective scaleByRatio call, and restored by reset.
     */
    private Float mOriginTextSize;
    /**
     * Last size passed to setTextSize(float) before scaling, so a style change rescales from it
     * rather than from an already scaled size.
     */
    private Float mUnscaledTextSize;
    private int[] mOriginPadding;
    private int[] mRatioPadding;
    private int[] mOriginMargin;
    private int[] mRatioMargin;

    public ScaleTextView(Context context) {
        this(context, null);
    }

    public ScaleTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The style must be read before scaleTextSize and scaleDrawable, since both branch on
     * mScaleStyle.
     */
    public ScaleTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        readScaleConfig(context, attrs);
        scaleTextSize();
        scaleDrawable();
    }

    /**
     * At construction mUnscaledTextSize is normally still null, so the current pixel size from
     * getTextSize goes through the override.
     */
    private void scaleTextSize() {
        float textSize = mUnscaledTextSize != null ? mUnscaledTextSize : this.getTextSize();
        setTextSize(textSize);
    }

    private void readScaleConfig(Context context, AttributeSet attrs) {
        TypedArray typedArray = context.obtainStyledAttributes(attrs,
                R.styleable.j);
        mScaleStyle = typedArray.getInt(
                0,
                ScaleTextView.SCALE_STYLE_NORMAL);
        typedArray.recycle();
    }

    public void setScaleStyle(int scaleStyle) {
        mScaleStyle = scaleStyle;
        scaleTextSize();
    }

    /**
     * The two-argument setTextSize called here and elsewhere is not overridden, so it sets the
     * size without changing mUnscaledTextSize.
     */
    @Override
    public void setTextSize(float size) {
        mUnscaledTextSize = size;
        float textSize = size;
        if (mScaleStyle == SCALE_STYLE_BY_HEIGHT) {
            // The width and height styles cast to int, dropping the fraction (14.7 becomes 14);
            // the normal style passes the float unchanged.
            textSize = b.f((int) textSize);
        } else if (mScaleStyle == SCALE_STYLE_BY_WIDTH) {
            textSize = b.a((int) textSize);
        } else {
            textSize = b.a(size);
        }
        setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
    }

    private void scaleDrawable() {
        if (mScaleStyle == SCALE_STYLE_BY_HEIGHT) {
            b.c(this);
        } else if (mScaleStyle == SCALE_STYLE_BY_WIDTH) {
            b.b(this);
        } else {
            b.a(this);
        }
    }

    public void scaleByRatio(float ratio) {
        // Ratios of zero or less, and a repeat of the current ratio, are ignored; mRatio starts at
        // 1, so a first call with 1 does nothing.
        if (ratio <= 0 || ratio == mRatio) {
            return;
        }
        mRatio = ratio;
        // The originals are recorded only once, so calling with 2 and then 3 scales the original
        // size by 3, not the doubled size.
        if (mOriginTextSize == null) {
            mOriginTextSize = getTextSize();
        }
        setTextSize(TypedValue.COMPLEX_UNIT_PX, c.a(ratio, mOriginTextSize));
        if (mOriginPadding == null) {
            mOriginPadding = new int[]{
                    getPaddingLeft(), getPaddingTop(),
                    getPaddingRight(), getPaddingBottom()
            };
            mRatioPadding = new int[4];
        }
        // Each scaled value is cast to int, which truncates toward zero.
        mRatioPadding[0] = (int) c.a(ratio, mOriginPadding[0]);
        mRatioPadding[1] = (int) c.a(ratio, mOriginPadding[1]);
        mRatioPadding[2] = (int) c.a(ratio, mOriginPadding[2]);
        mRatioPadding[3] = (int) c.a(ratio, mOriginPadding[3]);
        setPadding(mRatioPadding[0], mRatioPadding[1],
                mRatioPadding[2], mRatioPadding[3]);
        ViewGroup.LayoutParams layoutParams = getLayoutParams();
        // Margins are scaled only when the layout params are MarginLayoutParams; otherwise
        // mOriginMargin stays null and reset skips margins.
        if (layoutParams instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams marginParams =
                    (ViewGroup.MarginLayoutParams) layoutParams;
            if (mOriginMargin == null) {
                mOriginMargin = new int[]{
                        marginParams.leftMargin, marginParams.topMargin,
                        marginParams.rightMargin, marginParams.bottomMargin
                };
                mRatioMargin = new int[4];
            }
            mRatioMargin[0] = (int) c.a(ratio, mOriginMargin[0]);
            mRatioMargin[1] = (int) c.a(ratio, mOriginMargin[1]);
            mRatioMargin[2] = (int) c.a(ratio, mOriginMargin[2]);
            mRatioMargin[3] = (int) c.a(ratio, mOriginMargin[3]);
            marginParams.leftMargin = mRatioMargin[0];
            marginParams.topMargin = mRatioMargin[1];
            marginParams.rightMargin = mRatioMargin[2];
            marginParams.bottomMargin = mRatioMargin[3];
            setLayoutParams(marginParams);
        }
    }

    public void reset() {
        // Returns early when no ratio is in effect, so nothing is restored.
        if (mRatio == 1.0f) {
            return;
        }
        // The recorded originals are kept, so a later scaleByRatio scales from the same values
        // again.
        mRatio = 1.0f;
        if (mOriginTextSize != null) {
            setTextSize(TypedValue.COMPLEX_UNIT_PX, mOriginTextSize);
        }
        if (mOriginPadding != null) {
            setPadding(mOriginPadding[0], mOriginPadding[1],
                    mOriginPadding[2], mOriginPadding[3]);
        }
        if (mOriginMargin != null) {
            ViewGroup.LayoutParams layoutParams = getLayoutParams();
            if (layoutParams instanceof ViewGroup.MarginLayoutParams) {
                ViewGroup.MarginLayoutParams marginParams =
                        (ViewGroup.MarginLayoutParams) layoutParams;
                marginParams.leftMargin = mOriginMargin[0];
                marginParams.topMargin = mOriginMargin[1];
                marginParams.rightMargin = mOriginMargin[2];
                marginParams.bottomMargin = mOriginMargin[3];
                setLayoutParams(marginParams);
            }
        }
    }
}
