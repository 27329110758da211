/*
 * Filter label text view with three looks: bold focus colour when focused, a horizontal gradient
 * text shader when checked, and the normal colour otherwise. A static field holds the single
 * checked label, so checking one label unchecks the previous one, and releaseResource clears it.
 * setData shows the title and, the first time an item marked as default arrives, checks the label
 * and requests focus. In touch mode outside TV mode the checked look is also applied from
 * setChecked and onDraw.
 */
package com.alvilin.livevideo.widget;

import android.annotation.SuppressLint;
import com.alvilin.livevideo.R;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;

import com.alvilin.account.AccountUtil;
import com.alvilin.livevideo.program.model.RecommendList.RecommendItem;
import com.alvilin.ui.widget.ScaleCheckedTextView;
import app.display.scale.ScaleUtil;

@SuppressLint("ResourceAsColor")
public class FilterLabelItemView extends ScaleCheckedTextView implements View.OnFocusChangeListener {
    private static final String TAG = "FilterLabelItemView";
    /**
     * Static, so shared by every label in the process; it keeps the last checked view until
     * another is checked or releaseResource runs.
     */
    private static FilterLabelItemView mChecked;

    private static final int DEFAULT_FOCUS = 1;

    // 选中时的字体渐变
    private boolean isChecked;
    /**
     * Makes setData's auto-check happen at most once per view.
     */
    private boolean isSelect;
    private LinearGradient mCheckedGradient;

    public FilterLabelItemView(Context context) {
        super(context);
    }

    public FilterLabelItemView(Context context, AttributeSet atts) {
        super(context, atts);
    }

    public FilterLabelItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setData(RecommendItem data) {
        setText(data.title);
        // An item whose focus equals DEFAULT_FOCUS is the default label.
        if (data.focus == DEFAULT_FOCUS && !isSelect) {
            isSelect = true;
            setChecked(true);
            requestFocus();
        }
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        ScaleUtil.scaleText((View) this);
        setOnFocusChangeListener(this);
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (hasFocus) {// 焦点状态
            onFocusState();
        } else {
            if (isChecked) {// 选中状态
                onCheckState();
            } else {// 正常状态
                onNormalState();
            }
        }
    }

    private LinearGradient getCheckedGradient() {
        // Built lazily because width is known only after measure; before that it returns null and
        // onCheckState does nothing. Once built, it spans that measured width and is kept.
        if (mCheckedGradient == null && getMeasuredWidth() != 0) {
            mCheckedGradient = new LinearGradient(
                    0,
                    0,
                    getMeasuredWidth(),
                    0,
                    new int[] {
                            getResources().getColor(R.color.filter_label_checked_start),
                            getResources().getColor(R.color.filter_label_checked_end) },
                    null, Shader.TileMode.CLAMP);
        }
        return mCheckedGradient;
    }

    private void onCheckState() {
        if (getCheckedGradient() != null) {
            setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
            getPaint().setShader(getCheckedGradient());
            setTextColor(getResources().getColor(R.color.filter_label_checked));
            postInvalidate();
        }
    }

    private void onFocusState() {
        setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        getPaint().setShader(null);
        setTextColor(getResources().getColor(R.color.filter_label_focus));
    }

    private void onNormalState() {
        setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
        getPaint().setShader(null);
        setTextColor(getResources().getColor(R.color.filter_label_normal));
    }

    public static void releaseResource() {
        if (mChecked != null) {
            mChecked = null;
        }
    }

    @Override
    public void setChecked(boolean checked) {
        super.setChecked(checked);
        isChecked = checked;
        if (checked) {
            // Checking a new label first unchecks the old one, which runs its normal look; the new
            // label gets the checked look at once only when none was checked or in touch mode
            // outside TV mode.
            if (!equals(mChecked)) {
                if (mChecked != null) {
                    mChecked.setChecked(false);
                    if(isInTouchMode() && !AccountUtil.isTvMode()){
                        onCheckState();
                    }
                } else {
                    onCheckState();
                }
                mChecked = this;
            } else {
                if(isInTouchMode() && !AccountUtil.isTvMode()){
                    onCheckState();
                }
            }
        } else {
            onNormalState();
        }
    }

    public void onDefaultChecked() {
        onCheckState();
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (isInTouchMode() && !AccountUtil.isTvMode()) {
            // Retries the checked look on a later draw when the gradient could not be built
            // earlier for lack of width.
            if (isChecked && mCheckedGradient == null) {
                onCheckState();
            }
        }
    }

    public void setText(String text) {
        // 两字或三字的标签按格式资源重新排版
        String tempText = text;
        // Two and three character titles are passed one character per argument into a format
        // resource; other lengths are shown unchanged.
        if (tempText.length() == 2) {
            tempText = getResources().getString(R.string.filter_label_two_chars,
                    tempText.charAt(0), tempText.charAt(1));
        } else if (tempText.length() == 3) {
            tempText = getResources().getString(R.string.filter_label_three_chars,
                    tempText.charAt(0), tempText.charAt(1), tempText.charAt(2));
        }
        super.setText(tempText);
    }

    public void resetState() {
        // The label held as checked keeps its look; any other returns to normal.
        if (!equals(mChecked)) {
            onNormalState();
        }
    }

}
