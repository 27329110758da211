/*
 * One tab of TabLayout: a title text and an optional flag image, both looked up after inflation.
 * On selection the title switches between two colour resources and the selection is forwarded to
 * an owner listener. It implements the same listener interface it forwards to, but its own click
 * and focus callbacks add no behaviour.
 */
package com.alvilin.launcher.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alvilin.base.util.StringUtil;
import com.alvilin.livevideo.R;
import com.alvilin.common.widget.ScaleLayoutParamsLinearLayout;

public class TabView extends ScaleLayoutParamsLinearLayout implements TabLayout.OnEventListener {

    private TextView mTitle;
    private ImageView mIcon;
    private String mTitleString;

    private TabLayout.OnEventListener mOnEventListener;

    public TabView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mTitle = (TextView) findViewById(R.id.title);
        mIcon = (ImageView) findViewById(R.id.flag);
    }

    public void setOnEventListener(TabLayout.OnEventListener listener) {
        mOnEventListener = listener;
    }

    public View getTitleView() {
        return mTitle;
    }

    /**
     * Returns true only when the text actually changes. Null, empty or equal titles leave both the
     * cached string and the TextView untouched.
     */
    public boolean setTitle(String title) {
        if (StringUtil.isNotEmpty(title) && !title.equals(mTitleString)) {
            mTitleString = title;
            mTitle.setText(title);
            return true;
        }
        return false;
    }

    public String getTitle() {
        return mTitleString;
    }

    public void showFlag(boolean show) {
        if (mIcon != null) {
            mIcon.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
        }
    }

    @Override
    public void onSelect(View v, boolean select, int position) {
        if (mTitle != null) {
            // Selected tabs use the white colour resource and all others white_6.
            mTitle.setTextColor(getResources().getColor(select ? R.color.white : R.color.white_6));
        }

        if (mOnEventListener != null) {
            mOnEventListener.onSelect(v, select, position);
        }
    }

    @Override
    public void onClick(View v) {
        com.networkbench.agent.impl.l.b_2.a(v);
        com.networkbench.agent.impl.l.b_2.a();
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {

    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Drops the focus listener TabLayout attached, so a detached tab no longer reports focus
        // changes to it.
        setOnFocusChangeListener(null);
    }
}
