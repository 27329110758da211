/*
 * A splash-screen tip panel whose yes and no buttons stay disabled until its checkbox is checked.
 * toggleChecked flips the checkbox and enables both buttons only while it is checked. A shadow
 * image under the checkbox is shown while the checkbox has focus. The background bitmap is decoded
 * by showBackground and detached and recycled by releaseBackground.
 */
package com.alvilin.launcher.widget;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.alvilin.common.widget.ScaleCheckedTextView;
import com.alvilin.common.widget.ScaleLayoutParamsRelativeLayout;
import com.alvilin.launcher.util.CommonUtil;
import com.alvilin.livevideo.R;

/**
 * The public methods rely on the view fields set in onFinishInflate, so they must be called after
 * inflation completes.
 */
public class SplashTipView extends ScaleLayoutParamsRelativeLayout implements
        View.OnFocusChangeListener {

    public SplashTipView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public SplashTipView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SplashTipView(Context context) {
        super(context);
    }

    private Button yesButton;

    private Button noButton;

    private ScaleCheckedTextView checkBox;

    private ImageView checkShadow;

    private ImageView background;

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        yesButton = (Button) findViewById(R.id.read_tip_yes);
        noButton = (Button) findViewById(R.id.read_tip_no);
        checkBox = (ScaleCheckedTextView) findViewById(R.id.checkbox);
        checkShadow = (ImageView) findViewById(R.id.check_buttom_shadow);
        background = (ImageView) findViewById(R.id.background);
        // The buttons start disabled whatever the checkbox's inflated state is, so the first
        // toggleChecked decides their state from the checkbox alone.
        setButtonsDisabled(true);
        checkBox.setOnFocusChangeListener(this);
    }

    public final void requestCheckFocus() {
        checkBox.requestFocus();
    }

    /**
     * One listener serves all three controls, so it has to tell them apart, for example by view
     * id.
     */
    public final void setClickListeners(OnClickListener l) {
        yesButton.setOnClickListener(l);
        noButton.setOnClickListener(l);
        checkBox.setOnClickListener(l);
    }

    public final void toggleChecked() {
        checkBox.toggle();
        // For example, an unchecked box becomes checked, so the argument is false and both buttons
        // become enabled, with focus moved to yes.
        setButtonsDisabled(!checkBox.isChecked());
    }

    private void setButtonsDisabled(boolean disabled) {
        if (disabled) {
            yesButton.setClickable(false);
            yesButton.setFocusable(false);
            noButton.setClickable(false);
            noButton.setFocusable(false);
            yesButton.setEnabled(false);
            noButton.setEnabled(false);
        } else {
            yesButton.setClickable(true);
            yesButton.setFocusable(true);
            noButton.setClickable(true);
            noButton.setFocusable(true);
            yesButton.setEnabled(true);
            noButton.setEnabled(true);
            yesButton.requestFocus();
        }
    }

    public final void showBackground() {
        // Each call decodes a fresh bitmap, so each call should be paired with releaseBackground.
        background.setImageDrawable(new BitmapDrawable(BitmapFactory.decodeResource(getResources(),
                R.drawable.splash_tip_bg)));
    }

    public final void releaseBackground() {
        final Drawable drawable = background.getDrawable();
        // The drawable is detached first so the ImageView never draws a recycled bitmap.
        background.setImageDrawable(null);
        CommonUtil.recycleDrawable(drawable);
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (hasFocus) {
            checkShadow.setVisibility(View.VISIBLE);
        } else {
            checkShadow.setVisibility(View.GONE);
        }
    }

}
