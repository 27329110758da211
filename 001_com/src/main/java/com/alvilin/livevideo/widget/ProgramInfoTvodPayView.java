/*
 * Shows a pay-per-view price pair in which the member price is the main figure and the
 * single-purchase price is struck through. setPrice formats both values through string resources,
 * decorates them with spans and puts them into labels found in onFinishInflate. Focus on the whole
 * layout switches both labels between focus and normal state together. The labels must be inflated
 * before setPrice or any focus change.
 */
package com.alvilin.livevideo.widget;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.RelativeSizeSpan;
import android.text.style.StrikethroughSpan;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.alvilin.base.util.StringUtil;
import com.alvilin.base.util.StringUtils;
import com.alvilin.livevideo.R;
import com.alvilin.livevideo.newprogramlist.widget.StateGradientTextView;
import com.alvilin.ui.widget.ScaleLayoutParamsRelativeLayout;

public class ProgramInfoTvodPayView extends ScaleLayoutParamsRelativeLayout implements View.OnFocusChangeListener {
    
    private StateGradientTextView mVipPrice;
    private StateGradientTextView mNormalPrice;
    
    public ProgramInfoTvodPayView(Context context) {
        super(context);
    }

    public ProgramInfoTvodPayView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ProgramInfoTvodPayView(Context context, AttributeSet attrs,
            int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Makes the last character 60% size; for "12.50" (length 5) the span covers index 4 only.
     * Empty input yields null.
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
     * Strikes through the whole string, from index 0 to its length; empty input yields null.
     */
    private SpannableString createStrikethroughSpan(String content) {
        if (StringUtil.isEmpty(content)) {
            return null;
        }
        SpannableString sp = new SpannableString(content);
        sp.setSpan(new StrikethroughSpan(), 0, sp.length(),
                Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        return sp;
    }
    
    /**
     * A null view or null span is skipped, so the earlier text stays.
     */
    private void setSpannableString(TextView view, SpannableString content) {
        if (null != view && null != content) {
            view.setText(content);
        }
    }
    
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mVipPrice = (StateGradientTextView)findViewById(R.id.program_tvod_price_vip);
        mNormalPrice = (StateGradientTextView)findViewById(R.id.program_tvod_price_normal);
        setOnFocusChangeListener(this);
    }

    /**
     * Both labels change state together; the fields are null until onFinishInflate has run.
     */
    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (hasFocus) {
            mVipPrice.setFocusState();
            mNormalPrice.setFocusState();
        } else {
            mVipPrice.setNormalState();
            mNormalPrice.setNormalState();
        }
    }
    
    /**
     * The VIP price is formatted with tvod_price_normal and gets the small last character. The
     * normal price uses tvod_once_price and is struck through. Unlike the non-member view there is
     * no "0" special case, so zero values are formatted like any other value.
     */
    public void setPrice(String vipPrice, String normalPrice) {
        String price1 = getResources().getString(R.string.tvod_price_normal,
                StringUtils.feeToYuan(vipPrice));
        SpannableString content = createRelativeSizeSpan(price1);
        setSpannableString(mVipPrice, content);
        
        String price2 = getResources().getString(R.string.tvod_once_price,
                StringUtils.feeToYuan(normalPrice));
        content = createStrikethroughSpan(price2);
        setSpannableString(mNormalPrice, content);
    }
}
