/*
 * Renders a focusable points bar whose child views come from inflated XML. Once inflation
 * finishes, it looks up the text, shadow, two icon backgrounds and icon, and installs a click
 * listener. Focus changes reported through onFocusChanged(boolean) recolor the text, toggle the
 * shadow and play a matching set of 50 ms focus-in or focus-out animations on all five views.
 * setTogScore writes the points value into the text view, and showTogWeb launches the TOG intent.
 */
package com.alvilin.tog.widget;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import shared.util.text.helper.LogHelper;

import com.alvilin.base.util.SystemUtil;
import com.alvilin.common.anim.AnimUtil;
import com.alvilin.common.anim.animators.SearchGreenBgFocusInAnimator;
import com.alvilin.common.anim.animators.SearchGreenBgFocusOutAnimator;
import com.alvilin.common.anim.animators.SearchIconFocusInAnimator;
import com.alvilin.common.anim.animators.SearchIconFocusOutAnimator;
import com.alvilin.common.anim.animators.SearchShadowFocusInAnimator;
import com.alvilin.common.anim.animators.SearchShadowFocusOutAnimator;
import com.alvilin.common.anim.animators.SearchVipIconFocusInAnimator;
import com.alvilin.common.anim.animators.SearchVipIconFocusOutAnimator;
import com.alvilin.common.anim.animators.SearchWhiteBgFocusInAnimator;
import com.alvilin.common.anim.animators.SearchWhiteBgFocusOutAnimator;
import com.alvilin.common.widget.ScaleLayoutParentRelativeLayout;
import com.alvilin.livevideo.R;

public class BlockChainIntegralBar extends ScaleLayoutParentRelativeLayout {
    private static final String TAG = "BlockChainIntegralBar";

    /**
     * Length in milliseconds of every focus animation, applied to each of the ten animator
     * builders below.
     */
    private static final int ANIM_ACTION_DURATION = 50;
    private TextView mText;
    private ImageView mShadow;
    private ImageView mIconBgGreen;
    private ImageView mIconBgWhite;
    private ImageView mIcon;

    public BlockChainIntegralBar(Context context) {
        super(context);
    }

    public BlockChainIntegralBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BlockChainIntegralBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * This opens the alvilin.intent.action.TOG intent with from_launcher set to false. Any exception
     * is printed and swallowed, so the caller gets no failure signal.
     */
    final void showTogWeb() {
        try {
            Intent startIntent = new Intent("alvilin.intent.action.TOG");
            startIntent.putExtra("from_launcher",false);
            SystemUtil.startActivity(getContext(), startIntent);
        }catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        return super.dispatchKeyEvent(event);
    }

    @Override
    protected void onFinishInflate() {
        // The five view fields are null until this runs, so onFocusChanged must not be called
        // earlier; setTogScore checks for that case.
        super.onFinishInflate();
        mText = (TextView) findViewById(R.id.search_cntnt);
        mIconBgGreen = (ImageView) findViewById(R.id.search_icon_bg_green);
        mIconBgWhite = (ImageView) findViewById(R.id.search_icon_bg_white);
        mShadow = (ImageView) findViewById(R.id.bg_shadow);
        mIcon = (ImageView) findViewById(R.id.search_icon);
        setOnClickListener(new IntegralBarClickListener(this));
    }

    /**
     * This is a one-argument overload called directly by other code, not View.onFocusChanged,
     * which takes three arguments; it does not check the view fields for null.
     */
    public void onFocusChanged(boolean hasFocus) {
        if (hasFocus) {
            mText.setTextColor(Color.WHITE);
            // The green background is revealed, and the icon swapped to its focused drawable, only
            // while it is still INVISIBLE; nothing in this class sets it back to INVISIBLE, so
            // later focus-ins skip this step.
            if (mIconBgGreen.getVisibility() == View.INVISIBLE) {
                mIconBgGreen.setVisibility(View.VISIBLE);
                mIcon.setImageResource(R.drawable.tv_search_focused);
            }
            mShadow.setVisibility(View.VISIBLE);
            // Each of the five views gets its own focus-in animator built with the same 50 ms
            // duration and passed through LogHelper.prepare before playing on that view.
            LogHelper.prepare(AnimUtil.with(SearchGreenBgFocusInAnimator.class).duration(ANIM_ACTION_DURATION)).playOn(mIconBgGreen);
            LogHelper.prepare(AnimUtil.with(SearchWhiteBgFocusInAnimator.class).duration(ANIM_ACTION_DURATION)).playOn(mIconBgWhite);
            LogHelper.prepare(AnimUtil.with(SearchShadowFocusInAnimator.class).duration(ANIM_ACTION_DURATION)).playOn(mShadow);
            LogHelper.prepare(AnimUtil.with(SearchIconFocusInAnimator.class).duration(ANIM_ACTION_DURATION)).playOn(mIcon);
            LogHelper.prepare(AnimUtil.with(SearchVipIconFocusInAnimator.class).duration(ANIM_ACTION_DURATION)).playOn(mText);
        } else {
            // The text drops to white with alpha 0x80, about half opacity, and the shadow is
            // hidden immediately, before its focus-out animator plays.
            mText.setTextColor(Color.parseColor("#80FFFFFF"));
            mShadow.setVisibility(View.INVISIBLE);
            LogHelper.prepare(AnimUtil.with(SearchGreenBgFocusOutAnimator.class).duration(ANIM_ACTION_DURATION)).playOn(mIconBgGreen);
            LogHelper.prepare(AnimUtil.with(SearchWhiteBgFocusOutAnimator.class).duration(ANIM_ACTION_DURATION)).playOn(mIconBgWhite);
            LogHelper.prepare(AnimUtil.with(SearchShadowFocusOutAnimator.class).duration(ANIM_ACTION_DURATION)).playOn(mShadow);
            LogHelper.prepare(AnimUtil.with(SearchIconFocusOutAnimator.class).duration(ANIM_ACTION_DURATION)).playOn(mIcon);
            LogHelper.prepare(AnimUtil.with(SearchVipIconFocusOutAnimator.class).duration(ANIM_ACTION_DURATION)).playOn(mText);
        }
    }

    /**
     * Formats the int straight into the label, so a score of 120 gives "120积分"; before inflation
     * the text view is null and the call is only logged.
     */
    public void setTogScore(int score) {
        if (mText != null) {
            mText.setText(String.format("%s积分", score));
        }else {
            Log.e(TAG, "Tog score view is null.");
        }
    }
}
