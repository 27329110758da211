/*
 * Shows a one-line prompt (a marquee text plus an arrow image) centred over a horizontal position
 * that the caller passes in. The constructors that take attributes read a fixed left offset.
 * onFinishInflate looks up the two children by resource name, and both public methods rely on it
 * having run. changeLocationAndText hides the children, recomputes their left margins from their
 * layout-param widths, sets the text, shows them again and requests a layout.
 */
package com.tencent.ktsdk.common.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.alvilin.common.widget.MarqueeTextView;
import com.tencent.ktsdk.common.activity.ResHelper;

public class PromptRelativeLayout extends RelativeLayout {
    /**
     * Pixel offset added to both children's left margins; it stays 0 when the single-argument
     * constructor is used, because only the other two call initAttrs.
     */
    private float mMarginLeftFixed;
    private ImageView mImageView;
    private MarqueeTextView mTextView;

    public PromptRelativeLayout(Context context) {
        super(context);
    }

    public PromptRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttrs(context, attrs);
    }

    public PromptRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initAttrs(context, attrs);
    }

    /**
     * The styleable array and index are looked up by name through ResHelper; a missing attribute
     * yields 0, and the TypedArray is recycled once the value is read.
     */
    private void initAttrs(Context context, AttributeSet attrs) {
        TypedArray array = getContext().obtainStyledAttributes(attrs,
                ResHelper.getStyleableIntArrayByName(context, "kttv_common_EpisoePrompt"));
        if (null != array) {
            mMarginLeftFixed = array.getDimensionPixelSize(ResHelper.getSytleableResIDByName(context,
                    "kttv_common_EpisoePrompt_margin_left_fixed"), 0);
            array.recycle();
        }
    }

    @Override
    protected void onFinishInflate() {
        // The inflated XML must contain children with these ids, since changeLocationAndText and
        // showPromptView use both fields directly.
        mTextView = (MarqueeTextView) findViewById(ResHelper.getIdResIDByName(getContext(), "player_menu_episode_prompt_content"));
        mImageView = (ImageView) findViewById(ResHelper.getIdResIDByName(getContext(), "player_menu_episode_prompt_arrow"));
    }

    /**
     * Null or empty text only hides the prompt; otherwise the children are hidden while their
     * margins and text change, then shown again.
     */
    public void changeLocationAndText(int x, String text) {
        if (TextUtils.isEmpty(text)) {
            showPromptView(false);
        } else {
            showPromptView(false);
            LayoutParams layoutParams_i = (LayoutParams) mImageView.getLayoutParams();
            int img_w = layoutParams_i.width;
            // The arrow is centred on x and clamped at 0 before the offset is added: with x=100,
            // an arrow width of 20 and an offset of 10, leftMargin = 10 + 90 = 100. Widths come
            // from the layout params, so they are meaningful only when set to an exact pixel size.
            int x1 = x - img_w / 2;
            x1 = Math.max(x1, 0);
            layoutParams_i.leftMargin = (int) mMarginLeftFixed + x1;
            LayoutParams layoutParams_t = (LayoutParams) mTextView.getLayoutParams();
            int text_w = layoutParams_t.width;
            // The text is centred on x plus the offset, then clamped: the left clamp to 0 wins.
            // Otherwise, if less than half the text width remains right of x, the text is
            // right-aligned. For example, with a width of 1000, x=950 and text_w=200, 50 < 100
            // gives x2=800.
            int x2 = (x - text_w / 2) + (int) mMarginLeftFixed;
            if (x2 < 0) {
                x2 = 0;
            } else if ((getWidth() - x) < text_w / 2) {
                x2 = getWidth() - text_w;
            }
            layoutParams_t.leftMargin = x2;
            mTextView.setText(text);
            showPromptView(true);
            requestLayout();
        }
    }

    /**
     * Only switches between VISIBLE and INVISIBLE; a child that is GONE is left as it is in both
     * directions.
     */
    public void showPromptView(boolean visible) {
        if (visible) {
            if (mTextView.getVisibility() == View.INVISIBLE) mTextView.setVisibility(View.VISIBLE);
            if (mImageView.getVisibility() == View.INVISIBLE) mImageView.setVisibility(View.VISIBLE);
        } else {
            if (mTextView.getVisibility() == View.VISIBLE) mTextView.setVisibility(View.INVISIBLE);
            if (mImageView.getVisibility() == View.VISIBLE) mImageView.setVisibility(View.INVISIBLE);
        }
    }
}
