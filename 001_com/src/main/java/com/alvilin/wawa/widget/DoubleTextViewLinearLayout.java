/*
 * A focusable compound row that inflates four text views (a top line, a left description, an
 * amount and a right description) and fills them from XML attributes or from the setters. Focus
 * changes recolour all four: black when focused, and white with a yellow amount when not.
 */
package com.alvilin.wawa.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alvilin.livevideo.R;

public class DoubleTextViewLinearLayout extends LinearLayout implements View.OnFocusChangeListener {

    private static final String TAG = "DoubleTextView";

    private TextView mTopTextView;
    private TextView mDescriptionTextViewLeft;
    private TextView mAmountTextView;
    private TextView mDescriptionTextViewRight;

    private String mTopString;
    private String mDescriptionLeft;
    private String mAmount;
    private String mDescriptionRight;


    public DoubleTextViewLinearLayout(Context context) {
        super(context);
        initView(context);
    }

    /**
     * Reads the attributes before inflating, so initView can apply them. The one-argument
     * constructor skips this step and starts with empty texts.
     */
    public DoubleTextViewLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
        initView(context);
    }

    public DoubleTextViewLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
        initView(context);
    }

    /**
     * Attributes are read by index: the amount comes from index 3 and the right description from
     * index 2. recycle releases the array once the strings have been read.
     */
    public void init(Context context, AttributeSet attrs) {
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.DoubleTextViewLinearLayout);
        mTopString = a.getString(0);
        mDescriptionLeft = a.getString(1);
        mAmount = a.getString(3);
        mDescriptionRight = a.getString(2);
        a.recycle();
    }

    /**
     * Inflates into this layout itself, so the four views become children of this row. The texts
     * applied here are whatever init read, and a null counts as empty.
     */
    private void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.wawa_dialog_double_text_view, this, true);
        mTopTextView = (TextView) findViewById(R.id.detail_right_ready_recharge);
        mDescriptionTextViewLeft = (TextView) findViewById(R.id.amount_descr_left);
        mAmountTextView = (TextView) findViewById(R.id.detail_right_ready_amount);
        mDescriptionTextViewRight = (TextView) findViewById(R.id.amount_descr_right);

        setTopTextView(mTopString);
        setDescripLeftTextView(mDescriptionLeft);
        setAmountTextView(mAmount);
        setDescripRightTextView(mDescriptionRight);
        // Made focusable so the row can take focus and trigger the recolouring in onFocusChange.
        setFocusable(true);
        setOnFocusChangeListener(this);
    }

    /**
     * Sets all four texts in one call; each text follows the empty rule of its own setter.
     */
    public void setTextString(String top, String descriptionLeft, String amount, String descriptionRight) {
        setTopTextView(top);
        setDescripLeftTextView(descriptionLeft);
        setAmountTextView(amount);
        setDescripRightTextView(descriptionRight);
    }

    /**
     * Null and empty input both give an empty text, so a null never reaches setText. The other
     * three setters follow the same rule.
     */
    public void setTopTextView(String text) {
        if (!TextUtils.isEmpty(text)) {
            mTopTextView.setText(text);
        } else {
            mTopTextView.setText("");
        }
    }

    public void setDescripLeftTextView(String text) {
        if (!TextUtils.isEmpty(text)) {
            mDescriptionTextViewLeft.setText(text);
        } else {
            mDescriptionTextViewLeft.setText("");
        }
    }

    public void setAmountTextView(String text) {
        if (!TextUtils.isEmpty(text)) {
            mAmountTextView.setText(text);
        } else {
            mAmountTextView.setText("");
        }
    }

    public void setDescripRightTextView(String text) {
        if (!TextUtils.isEmpty(text)) {
            mDescriptionTextViewRight.setText(text);
        } else {
            mDescriptionTextViewRight.setText("");
        }
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if(hasFocus) {
            mTopTextView.setTextColor(getResources().getColor(R.color.base_text_color_black));
            mDescriptionTextViewLeft.setTextColor(getResources().getColor(R.color.base_text_color_black));
            mAmountTextView.setTextColor(getResources().getColor(R.color.base_text_color_black));
            mDescriptionTextViewRight.setTextColor(getResources().getColor(R.color.base_text_color_black));
        } else {
            mTopTextView.setTextColor(getResources().getColor(R.color.base_text_color_white));
            mDescriptionTextViewLeft.setTextColor(getResources().getColor(R.color.base_text_color_white));
            mAmountTextView.setTextColor(getResources().getColor(R.color.base_text_color_yellow));
            mDescriptionTextViewRight.setTextColor(getResources().getColor(R.color.base_text_color_white));
        }
    }
}
