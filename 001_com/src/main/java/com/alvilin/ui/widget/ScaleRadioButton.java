/*
 * A RadioButton with the same two scaling layers as ScaleButton. The first layer, applied at
 * construction, picks a style from the scale_style attribute and passes the text size and the view
 * to ScaleUtil. The second, scaleByRatio, zooms text, padding and margins from values captured on
 * its first call, and reset puts those captured values back. mRatio links the two public methods:
 * reset acts only after a ratio other than 1 has been applied. Only the two attribute constructors
 * exist, so each instance gets its style from an AttributeSet.
 */
package com.alvilin.ui.widget;

import app.display.scale.ScaleUtil;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.widget.RadioButton;

import com.bumptech.glide.d.g;
import com.alvilin.base.R;

public class ScaleRadioButton extends RadioButton {

    /**
     * Captured in left, top, right, bottom order by the first scaleByRatio call and kept
     * afterwards, so every later ratio starts from them.
     */
    private int[] mOriginPadding;
    private int[] mOriginMargin;
    /**
     * Scratch arrays for the scaled values, created at the same moment as their origin arrays.
     */
    private int[] mRatioPadding;
    private int[] mRatioMargin;

    private int mScaleStyle = SCALE_STYLE_NORMAL;
    /**
     * Pixel size before any ratio was applied. It stays null until scaleByRatio first runs.
     */
    private Float mOriginTextSize;
    private Float mUnscaledTextSize; // last size given to setTextSize(float), before scaling
    /**
     * Current ratio. 1 is the unscaled state, in which reset does nothing.
     */
    private float mRatio = 1;

    public static final int SCALE_STYLE_NORMAL = 0;
    public static final int SCALE_STYLE_BY_WIDTH = 1;
    public static final int SCALE_STYLE_BY_HEIGHT = 2;

    public ScaleRadioButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The style has to be known before text and drawables are scaled, since both depend on it.
        readScaleConfig(context, attrs);
        scaleTextSize();
        scaleDrawable();
    }

    public ScaleRadioButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        //如果是系统控件，再控件声明的XML根元素内部增加自定义控件配置项
        readScaleConfig(context, attrs);
        scaleTextSize();
        scaleDrawable();
    }

    private void readScaleConfig(Context context, AttributeSet attrs) {
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.LayoutParamsConfig);
        mScaleStyle = array.getInt(R.styleable.LayoutParamsConfig_scale_style, SCALE_STYLE_NORMAL);
        // The pooled TypedArray goes back to the framework once the attribute value is read.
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
        // The current pixel size is used as input until a size has gone through
        // setTextSize(float); that unscaled size is scaled instead, not what is shown.
        setTextSize(mUnscaledTextSize != null ? mUnscaledTextSize : getTextSize());
    }

    // 恢复原始文字大小、内边距和外边距
    public void reset() {

        // Without an earlier scaleByRatio there is nothing to undo. The captured values are kept
        // for the next ratio.
        if(mRatio == 1.0f){
            return;
        }
        mRatio = 1.0f;

        if (mOriginTextSize != null) {
            // Given in pixels, so the saved size is shown as it is, without a second style
            // conversion.
            setTextSize(TypedValue.COMPLEX_UNIT_PX, mOriginTextSize);
        }

        if(mOriginPadding!= null){
            setPadding(mOriginPadding[0],mOriginPadding[1],mOriginPadding[2],mOriginPadding[3]);
        }

        if(mOriginMargin != null){
            // Margins are written back only while the layout params still support margins.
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

        // Zero or negative ratios and a repeat of the current ratio leave the view untouched.
        if(ratio <=0 || ratio == mRatio){
            return;
        }
        mRatio = ratio;

        if (mOriginTextSize == null) {
            // Taken only the first time, so successive ratios such as 2 and then 0.5 both start
            // from the original size.
            mOriginTextSize = getTextSize();
        }
        setTextSize(TypedValue.COMPLEX_UNIT_PX, g.scaleByRatio(ratio,mOriginTextSize));


        if(mOriginPadding== null){
            mOriginPadding = new int[] {getPaddingLeft(), getPaddingTop(), getPaddingRight(), getPaddingBottom()};
            mRatioPadding = new int[4];
        }

        // Casting to int truncates each computed padding value.
        mRatioPadding[0] = (int) g.scaleByRatio(ratio,mOriginPadding[0]);
        mRatioPadding[1] = (int) g.scaleByRatio(ratio,mOriginPadding[1]);
        mRatioPadding[2] = (int) g.scaleByRatio(ratio,mOriginPadding[2]);
        mRatioPadding[3] = (int) g.scaleByRatio(ratio,mOriginPadding[3]);
        setPadding(mRatioPadding[0],mRatioPadding[1],mRatioPadding[2],mRatioPadding[3]);

        ViewGroup.LayoutParams lp =  getLayoutParams();
        // Margin support depends on the parent's params type. Margins missing on the first call
        // can still be captured by a later call.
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
            // Passing the params back triggers a new layout, which plain field writes do not.
            setLayoutParams(marginLayoutParams);
        }
    }

    public void setScaleStyle(int scaleStyle) {
        mScaleStyle = scaleStyle;
        // The unscaled size is converted again under the new style.
        scaleTextSize();
    }

    @Override
    public void setTextSize(float size) {
        // Kept unconverted so that scaleTextSize can repeat the conversion under a different style
        // without stacking conversions.
        mUnscaledTextSize = size;
        float s;
        if (mScaleStyle == SCALE_STYLE_BY_HEIGHT) {
            // The int cast truncates: 15.9 is passed as 15. Only the default branch keeps the
            // fraction.
            s = ScaleUtil.scaleHeight((int) size);
        } else if (mScaleStyle == SCALE_STYLE_BY_WIDTH) {
            s = ScaleUtil.scaleWidth((int) size);
        } else {
            s = ScaleUtil.scaleDefault(size);
        }

        setTextSize(TypedValue.COMPLEX_UNIT_PX, s);
    }
}
