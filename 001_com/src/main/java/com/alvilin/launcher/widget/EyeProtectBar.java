/*
 * Shows an eye-protection toggle as an icon, a label, green and white backgrounds and a shadow,
 * and animates those five views when focus is gained or lost. The child views are looked up in
 * onFinishInflate, so setIcon, setTextColor and onFocusChanged can only run after inflation.
 * setIcon records whether protection is on and picks one of four drawables from that flag and the
 * focus flag. onFocusChanged later reads the same flag when it restores the selected look, so
 * mIconId and mIsEyeProtectEnable are the state these methods share.
 */
package com.alvilin.launcher.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import shared.util.text.helper.LogHelper;

import com.alvilin.base.util.LogUtil;
import com.alvilin.common.anim.AnimUtil;
import com.alvilin.common.anim.animators.SearchGreenBgFocusInAnimator;
import com.alvilin.common.anim.animators.SearchGreenBgFocusOutAnimator;
import com.alvilin.common.anim.animators.SearchIconFocusInAnimator;
import com.alvilin.common.anim.animators.SearchIconFocusOutAnimator;
import com.alvilin.common.anim.animators.SearchLabelFocusInAnimator;
import com.alvilin.common.anim.animators.SearchLabelFocusOutAnimator;
import com.alvilin.common.anim.animators.SearchShadowFocusInAnimator;
import com.alvilin.common.anim.animators.SearchShadowFocusOutAnimator;
import com.alvilin.common.anim.animators.SearchWhiteBgFocusInAnimator;
import com.alvilin.common.anim.animators.SearchWhiteBgFocusOutAnimator;
import com.alvilin.common.widget.ScaleLayoutParentRelativeLayout;
import com.alvilin.livevideo.R;

/**
 * 护眼条，焦点变化时需要有动画。
 */
public class EyeProtectBar extends ScaleLayoutParentRelativeLayout {
    private ImageView mIconBgGreen;
    private ImageView mIconBgWhite;
    private ImageView mShadow;
    private ImageView mIcon;
    private TextView mText;
    /**
     * Opaque color given to the label, at full alpha, when gaining focus brings back the selected
     * look.
     */
    public static final int COLOR_WHITE_ONE = 0xFFFFFFFE;
    /**
     * Length in milliseconds of every focus-in and focus-out animation.
     */
    private static final int ANIM_ACTION_DURATION = 50;
    /**
     * Drawable the icon currently shows; it starts as the off, unfocused picture and is replaced
     * by setIcon or onFocusChanged.
     */
    private int mIconId = R.drawable.eye_protect_off_unselected;

    /**
     * Last on/off state passed to setIcon; onFocusChanged uses it to choose between the on and off
     * selected drawables.
     */
    private boolean mIsEyeProtectEnable;

    public EyeProtectBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        return super.dispatchKeyEvent(event);
    }

    public EyeProtectBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EyeProtectBar(Context context) {
        super(context);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mText = (TextView) findViewById(R.id.label);
        mIconBgGreen = (ImageView) findViewById(R.id.icon_bg_green);
        mIconBgWhite = (ImageView) findViewById(R.id.icon_bg_white);
        mShadow = (ImageView) findViewById(R.id.item_shadow);
        mIcon = (ImageView) findViewById(R.id.icon);

        //defalt
        mIcon.setImageResource(mIconId);
    }

    /**
     * With focus, the selected look is restored only when the green background is invisible; then
     * the shadow is shown and five 50 ms focus-in animations start, one per child view. Without
     * focus, the shadow is hidden at once, the matching focus-out animations play, and the icon
     * drawable is left unchanged.
     */
    protected void onFocusChanged(boolean hasFocus) {
        if (hasFocus) {
            // For example, with protection on and the green background invisible, the background
            // becomes visible, the icon becomes eye_protect_on_selected and the label turns
            // COLOR_WHITE_ONE at alpha 1.0.
            if (View.INVISIBLE == mIconBgGreen.getVisibility()) {// 绿色背景不可见时，先恢复选中状态的图标和文字颜色
                mIconBgGreen.setVisibility(View.VISIBLE);
                if (mIsEyeProtectEnable) {
                    mIconId = R.drawable.eye_protect_on_selected;
                } else {
                    mIconId = R.drawable.eye_protect_off_selected;
                }
                mIcon.setImageResource(mIconId);
                setTextColor(COLOR_WHITE_ONE, 1.0f);
            }
            mShadow.setVisibility(View.VISIBLE);
            LogHelper.animate(AnimUtil.with(SearchGreenBgFocusInAnimator.class).duration(ANIM_ACTION_DURATION)).playOn(mIconBgGreen);
            LogHelper.animate(AnimUtil.with(SearchWhiteBgFocusInAnimator.class).duration(ANIM_ACTION_DURATION)).playOn(mIconBgWhite);
            LogHelper.animate(AnimUtil.with(SearchShadowFocusInAnimator.class).duration(ANIM_ACTION_DURATION)).playOn(mShadow);
            LogHelper.animate(AnimUtil.with(SearchIconFocusInAnimator.class).duration(ANIM_ACTION_DURATION)).playOn(mIcon);
            LogHelper.animate(AnimUtil.with(SearchLabelFocusInAnimator.class).duration(ANIM_ACTION_DURATION)).playOn(mText);
        } else {
            mShadow.setVisibility(View.INVISIBLE);
            LogHelper.animate(AnimUtil.with(SearchGreenBgFocusOutAnimator.class).duration(ANIM_ACTION_DURATION)).playOn(mIconBgGreen);
            LogHelper.animate(AnimUtil.with(SearchWhiteBgFocusOutAnimator.class).duration(ANIM_ACTION_DURATION)).playOn(mIconBgWhite);
            LogHelper.animate(AnimUtil.with(SearchShadowFocusOutAnimator.class).duration(ANIM_ACTION_DURATION)).playOn(mShadow);
            LogHelper.animate(AnimUtil.with(SearchIconFocusOutAnimator.class).duration(ANIM_ACTION_DURATION)).playOn(mIcon);
            LogHelper.animate(AnimUtil.with(SearchLabelFocusOutAnimator.class).duration(ANIM_ACTION_DURATION)).playOn(mText);
        }
    }

    /**
     * Stores isOn for later focus changes and maps the two flags to a drawable: on with focus
     * gives on_selected, on alone gives on_unselected, focus alone gives off_selected, and neither
     * gives off_unselected. It needs mIcon, so it must come after onFinishInflate.
     */
    public void setIcon(boolean isOn, boolean focus) {
        mIsEyeProtectEnable = isOn;
        if (isOn && focus) {
            mIconId = R.drawable.eye_protect_on_selected;
        }else if (isOn){
            mIconId = R.drawable.eye_protect_on_unselected;
        }else if (focus){
            mIconId = R.drawable.eye_protect_off_selected;
        }else{
            mIconId = R.drawable.eye_protect_off_unselected;
        }
        LogUtil.v("EyeProtectBar", LogHelper.startMessage("eyeProtect ---- iconId = ").append(mIconId).toString());
        mIcon.setImageResource(mIconId);
    }

    /**
     * Sets both the text color and the alpha of the whole label view.
     */
    public void setTextColor(int color, float alpha) {
        mText.setTextColor(color);
        mText.setAlpha(alpha);
    }
}
