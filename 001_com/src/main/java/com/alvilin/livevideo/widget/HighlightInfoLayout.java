/*
 * Lays out one labelled line, such as a title followed by its values: an optional "title:" text in
 * the title color, then a single text view that holds all values in the highlight color. Colors,
 * text size, spacing and single-line mode come from XML attributes when the view is inflated, and
 * the one-argument constructor keeps the defaults. bindInfo appends views to whatever the layout
 * already holds, then lets ScaleUtil.scaleView adjust the whole layout.
 */
package com.alvilin.livevideo.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import app.display.scale.ScaleUtil;
import com.alvilin.base.util.StringUtil;
import com.alvilin.common.api.impl.types.Subtitle;
import com.alvilin.livevideo.R;
import com.alvilin.common.widget.ScaleLayoutParamsLinearLayout;
import com.alvilin.ui.widget.ScaleTextView;

import java.util.List;

/**
 * 比如：演员：XXX，导演：XXX， 这样高亮条目title+info
 */

public class HighlightInfoLayout extends ScaleLayoutParamsLinearLayout {

    /**
     * Color of the "title:" text; white unless the titleColor attribute sets it.
     */
    private int mTitleColor = Color.WHITE;
    /** 高亮颜色 */
    private int mHighlightColor = Color.WHITE;
    /**
     * Passed unchanged to setTextSize on both text views.
     */
    private float mTextSize = 20;
    /** 条目间距 */
    private float mSpacing = 10;
    /**
     * Overwritten by each bindInfo call, so the XML value only matters before the first bind.
     */
    private boolean mIsSingleLine = true;

    public HighlightInfoLayout(Context context,
            AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    public HighlightInfoLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public HighlightInfoLayout(Context context) {
        super(context);
    }

    private void init(Context context, AttributeSet attrs) {
        // Without attributes, all field defaults stay as declared.
        if (attrs == null) {
            return;
        }

        TypedArray array = null;
        try {
            array = context.obtainStyledAttributes(attrs,
                    R.styleable.HighlightInfoLayout);
            mTitleColor = array.getColor(R.styleable.HighlightInfoLayout_titleColor, mTitleColor);
            mHighlightColor = array.getColor(R.styleable.HighlightInfoLayout_highlightColor, mHighlightColor);
            mTextSize = array.getDimension(R.styleable.HighlightInfoLayout_textSize, mTextSize);
            mSpacing = array.getDimension(R.styleable.HighlightInfoLayout_spacing, mSpacing);
            // The spacing read in pixels is truncated to int and run through ScaleUtil.scaleWidth
            // before it is used as each view's right margin.
            mSpacing = ScaleUtil.scaleWidth((int) mSpacing);
            mIsSingleLine = array.getBoolean(R.styleable.HighlightInfoLayout_isSingleLine, mIsSingleLine);
        } finally {
            if (array != null) {
                // The TypedArray is recycled in finally, so it is released even if a lookup
                // throws.
                array.recycle();
            }
        }
    }


    public void bindInfo(Subtitle actionEntry, boolean singleLine) {
        mIsSingleLine = singleLine;
        // The title is added first and the values second, so they read left to right in that
        // order.
        addTitleView(actionEntry.title);
        addInfoView(actionEntry.values);
        ScaleUtil.scaleView(this);
    }

    private void addTitleView(String title) {
        if (StringUtil.isEmpty(title)) {
            return;
        }

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        // Every view gets the same right margin, the last one included.
        params.rightMargin = (int) mSpacing;
        ScaleTextView view = new ScaleTextView(getContext());
        view.setText(title + ":");
        view.setTextSize(mTextSize);
        view.setTextColor(mTitleColor);

        addView(view, params);
    }

    private void addInfoView(List<String> infos) {
        if (infos == null || infos.size() == 0) {
            return;
        }

        // Each value is followed by four spaces, so ["A", "B"] becomes "A    B    " with trailing
        // spaces.
        String info = "";
        for (String str : infos) {
            info += str + "    ";
        }

        addInfoView(info);
    }

    private void addInfoView(String info) {
        if (StringUtil.isEmpty(info)) {
            return;
        }

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        params.rightMargin = (int) mSpacing;

        ScaleTextView view = new ScaleTextView(getContext());
        view.setText(info);
        view.setTextSize(mTextSize);
        view.setTextColor(mHighlightColor);
        // Single-line mode keeps all values on one line, where the end ellipsis shortens overflow.
        if (mIsSingleLine) {
            view.setSingleLine();
        }
        view.setEllipsize(TextUtils.TruncateAt.END);

        addView(view, params);
    }
}
