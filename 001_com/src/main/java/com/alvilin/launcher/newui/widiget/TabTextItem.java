/*
 * Shows a navigation tab as three GradientTextView layers (normal, focus, select) that hold the
 * same tab name, and which layers are visible encodes the tab's state. onFinishInflate finds the
 * layers, applies the default gradient colors, shows the normal look and registers the item as its
 * own focus and click listener. setData sets the text, may replace the gradient with the bean's
 * start and end colors, and may preselect the tab. Focus changes swap the visible layers, and a
 * click posts the bound bean to ModuleLauncher.
 */
package com.alvilin.launcher.newui.widiget;

import com.alvilin.launcher.R;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

import com.alvilin.launcher.newui.ModuleLauncher;
import com.alvilin.launcher.newui.bean.TabBean;
import com.alvilin.launcher.newui.image.ImageLoadManager;
import com.alvilin.ui.widget.ScaleLayoutParamsFrameLayout;

/**
 * TabText
 */
public class TabTextItem extends ScaleLayoutParamsFrameLayout
        implements TabItemView, View.OnFocusChangeListener, View.OnClickListener {
    private static final String TAG = TabTextItem.class.getSimpleName();

    public TabTextItem(@NonNull Context context) {
        super(context);
    }

    public TabTextItem(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public TabTextItem(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    private GradientTextView mTvNormal;
    private GradientTextView mTvFocus;
    private GradientTextView mTvSelect;
    /**
     * Filled from color resources when the field initializers run, just after the View
     * constructor. The same two-element array goes to both the focus and select layers, and
     * setData overwrites its entries in place.
     */
    private int[] gradilentColors = {getResources().getColor(R.color.nav_tab_color_start),
            getResources().getColor(R.color.nav_tab_color_end)};

    private Animation mAnimationIn;
    private Animation mAnimationOut;

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The layout must contain children with these ids; the gradient calls below and every
        // state method use them unchecked.
        mTvNormal = (GradientTextView) findViewById(R.id.tv_normal);
        mTvFocus = (GradientTextView) findViewById(R.id.tv_focus);
        mTvSelect = (GradientTextView) findViewById(R.id.tv_select);

        // The focus layer takes the pair through setGradientBackground and the select layer
        // through setGradientColor; setData repeats both calls when the colors change.
        mTvFocus.setGradientBackground(gradilentColors);
        mTvSelect.setGradientColor(gradilentColors);

        mAnimationIn = new AlphaAnimation(0F, 1F);
        mAnimationOut = new AlphaAnimation(1F, 0F);
        mAnimationIn.setDuration(300);
        mAnimationOut.setDuration(300);

        setDefaultState();
        setOnFocusChangeListener(this);
        setOnClickListener(this);
    }


    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (hasFocus) {
            setFocusState();
        } else {
            // Losing focus hides only the focus layer, so the select layer stays shown and the
            // normal layer stays hidden.
            setSelectState();
        }
    }

    @Override
    public void setColorDark() {
        mTvNormal.setAlpha(0.5f);
    }

    @Override
    public void setColorLight() {
        mTvNormal.setAlpha(1f);
    }

    private TabBean bean;

    @Override
    public void setData(TabBean bean, ImageLoadManager mImageLoadManager) {
        this.bean = bean;
        mTvNormal.setText(bean.getTabName());
        mTvFocus.setText(bean.getTabName());
        mTvSelect.setText(bean.getTabName());
        // Custom colors apply only when both strings are non-empty; otherwise the current colors
        // stay.
        if (!TextUtils.isEmpty(bean.getStartColor()) && !TextUtils.isEmpty(bean.getEndColor())) {
            //  设置渐变色
            try {
                // Color.parseColor throws IllegalArgumentException for a format it does not
                // recognize. The catch then skips both set calls, so the layers keep the colors
                // they had.
                gradilentColors[0] = Color.parseColor(bean.getStartColor());
                gradilentColors[1] = Color.parseColor(bean.getEndColor());
                mTvFocus.setGradientBackground(gradilentColors);
                mTvSelect.setGradientColor(gradilentColors);
            } catch (Exception e) {
            }
        }
        // A flag of 1 preselects this tab once. Clearing it means a later rebind of the same bean
        // does not force the selected look again.
        if (bean.getDefaultFlag() == 1) {
            // this mean current position is selected
            setSelectState(true);
            // clear select mark
            bean.setDefaultFlag(0);
        }
    }

    @Override
    public void onClick(View v) {
        ModuleLauncher.getInstance().postTabEvent(bean);
    }

    public void setDefaultState() {
        mTvNormal.setVisibility(View.VISIBLE);
        mTvFocus.setVisibility(View.INVISIBLE);
        mTvSelect.setVisibility(View.INVISIBLE);
    }

    public void setFocusState() {
        mTvNormal.setVisibility(View.INVISIBLE);
        mTvFocus.setVisibility(View.VISIBLE);
        mTvSelect.setVisibility(View.VISIBLE);
    }

    @Override
    public void setNormalState() {
        mTvNormal.setVisibility(View.VISIBLE);
        mTvFocus.setVisibility(View.INVISIBLE);
        mTvSelect.setVisibility(View.INVISIBLE);
    }


    public void setSelectState() {
        mTvFocus.setVisibility(View.INVISIBLE);
    }

    @Override
    public void setSelectState(boolean isSelect) {
        mTvNormal.setVisibility(View.INVISIBLE);
        mTvFocus.setVisibility(View.INVISIBLE);
        mTvSelect.setVisibility(View.VISIBLE);
    }
}
