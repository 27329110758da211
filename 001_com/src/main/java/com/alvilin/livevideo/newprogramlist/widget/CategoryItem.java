/*
 * A category tab cell that stacks three gradient text views (normal, focus and select) holding the
 * same title, and shows one look by switching their visibility. onFinishInflate looks up the three
 * children, applies the two-color gradient to the focus background and the select text, and starts
 * in the default state with only the normal view shown. setData then fills all three views with
 * the formatted title and moves to the select state when the item's focus flag is 1. Gaining focus
 * shows the focus and select views, and losing focus hides only the focus view, so after the cell
 * has had focus the select view is what remains.
 */
package com.alvilin.livevideo.newprogramlist.widget;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

import com.alvilin.launcher.newui.widiget.GradientTextView;
import com.alvilin.livevideo.R;
import com.alvilin.livevideo.program.model.RecommendList;
import com.alvilin.ui.widget.ScaleLayoutParamsFrameLayout;

public class CategoryItem extends ScaleLayoutParamsFrameLayout implements View.OnFocusChangeListener {

    private static final String TAG = "TabTextItem";

    private boolean isSelect;
    private GradientTextView mTvNormal;
    private GradientTextView mTvFocus;
    private GradientTextView mTvSelect;
    private Animation mAnimationIn;
    private Animation mAnimationOut;
    /**
     * Start and end ARGB colors, shared by the focus view's background and the select view's text
     * gradient.
     */
    private int[] gradilentColors = {0xFF03A186, 0xFF43CA85};

    public CategoryItem(@NonNull Context context) {
        super(context);
    }

    public CategoryItem(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public CategoryItem(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    private void fadeIn(View v) {
        v.startAnimation(mAnimationIn);
        mAnimationIn.setAnimationListener(new IntroArrowRunnable(this, v));
    }

    private void fadeOut(View v) {
        v.startAnimation(mAnimationOut);
        mAnimationOut.setAnimationListener(new FiveChildClickListener(this,v));
    }


    /**
     * 两字或三字的标题用对应的字符串资源格式化
     */
    public String getDefineText(String content) {
        // A two-character title such as "AB" is passed as 'A' and 'B' to the two-argument format
        // resource, and a three-character title goes to the three-argument one; any other length,
        // including an empty string, is returned unchanged.
        if (content.length() == 2) {
            content = getResources().getString(R.string.program_list_define_channel_title_2, new Character(content.charAt(0)), new Character(content.charAt(1)));
        } else if (content.length() == 3) {
            content = getResources().getString(R.string.program_list_define_channel_title_3, new Character(content.charAt(0)), new Character(content.charAt(1)), new Character(content.charAt(2)));
        }
        return content;
    }


    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // All three children must exist in the inflated layout, because the next lines call them
        // without a null check.
        mTvNormal = (GradientTextView) findViewById(R.id.tv_normal_child);
        mTvFocus = (GradientTextView) findViewById(R.id.tv_focus_child);
        mTvSelect = (GradientTextView) findViewById(R.id.tv_select_child);
        mTvFocus.setGradientBackground(gradilentColors);
        mTvSelect.setGradientColor(gradilentColors);
        // Fades from alpha 0 to 1 and from 1 to 0, each lasting 300 ms.
        mAnimationIn = new AlphaAnimation(0.0f, 1.0f);
        mAnimationOut = new AlphaAnimation(1.0f, 0.0f);
        mAnimationIn.setDuration(300);
        mAnimationOut.setDuration(300);
        // The visibility is set before the listener is registered, so the cell starts with only
        // the normal text showing.
        setDefaultState();
        setOnFocusChangeListener(this);
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (hasFocus) {
            setFocusState();
        } else {
            setSelectState();
        }
    }

    public void setData(RecommendList.RecommendItem item) {
        mTvNormal.setText(getDefineText(item.title));
        mTvFocus.setText(getDefineText(item.title));
        mTvSelect.setText(getDefineText(item.title));
        // The select gradient is applied again after its text changes.
        mTvSelect.setGradientColor(gradilentColors);
        // Any other focus value leaves the current visibility as it is; it does not return the
        // cell to the default state.
        if (item.focus == 1) {
            setSelectState(true);
        }
    }


    /**
     * Hides only the focus view, so after setFocusState the select view stays visible and the
     * normal view stays hidden.
     */
    public void setSelectState() {
        mTvFocus.setVisibility(INVISIBLE);
    }

    /**
     * Shows only the select view, whatever the argument is.
     */
    public void setSelectState(boolean hasFocus) {
        mTvNormal.setVisibility(INVISIBLE);
        mTvFocus.setVisibility(INVISIBLE);
        mTvSelect.setVisibility(VISIBLE);
    }

    public void setDefaultState(){
        mTvNormal.setVisibility(VISIBLE);
        mTvFocus.setVisibility(INVISIBLE);
        mTvSelect.setVisibility(INVISIBLE);
    }
    /**
     * Shows both the focus view and the select view; only the normal view is hidden.
     */
    public void setFocusState() {
        mTvNormal.setVisibility(INVISIBLE);
        mTvFocus.setVisibility(VISIBLE);
        mTvSelect.setVisibility(VISIBLE);
    }

    /**
     * Gives the same visibility as setDefaultState.
     */
    public void setNormalState() {
        mTvNormal.setVisibility(VISIBLE);
        mTvFocus.setVisibility(INVISIBLE);
        mTvSelect.setVisibility(INVISIBLE);
    }
}
