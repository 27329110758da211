/*
 * Relative layout that applies one of three ScaleUtil scaling modes, chosen by a styled attribute.
 * It then sizes its grid_view child to a fixed 487×289 box, less the padding of a shadow drawable.
 * The mode is read in the two attribute constructors. onFinishInflate scales, reads the shadow
 * padding and sets the grid size once.
 */
package com.alvilin.dramevo.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import app.display.scale.ScaleUtil;

import com.alvilin.livevideo.R;

public class ZoneScaleGridPaddingRelativeLayout extends RelativeLayout {
    private static final int WIDTH = 487;
    private static final int HEIGHT = 289;
    /**
     * These are the values of the first LayoutParamsConfig attribute; any other value falls
     * through to normal scaling.
     */
    private static final int SCALE_STYLE_BY_WIDTH = 1;
    private static final int SCALE_STYLE_BY_HEIGHT = 2;
    private static final int SCALE_STYLE_NORMAL = 0;
    private int mScaleStyle = SCALE_STYLE_NORMAL;
    private Rect mShadowPadding = new Rect();

    /**
     * This constructor reads no attributes, so the mode stays normal.
     */
    public ZoneScaleGridPaddingRelativeLayout(Context context) {
        super(context);
    }

    public ZoneScaleGridPaddingRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        readScaleConfig(context, attrs);
    }

    public ZoneScaleGridPaddingRelativeLayout(Context context, AttributeSet attrs,
            int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        readScaleConfig(context, attrs);
    }


    private void readScaleConfig(Context context, AttributeSet attrs) {
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.LayoutParamsConfig);
        // Reads index 0 of the styleable as an int, with normal as the default when the attribute
        // is absent; recycle hands the array back for reuse.
        mScaleStyle = array.getInt(0, SCALE_STYLE_NORMAL);
        array.recycle();
    }

    private void scaleLayoutParamsForChildView() {
        ScaleUtil.scaleBase(this);
        if (mScaleStyle == SCALE_STYLE_BY_WIDTH) {
            ScaleUtil.scaleByWidth(this);
        } else if (mScaleStyle == SCALE_STYLE_BY_HEIGHT) {
            ScaleUtil.scaleByHeight(this);
        } else {
            ScaleUtil.scaleNormal(this);
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        RelativeLayout gridView = (RelativeLayout) findViewById(R.id.grid_view);
        // The grid size below is assigned after this scaling call.
        scaleLayoutParamsForChildView();

        Drawable shadowDrawable = getResources().getDrawable(
                R.drawable.temp_happening_movie_shade);
        shadowDrawable.getPadding(mShadowPadding);

        // The padding is subtracted twice, using only left and top: with left 20 and top 15 the
        // grid becomes 447×259. A missing grid_view or null params leaves the grid untouched.
        int viewWidth = WIDTH - mShadowPadding.left * 2;
        int viewHeight = HEIGHT - mShadowPadding.top * 2;
        if (gridView != null) {
            RelativeLayout.LayoutParams params =
                    (RelativeLayout.LayoutParams) gridView.getLayoutParams();
            if (params != null) {
                params.width = viewWidth;
                params.height = viewHeight;
                gridView.setLayoutParams(params);
            }
        }
    }
}
