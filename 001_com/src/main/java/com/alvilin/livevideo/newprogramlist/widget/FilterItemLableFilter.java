/*
 * A filter label cell with a background image and text that has three looks: normal, focused and
 * checked, where checked text is painted with a horizontal gradient shader. isCheck, set through
 * setCheck, decides which look focus loss returns to. The gradient needs the text's measured
 * width, so when changeCheckState runs before layout it leaves a pending flag, and onLayout
 * retries once a width exists. Each look sets or clears that flag, so a later layout does not
 * overwrite a different look.
 */
package com.alvilin.livevideo.newprogramlist.widget;

import android.content.Context;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alvilin.account.AccountUtil;
import com.alvilin.livevideo.R;
import com.alvilin.ui.widget.ScaleLayoutParamsRelativeLayout;

public class FilterItemLableFilter extends ScaleLayoutParamsRelativeLayout implements
        View.OnFocusChangeListener {

    private static final String TAG = "FilterItemLableFilter";

    private LinearGradient mCheckedGradient;
    private ImageView mImage;
    private TextView mTextView;
    /**
     * Checked flag that decides whether losing focus returns to the checked look or to the normal
     * look.
     */
    private boolean isCheck;
    /**
     * True while the checked look is showing but its gradient could not yet be built because the
     * text width was zero.
     */
    private boolean mCheckedGradientPending;


    public FilterItemLableFilter(Context context) {
        super(context);
    }

    public FilterItemLableFilter(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FilterItemLableFilter(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mImage = (ImageView) findViewById(R.id.filter_item_img);
        mTextView = (TextView) findViewById(R.id.filter_item_text);
        setOnFocusChangeListener(this);
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // Focus always gives the focused look, even for a checked cell.
        if (hasFocus) {
            changeFocusState();
        } else {
            if (isCheck) {
                changeCheckState();
            } else {
                changeNormalState();
            }
        }
    }

    public void setCheck(boolean mCheck) {
        isCheck = mCheck;
        // Unchecking restores the normal look but leaves the cell background that
        // setBackgroundState applied.
        if (!mCheck) {
            changeNormalState();
        } else {
            setBackgroundState();
            changeCheckState();
        }
    }

    public void changeNormalState() {
        mImage.setImageResource(R.drawable.filter_normal_bg);
        mTextView.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
        // Clearing the shader lets the plain color show, and clearing the flag stops onLayout from
        // switching back to the checked look.
        mTextView.getPaint().setShader(null);
        mCheckedGradientPending = false;
        mTextView.setTextColor(getResources().getColor(R.color.white_normal));
        mTextView.postInvalidate();
    }

    public void setBackgroundState() {
        setBackgroundResource(R.drawable.filter_selected_rect_normal);
    }

    public void changeFocusState() {
        mImage.setImageResource(R.drawable.filter_folcus_bg);
        mTextView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        mTextView.getPaint().setShader(null);
        mCheckedGradientPending = false;
        mTextView.setTextColor(getResources().getColor(R.color.white));
        mTextView.postInvalidate();
    }

    public void changeCheckState() {
        mImage.setImageResource(R.drawable.filter_selected_bg);
        // Built once from the first non-zero measured width; later size or text changes keep this
        // same gradient.
        if (mCheckedGradient == null && mTextView.getMeasuredWidth() > 0) {
            // The gradient runs from x=0 to the text width, so a 120 px wide label fades across
            // exactly those 120 px and the shader clamps past that edge.
            mCheckedGradient = new LinearGradient(0, 0, mTextView.getMeasuredWidth(), 0, getResources().getColor(R.color.filer_select_gradient_start),
                    getResources().getColor(R.color.filter_select_gradient_end), Shader.TileMode.CLAMP);
        }
        mTextView.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
        mTextView.setTextColor(getResources().getColor(R.color.white));
        mTextView.getPaint().setShader(mCheckedGradient);
        // With a zero width the gradient is still null, the shader is cleared, and the flag asks
        // onLayout to retry.
        mCheckedGradientPending = mCheckedGradient == null;
        mTextView.postInvalidate();
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // For example, setCheck(true) before the first layout finds width 0 and sets the flag; the
        // layout then measures 120 px, and this call builds the gradient and clears the flag.
        if (mCheckedGradientPending && mTextView.getMeasuredWidth() > 0) {
            changeCheckState();
        }
    }

    public void resetBackgroundState() {
        setBackgroundResource(R.drawable.filter_selected_rect_focus);
        changeFocusState();
        // In touch mode outside TV mode, the checked look replaces the focused look at once;
        // otherwise the focused look stays.
        if (isInTouchMode() && !AccountUtil.isTvMode()) {
            changeCheckState();
        }

    }

    public void setText(String string) {
        mTextView.setText(string);
    }

}
