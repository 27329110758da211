/*
 * Shows a pay-per-view voucher count in one label and an explanation in a second label. Both
 * labels switch between focus and normal state when this layout gains or loses focus. Only the
 * count is set from code: setVoucherCount formats it through a string resource and shrinks its
 * last character. Both labels come from onFinishInflate, which must run before either method.
 */
package com.alvilin.livevideo.widget;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.RelativeSizeSpan;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.alvilin.base.util.StringUtil;
import com.alvilin.livevideo.R;
import com.alvilin.livevideo.newprogramlist.widget.StateGradientTextView;
import com.alvilin.ui.widget.ScaleLayoutParamsRelativeLayout;

public class ProgramInfoTvodVoucherView extends ScaleLayoutParamsRelativeLayout implements View.OnFocusChangeListener{
    private StateGradientTextView mVoucherCount;
    
    private StateGradientTextView mVoucherExplain;
    
    public ProgramInfoTvodVoucherView(Context context) {
        super(context);
    }

    public ProgramInfoTvodVoucherView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ProgramInfoTvodVoucherView(Context context, AttributeSet attrs,
            int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Returns null for empty text; otherwise puts a 0.6 size span over just the final character,
     * for example index 2 to 3 for a three-character string.
     */
    private SpannableString createRelativeSizeSpan(String content) {
        if (StringUtil.isEmpty(content)) {
            return null;
        }
        SpannableString sp = new SpannableString(content);
        sp.setSpan(new RelativeSizeSpan(0.6f), content.length() - 1, content.length(),
                Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        return sp;
    }
    
    /**
     * Skipping null keeps the label's previous text.
     */
    private void setSpannableString(TextView view, SpannableString content) {
        if (null != view && null != content) {
            view.setText(content);
        }
    }
    
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mVoucherCount = (StateGradientTextView)findViewById(R.id.program_tvod_voucher_total);
        mVoucherExplain = (StateGradientTextView)findViewById(R.id.program_tvod_voucher_explain);
        setOnFocusChangeListener(this);
    }
    
    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (hasFocus) {
            mVoucherCount.setFocusState();
            mVoucherExplain.setFocusState();
        } else {
            mVoucherCount.setNormalState();
            mVoucherExplain.setNormalState();
        }
    }
    
    /**
     * countStr is inserted as it is into tvod_voucher_count, with no number parsing here. If
     * formatting ever produced empty text, the label would be left unchanged.
     */
    public void setVoucherCount(String countStr) {
        String countText = getResources().getString(R.string.tvod_voucher_count,
                countStr);
        SpannableString content = createRelativeSizeSpan(countText);
        setSpannableString(mVoucherCount, content);
    }
}
