/*
 * TextView for tabs that scales its text and compound drawables by the rule read from XML, then
 * enlarges its measured size by extra padding. The constructor reads the rule first because
 * scaleTextSize and scaleDrawable both depend on it. It then stores the tab background's own
 * padding and the scaled inner paddings. onMeasure adds these two together once and reapplies the
 * result on every pass. Text size goes through the overridden setTextSize, which keeps the
 * unscaled value so that setScaleStyle can rescale from it.
 */
package com.alvilin.common.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

import app.display.scale.ScaleUtil;

import com.alvilin.livevideo.R;

/**
 * 名称： TextView（用在tab上按照指定的方向进行缩放适配）
 * 功能: 此TextView专用于tab，按配置的规则缩放文字大小和图片，并在背景图的padding之外增加额外的padding。
 * 此 View 支持三种 scale 规则：
 * 0 ，normal
 * 1 ，按宽度进行缩放
 * 2 ，按高度进行缩放
 */
public class TabTextView extends TextView {
    public static final int SCALE_STYLE_BY_HEIGHT = 2;
    public static final int SCALE_STYLE_BY_WIDTH = 1;
    public static final int SCALE_STYLE_NORMAL = 0;

    private Drawable mTabBg;
    private int mScaleStyle = SCALE_STYLE_NORMAL;
    // 未缩放的原始文字大小（像素），小于0表示尚未记录
    private float mRawTextSize = -1;

    private int[] mPadding = new int[4];// 装入最终的padding，依次为：左、上、右、下

    // 装入要增加的padding
    private int[] mInnerPadding = new int[4];// 依次为：左、上、右、下
    private Rect mDrawablePadding = new Rect(); // 装入背景图的padding

    // 加上padding后的控件大小
    private int mWidthWithPadding = -1;
    private int mHeightWithPadding = -1;

    public TabTextView(Context context) {
        this(context, null);
    }

    public TabTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    @SuppressWarnings("deprecation")
    public TabTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mTabBg = null;

        readScaleConfig(context, attrs);
        scaleTextSize();
        scaleDrawable();

        TypedArray typedAttrs = context.obtainStyledAttributes(attrs, R.styleable.TabTextView);
        // The tab background is read only for its padding; this class does not set it as the
        // view's background.
        mTabBg = typedAttrs.getDrawable(R.styleable.TabTextView_tabBgDrawable);
        if (mTabBg != null) {
            mTabBg.getPadding(mDrawablePadding);
        }

        // Each extra padding (left, top, right, bottom) is scaled with scalePixels.
        mInnerPadding[0] = typedAttrs.getInt(R.styleable.TabTextView_innerPaddingLeft, 0);
        mInnerPadding[0] = ScaleUtil.scalePixels(mInnerPadding[0]);

        mInnerPadding[1] = typedAttrs.getInt(R.styleable.TabTextView_innerPaddingTop, 0);
        mInnerPadding[1] = ScaleUtil.scalePixels(mInnerPadding[1]);

        mInnerPadding[2] = typedAttrs.getInt(R.styleable.TabTextView_innerPaddingRight, 0);
        mInnerPadding[2] = ScaleUtil.scalePixels(mInnerPadding[2]);

        mInnerPadding[3] = typedAttrs.getInt(R.styleable.TabTextView_innerPaddingBottom, 0);
        mInnerPadding[3] = ScaleUtil.scalePixels(mInnerPadding[3]);
    }

    /**
     * Reads attribute index 0 of LayoutParamsConfig, defaulting to 0 (normal); values other than 1
     * and 2 act as normal.
     */
    private void readScaleConfig(Context context, AttributeSet attrs) {
        TypedArray typedAttrs = context.obtainStyledAttributes(attrs,
                R.styleable.LayoutParamsConfig);
        mScaleStyle = typedAttrs.getInt(0,
                SCALE_STYLE_NORMAL);

        typedAttrs.recycle();
    }

    /**
     * Scales the compound drawables already set from XML with the ScaleUtil call that matches
     * mScaleStyle.
     */
    private void scaleDrawable() {
        if (mScaleStyle == SCALE_STYLE_BY_HEIGHT) {
            ScaleUtil.scaleDrawablesByHeight(this);
        } else if (mScaleStyle == SCALE_STYLE_BY_WIDTH) {
            ScaleUtil.scaleDrawablesByWidth(this);
        } else {
            ScaleUtil.scaleDrawables(this);
        }
    }

    private void scaleTextSize() {
        // The unscaled size is taken from getTextSize on the first call and kept, so each call
        // applies the current scale rule to the original size.
        if (mRawTextSize < 0) {
            mRawTextSize = getTextSize();
        }
        setTextSize(mRawTextSize);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Padding and size are computed only on the first measure, from that pass's measured size;
        // later passes reuse them. Example: a measured width of 100, inner left and right of 10
        // and drawable left and right of 5 give padding 15 on each side and a width of 130.
        if (mWidthWithPadding < 0 || mHeightWithPadding < 0) {
            // 首次测量时计算最终的padding以及加上padding后的大小
            mPadding[0] = mInnerPadding[0] + mDrawablePadding.left;
            mPadding[1] = mInnerPadding[1] + mDrawablePadding.top;
            mPadding[2] = mInnerPadding[2] + mDrawablePadding.right;
            mPadding[3] = mInnerPadding[3] + mDrawablePadding.bottom;

            mWidthWithPadding = getMeasuredWidth() + mPadding[0] + mPadding[2];
            mHeightWithPadding = getMeasuredHeight() + mPadding[1] + mPadding[3];
        }

        // Fixes width and height to the cached totals and applies the combined padding on every
        // measure.
        setWidth(mWidthWithPadding);
        setHeight(mHeightWithPadding);
        setPadding(mPadding[0], mPadding[1], mPadding[2], mPadding[3]);
    }

    /**
     * 设置缩放规则，并按新规则重新缩放文字大小
     *
     * @param scaleStyle 缩放规则
     */
    public void setScaleStyle(int scaleStyle) {

        // Only the text is rescaled; drawables keep the scale applied at construction.
        this.mScaleStyle = scaleStyle;
        scaleTextSize();
    }

    /**
     * Treats size as unscaled pixels, stores it as the raw size and applies the scaled value in px
     * units. The height and width rules cast size to int first, so fractions are dropped, while
     * the normal rule passes the float to scale.
     */
    @Override
    public void setTextSize(float size) {
        mRawTextSize = size;
        float scaleSize = size;
        if (mScaleStyle == SCALE_STYLE_BY_HEIGHT) {
            scaleSize = ScaleUtil.scaleSizeByHeight((int) size);
        } else if (mScaleStyle == SCALE_STYLE_BY_WIDTH) {
            scaleSize = ScaleUtil.scaleSizeByWidth((int) size);
        } else {
            scaleSize = ScaleUtil.scale(size);
        }
        setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleSize);
    }

}
