/*
 * Shows a navigation tab as three image layers (normal, focus, select), and which layers are
 * visible encodes the tab's state. After inflation, onFinishInflate finds the layers, shows the
 * normal look and registers the item as its own focus and click listener. setData loads each
 * layer's image from a TabBean and may preselect the tab. Gaining focus shows the focus and select
 * layers, losing focus hides only the focus layer, and a click posts the bound bean to
 * ModuleLauncher.
 */
package com.alvilin.launcher.newui.widiget;

import com.alvilin.launcher.R;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;

import com.alvilin.launcher.newui.ModuleLauncher;
import com.alvilin.launcher.newui.bean.TabBean;
import com.alvilin.launcher.newui.image.ImageLoadManager;
import com.alvilin.ui.widget.ScaleLayoutParamsFrameLayout;

/**
 * TabImage
 */
public class TabImageItem extends ScaleLayoutParamsFrameLayout
        implements TabItemView, View.OnFocusChangeListener, View.OnClickListener {
    private static final String TAG = TabImageItem.class.getSimpleName();

    public TabImageItem(@NonNull Context context) {
        super(context);
    }

    public TabImageItem(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public TabImageItem(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    private ImageView mImageNormal;
    private ImageView mImageFocus;
    private ImageView mImageSelect;
    private Animation mAnimationIn;
    private Animation mAnimationOut;

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The layout must contain children with these ids. The state methods use these fields
        // without null checks, so they only work after inflation finishes.
        mImageNormal = (ImageView) findViewById(R.id.tab_normal);
        mImageFocus = (ImageView) findViewById(R.id.tab_focus);
        mImageSelect = (ImageView) findViewById(R.id.tab_select);

        mAnimationIn = new AlphaAnimation(0F, 1F);
        mAnimationOut = new AlphaAnimation(1F, 0F);
        mAnimationIn.setDuration(300);
        mAnimationOut.setDuration(300);

        // The tab keeps the normal look until focus or setData changes it.
        setDefaultState();
        setOnFocusChangeListener(this);
        setOnClickListener(this);
    }


    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // Losing focus after the focus state leaves the select layer visible and the normal layer
        // hidden, so the tab keeps a selected look.
        if (hasFocus) {
            setFocusState();
        } else {
            setSelectState();
        }
    }

    @Override
    public void setColorDark() {
        // Only the normal layer's alpha changes; the focus and select layers keep theirs.
        mImageNormal.setAlpha(0.5f);
    }

    @Override
    public void setColorLight() {
        mImageNormal.setAlpha(1f);
    }

    /**
     * Stored for onClick, so a click before setData posts null.
     */
    private TabBean bean;

    @Override
    public void setData(TabBean bean, ImageLoadManager mImageLoadManager) {
        this.bean = bean;
        mImageLoadManager.load(mImageNormal, bean.getNormalImage(), null);
        mImageLoadManager.load(mImageFocus, bean.getFocusImage(), null);
        mImageLoadManager.load(mImageSelect, bean.getSelectImage(), null);
        // A flag of 1 forces the selected look. Resetting it to 0 means binding the same bean
        // again leaves the current state alone.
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
        mImageNormal.setVisibility(View.VISIBLE);
        mImageFocus.setVisibility(View.INVISIBLE);
        mImageSelect.setVisibility(View.INVISIBLE);
    }

    public void setFocusState() {
        mImageNormal.setVisibility(View.INVISIBLE);
        mImageFocus.setVisibility(View.VISIBLE);
        mImageSelect.setVisibility(View.VISIBLE);
    }

    @Override
    public void setNormalState() {
        mImageNormal.setVisibility(View.VISIBLE);
        mImageFocus.setVisibility(View.INVISIBLE);
        mImageSelect.setVisibility(View.INVISIBLE);
    }


    public void setSelectState() {
        mImageFocus.setVisibility(View.INVISIBLE);
    }

    /**
     * Shows the select layer alone, with normal and focus hidden, for either value of isSelect.
     */
    @Override
    public void setSelectState(boolean isSelect) {
        mImageNormal.setVisibility(View.INVISIBLE);
        mImageFocus.setVisibility(View.INVISIBLE);
        mImageSelect.setVisibility(View.VISIBLE);
    }
}
