/*
 * A focusable payment-option tile with three stacked text lines, built from its own layout
 * resource. Every constructor inflates wawa_widget_pay_item into this view and looks up the top,
 * middle and bottom labels, so setTextString can be called as soon as the object exists.
 */
package com.alvilin.wawa.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.alvilin.livevideo.R;
import com.alvilin.common.widget.ScaleLayoutParamsLinearLayout;

public class PayItemView extends ScaleLayoutParamsLinearLayout implements View.OnFocusChangeListener {

    private TextView mTvTop, mTvMiddle, mTvBottom;
    private static final String TAG = "PayItemView";

    public PayItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
        initView(context);
    }

    public PayItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
        initView(context);
    }

    public PayItemView(Context context) {
        super(context);
        initView(context);
    }

    public void init(Context context, AttributeSet attrs) {
    }

    private void initView(Context context) {
        // attachToRoot is true, so the inflated children are added directly to this layout.
        LayoutInflater.from(context).inflate(R.layout.wawa_widget_pay_item, this, true);
        mTvTop = (TextView) findViewById(R.id.pay_item_top);
        mTvMiddle = (TextView) findViewById(R.id.pay_item_middle);
        mTvBottom = (TextView) findViewById(R.id.pay_item_bottom);
        // Makes the tile itself a D-pad focus target rather than its labels.
        setFocusable(true);
    }

    /**
     * Arguments fill the labels in order: top, middle, then bottom.
     */
    public void setTextString(String itemTop, String itemMiddle, String itemBottom) {
        mTvTop.setText(itemTop);
        mTvMiddle.setText(itemMiddle);
        mTvBottom.setText(itemBottom);
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
    }
}
