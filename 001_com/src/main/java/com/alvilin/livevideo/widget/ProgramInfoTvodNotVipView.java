/*
 * Shows a pay-per-view price pair for viewers without membership: setPrice fills a normal-price
 * label and a VIP-price label. Focus on this layout switches both labels between focus and normal
 * state together. Both labels are looked up in onFinishInflate, so setPrice and focus changes only
 * work after inflation has finished.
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
import com.alvilin.base.util.StringUtils;
import com.alvilin.livevideo.R;
import com.alvilin.livevideo.newprogramlist.widget.StateGradientTextView;
import com.alvilin.ui.widget.ScaleLayoutParamsRelativeLayout;

public class ProgramInfoTvodNotVipView extends ScaleLayoutParamsRelativeLayout implements View.OnFocusChangeListener {
    
    private static final String TAG = "ProgramInfoTvodPayView";
    private StateGradientTextView mVipPrice;
    private StateGradientTextView mNormalPrice;
    
    public ProgramInfoTvodNotVipView(Context context) {
        super(context);
    }

    public ProgramInfoTvodNotVipView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ProgramInfoTvodNotVipView(Context context, AttributeSet attrs,
            int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Shrinks only the last character to 60% size; for a five-character string the span covers
     * index 4 to 5. Empty input returns null, which setSpannableString then ignores.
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
     * A null view or null text is skipped, so the label keeps whatever text it showed before.
     */
    private void setSpannableString(TextView view, SpannableString content) {
        if (null != view && null != content) {
            view.setText(content);
        }
    }
    
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mNormalPrice = (StateGradientTextView)findViewById(R.id.program_tvod_price_normal);
        mVipPrice = (StateGradientTextView)findViewById(R.id.program_tvod_price_vip);
        // The listener is registered on this layout itself, so onFocusChange fires when the whole
        // block gains or loses focus.
        setOnFocusChangeListener(this);
    }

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
     * vipPrice must not be null, since equals is called on it first. Fixed pay labels appear only
     * when both values are exactly "0". Otherwise both values pass through StringUtils.feeToYuan
     * into string resources, and only the normal price gets the smaller last character.
     */
    public void setPrice(String vipPrice, String normalPrice) {
        if (vipPrice.equals("0") && normalPrice.equals("0")) {
            mNormalPrice.setText("付费");
            mVipPrice.setText("付费后观看");
        } else {
            String price2 = getResources().getString(R.string.tvod_price_normal,
                    StringUtils.feeToYuan(normalPrice));
            SpannableString content = createRelativeSizeSpan(price2);
            setSpannableString(mNormalPrice, content);
            
            String price1 = getResources().getString(R.string.tvod_vip_price,
                    StringUtils.feeToYuan(vipPrice));
            mVipPrice.setText(price1);
        }
    }
}
