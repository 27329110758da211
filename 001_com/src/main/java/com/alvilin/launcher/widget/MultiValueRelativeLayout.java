/*
 * A row with a title, a value and left/right arrow buttons that cycles through a string array with
 * the D-pad. dispatchKeyEvent takes every left and right key event. A key press moves the index
 * with wrap-around, clicks the matching arrow button and calls setCurrentValue, which redraws the
 * value and notifies the listener. A key release only clears the arrow's pressed state, and all
 * other keys go to the parent.
 */
package com.alvilin.launcher.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;

import butterknife.ButterKnife;

import com.alvilin.livevideo.R;
import com.alvilin.ui.widget.ScaleButton;
import com.alvilin.ui.widget.ScaleLayoutParamsRelativeLayout;
import com.alvilin.ui.widget.ScaleTextView;

/**
 * 带左右箭头的View，用左右键在多个值之间循环切换，包含标题等
 */
public class MultiValueRelativeLayout extends ScaleLayoutParamsRelativeLayout {
    private static final String TAG = "MultiValueRelativeLayout";
    ScaleTextView mTitle;
    ScaleTextView mValue;
    ScaleButton mRightArrowBtn;
    ScaleButton mLeftArrowBtn;
    private int mCurValIndex = 0;
    /**
     * Default choices, replaced by setValues; index 0 is shown after inflation without notifying
     * the listener.
     */
    private String[] mValues = { "10", "20", "40", "60", "80", "100" };
    public interface ValueChangedListener {
        void onValueChange(View view, String newValue);
    }
    private ValueChangedListener mOnValueChangedListener;

    private Context mContext;

    /**
     * title must be read before initView, which puts it into the title view; the TypedArray is
     * recycled once it has been read.
     */
    private void init(Context context, AttributeSet attrs, int defStyle) {
        final TypedArray a = getContext().obtainStyledAttributes(
                attrs, R.styleable.MultiValueRelativeLayout, defStyle, 0);

        title = a.getString(R.styleable.MultiValueRelativeLayout_title);

        a.recycle();
        initView(context);
    }

    private String title;

    private void initView(Context context) {
        mContext = context;
        // The layout is inflated into this view, then ButterKnife.bind fills the four view fields;
        // both steps must happen before mTitle or mValue is touched.
        LayoutInflater.from(context).inflate(R.layout.__sdk_in_multi_value_relativelayout, this, true);
        ButterKnife.bind(this);
        mTitle.setText(title);
        mValue.setText(context.getString(R.string.valueText, mValues[0]));
    }

    public MultiValueRelativeLayout(Context context) {
        super(context);
        init(context, null, 0);
    }

    public MultiValueRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs, 0);
    }

    public MultiValueRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs, defStyle);
    }

    private void onLeftArrowBtnUp() {
        mLeftArrowBtn.setPressed(false);
    }

    private void onRightArrowBtnUp() {
        mRightArrowBtn.setPressed(false);
    }

    /**
     * id must be a valid index into mValues. The listener is called on every change, including
     * changes made through setValues.
     */
    private void setCurrentValue(int id) {
        mCurValIndex = id;
        mValue.setText(mContext.getString(R.string.valueText, mValues[id]));
        if (null != mOnValueChangedListener) {
            mOnValueChangedListener.onValueChange(this, mValues[id]);
        }
    }

    /**
     * Only presses move the index, and only when there is at least one value. With six values,
     * left from 0 gives 5 and right from 5 gives 0. The method always returns true.
     */
    private boolean onPressed(boolean isLeftKey, boolean isDown) {
        int count = mValues.length;
        int id = mCurValIndex;

        if (isDown && count >= 1) {
            if (isLeftKey) { // left
                id = id > 0 ? id - 1 : count - 1;
                mLeftArrowBtn.performClick();
            } else { // right
                id = id + 1 < count ? id + 1 : 0;
                mRightArrowBtn.performClick();
            }
            setCurrentValue(id);
        }
        return true;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        boolean ret = true;
        switch (event.getKeyCode()) {
            case KeyEvent.KEYCODE_DPAD_LEFT: {
                if (event.getAction() == KeyEvent.ACTION_UP) {
                    onLeftArrowBtnUp();
                }
                // Any action other than ACTION_UP counts as a press, including the repeats sent
                // while the key is held, so holding the key keeps stepping.
                onPressed(true, event.getAction() != KeyEvent.ACTION_UP);
            }
            break;
            case KeyEvent.KEYCODE_DPAD_RIGHT: {
                if (event.getAction() == KeyEvent.ACTION_UP) {
                    onRightArrowBtnUp();
                }
                onPressed(false, event.getAction() != KeyEvent.ACTION_UP);
            }
            break;
            case KeyEvent.KEYCODE_DPAD_UP:
            case KeyEvent.KEYCODE_DPAD_DOWN:
            default:
                ret = super.dispatchKeyEvent(event);
                break;
        }
        // Left and right events return true even on release, so the default D-pad focus search
        // does not run for them.
        return ret;
    }

    public void onLeftArrowBtnPressed() {
        mLeftArrowBtn.setPressed(true);
    }

    public void onRightArrowBtnPressed() {
        mRightArrowBtn.setPressed(true);
    }

    public void setOnValueChangedListener(ValueChangedListener listener) {
        this.mOnValueChangedListener = listener;
    }

    /**
     * curValIndex must be an index into the new array; the listener fires with the value at that
     * index.
     */
    public void setValues(String[] values, int curValIndex) {
        this.mValues = values;
        setCurrentValue(curValIndex);
    }

}
