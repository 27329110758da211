/*
 * A Button that converts its text size through ScaleUtil and hands its drawables to ScaleUtil,
 * using a scale style read from the LayoutParamsConfig XML attributes. It can also be zoomed by a
 * ratio at run time. Each constructor reads the style first, then passes the current text size
 * through the overridden setTextSize(float). scaleByRatio captures the original text size, padding
 * and margins on its first call and works every ratio out from those originals. reset writes the
 * originals back, and mRatio, which both methods share, makes a repeat of the current ratio do
 * nothing.
 */
package com.alvilin.ui.widget;

import app.display.scale.ScaleUtil;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.widget.Button;

import com.bumptech.glide.d.g;
import com.alvilin.base.R;

public class ScaleButton extends Button {
    /**
     * Padding and margins in left, top, right, bottom order. They stay null until the first
     * scaleByRatio call captures them, and no code clears them afterwards.
     */
    private int[] mOriginPadding;
    private int[] mOriginMargin;
    /**
     * Output buffers reused on every call, allocated together with the matching origin array.
     */
    private int[] mRatioPadding;
    private int[] mRatioMargin;
    private int mScaleStyle = SCALE_STYLE_NORMAL;
    /**
     * Pixel text size captured by the first scaleByRatio call and restored by reset.
     */
    private Float mOriginTextSize;
    private Float mUnscaledTextSize; // last size given to setTextSize(float), before scaling
    /**
     * The ratio last applied. A value of 1 makes reset return at once.
     */
    private float mRatio = 1;

    public static final int SCALE_STYLE_NORMAL = 0;
    public static final int SCALE_STYLE_BY_WIDTH = 1;
    public static final int SCALE_STYLE_BY_HEIGHT = 2;

    public ScaleButton(Context context) {
        // With null attributes, readScaleConfig falls back to SCALE_STYLE_NORMAL.
        this(context, null);
    }

    public ScaleButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The style is read first because both scaling steps branch on it.
        readScaleConfig(context, attrs);
        scaleTextSize();
        scaleDrawable();
    }

    public ScaleButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        //如果是系统控件，再控件声明的XML根元素内部增加自定义控件配置项
        readScaleConfig(context, attrs);
        scaleTextSize();
        scaleDrawable();
    }

    private void readScaleConfig(Context context, AttributeSet attrs) {
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.LayoutParamsConfig);
        mScaleStyle = array.getInt(R.styleable.LayoutParamsConfig_scale_style, SCALE_STYLE_NORMAL);
        // The framework pools TypedArray instances, so each one is recycled after reading.
        array.recycle();
    }

    private void scaleDrawable() {
        if (mScaleStyle == SCALE_STYLE_BY_HEIGHT) {
            ScaleUtil.scaleByHeight(this);
        } else if (mScaleStyle == SCALE_STYLE_BY_WIDTH) {
            ScaleUtil.scaleByWidth(this);
        } else {
            ScaleUtil.scaleDefault(this);
        }
    }

    // 按当前缩放方式重新设置文字大小
    private void scaleTextSize() {
        // getTextSize returns the pixel size now shown; once a size has gone through
        // setTextSize(float), that unscaled size is scaled instead.
        setTextSize(mUnscaledTextSize != null ? mUnscaledTextSize : getTextSize());
    }

    // 恢复原始文字大小、内边距和外边距
    public void reset() {

        if(mRatio == 1.0f){
            return;
        }
        mRatio = 1.0f;

        if (mOriginTextSize != null) {
            // The captured size is already in pixels, so it skips the style conversion in
            // setTextSize(float).
            setTextSize(TypedValue.COMPLEX_UNIT_PX, mOriginTextSize);
        }

        if(mOriginPadding!= null){
            setPadding(mOriginPadding[0],mOriginPadding[1],mOriginPadding[2],mOriginPadding[3]);
        }

        if(mOriginMargin != null){
            ViewGroup.LayoutParams lp =  getLayoutParams();
            if(lp instanceof ViewGroup.MarginLayoutParams){
                ViewGroup.MarginLayoutParams marginLayoutParams =(ViewGroup.MarginLayoutParams) lp ;
                marginLayoutParams.leftMargin = mOriginMargin[0];
                marginLayoutParams.topMargin = mOriginMargin[1];
                marginLayoutParams.rightMargin = mOriginMargin[2];
                marginLayoutParams.bottomMargin = mOriginMargin[3];
                setLayoutParams(marginLayoutParams);
            }
        }
    }

    // 以原始文字大小、内边距和外边距为基准按比例缩放
    public void scaleByRatio(float ratio) {

        // Non-positive ratios are ignored, and so is the ratio already in force: calling
        // scaleByRatio(1.5f) twice applies it only once.
        if(ratio <=0 || ratio == mRatio){
            return;
        }
        mRatio = ratio;

        // Captured only once, so a ratio of 2 followed by 3 is worked out from the original size
        // both times instead of compounding.
        if (mOriginTextSize == null) {
            mOriginTextSize = getTextSize();
        }
        setTextSize(TypedValue.COMPLEX_UNIT_PX, g.scaleByRatio(ratio, mOriginTextSize));

        if(mOriginPadding== null){
            mOriginPadding = new int[] {getPaddingLeft(), getPaddingTop(), getPaddingRight(), getPaddingBottom()};
            mRatioPadding = new int[4];
        }

        // The int cast drops any fraction from each computed padding value.
        mRatioPadding[0] = (int) g.scaleByRatio(ratio,mOriginPadding[0]);
        mRatioPadding[1] = (int) g.scaleByRatio(ratio,mOriginPadding[1]);
        mRatioPadding[2] = (int) g.scaleByRatio(ratio,mOriginPadding[2]);
        mRatioPadding[3] = (int) g.scaleByRatio(ratio,mOriginPadding[3]);
        setPadding(mRatioPadding[0],mRatioPadding[1],mRatioPadding[2],mRatioPadding[3]);

        ViewGroup.LayoutParams lp =  getLayoutParams();
        // Margins change only when the parent supplies MarginLayoutParams. If it does not on the
        // first call, a later call that finds them captures them then.
        if(lp instanceof ViewGroup.MarginLayoutParams){
            ViewGroup.MarginLayoutParams marginLayoutParams =(ViewGroup.MarginLayoutParams) lp ;
            if(mOriginMargin == null){
                mOriginMargin = new int[]{marginLayoutParams.leftMargin,marginLayoutParams.topMargin,marginLayoutParams.rightMargin,marginLayoutParams.bottomMargin};
                mRatioMargin = new int[4];
            }

            mRatioMargin[0] = (int) g.scaleByRatio(ratio,mOriginMargin[0]);
            mRatioMargin[1]  = (int) g.scaleByRatio(ratio,mOriginMargin[1]);
            mRatioMargin[2]  = (int) g.scaleByRatio(ratio,mOriginMargin[2]);
            mRatioMargin[3]  = (int) g.scaleByRatio(ratio,mOriginMargin[3]);
            marginLayoutParams.leftMargin = mRatioMargin[0] ;
            marginLayoutParams.topMargin = mRatioMargin[1] ;
            marginLayoutParams.rightMargin  = mRatioMargin[2] ;
            marginLayoutParams.bottomMargin = mRatioMargin[3] ;
            // Setting the params again makes the view request a new layout, which editing the
            // fields alone would not do.
            setLayoutParams(marginLayoutParams);
        }
    }

    public void setScaleStyle(int scaleStyle) {
        mScaleStyle = scaleStyle;
        scaleTextSize();
    }

    @Override
    public void setTextSize(float size) {
        // Stored before conversion so that scaleTextSize can convert this value again instead of
        // the already converted one.
        mUnscaledTextSize = size;
        float s;
        if (mScaleStyle == SCALE_STYLE_BY_HEIGHT) {
            // Width and height scaling take an int, so a size of 14.7 becomes 14 before
            // conversion. The default path keeps the fraction.
            s = ScaleUtil.scaleHeight((int) size);
        } else if (mScaleStyle == SCALE_STYLE_BY_WIDTH) {
            s = ScaleUtil.scaleWidth((int) size);
        } else {
            s = ScaleUtil.scaleDefault(size);
        }

        setTextSize(TypedValue.COMPLEX_UNIT_PX, s);
    }
}
