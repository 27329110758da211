/*
 * Focusable VIP purchase button holding a title and a notice text view, bound by ButterKnife after
 * inflation, so the setters work only once onFinishInflate has run. Focus changes are mirrored as
 * the selected state of both text views so their styling follows the button. setRemainNotice
 * builds a notice with the remaining time enlarged and bold.
 */
package com.alvilin.livevideo.widget;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.StyleSpan;
import android.util.AttributeSet;
import android.widget.TextView;

import app.display.scale.ScaleUtil;

import butterknife.ButterKnife;

import com.alvilin.livevideo.R;
import com.alvilin.common.widget.ScaleLayoutParamsLinearLayout;

public class BuyVipButton extends ScaleLayoutParamsLinearLayout {

    TextView mTitleView;
    TextView mNoticeView;

    public BuyVipButton(Context context) {
        super(context);
    }

    public BuyVipButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BuyVipButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        setFocusable(true);
        setClickable(true);
        ButterKnife.bind(this);
    }

    @Override
    protected void onFocusChanged(boolean gainFocus, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
        // The children take the selected state rather than focus, since focus stays on this
        // layout.
        mTitleView.setSelected(gainFocus);
        mNoticeView.setSelected(gainFocus);
    }

    public void setNotice(String notice) {
        mNoticeView.setText(notice);
    }

    public void setRemainNotice(String time) {
        String content = getResources().getString(R.string.vip_remain_time, time);
        SpannableStringBuilder spannableBuilder = new SpannableStringBuilder(content);
        // The dimension is passed through ScaleUtil.scaleToInt before becoming an absolute pixel
        // size for the span.
        int textSize = ScaleUtil.scaleToInt((float) getResources().getDimensionPixelSize(R.dimen.setting_account_info));
        AbsoluteSizeSpan sizeSpan = new AbsoluteSizeSpan(textSize);
        // Spans cover the first place time occurs in the formatted text: if it starts at index 8
        // and time has 6 characters, indices 8 to 13 get the size and bold style.
        // INCLUSIVE_EXCLUSIVE lets text inserted at the span start take the style but not text at
        // its end.
        int timeIndex = content.indexOf(time);
        spannableBuilder.setSpan(sizeSpan, timeIndex, timeIndex + time.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        spannableBuilder.setSpan(new StyleSpan(Typeface.BOLD), timeIndex, timeIndex + time.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        mNoticeView.setText(spannableBuilder);
    }

    public void setTitle(String title) {
        mTitleView.setText(title);
    }
}
